/*
 * Stand-in for the chart library's DataSet (com.github.mikephil.charting, 2.x API), which no
 * registry serves: only the rounding that entry look-ups take.
 */
package com.github.mikephil.charting.data;

public abstract class DataSet {
    public enum Rounding { UP, DOWN, CLOSEST }
}
