/*
 * Stand-in for the chart library's YAxis (com.github.mikephil.charting, 2.x API), which no
 * registry serves: only the axis dependency that StatsBarDataSet reports.
 */
package com.github.mikephil.charting.components;

public class YAxis {
    public enum AxisDependency { LEFT, RIGHT }
}
