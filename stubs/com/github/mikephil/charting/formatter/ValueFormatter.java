/*
 * Stand-in for the chart library's ValueFormatter (com.github.mikephil.charting, 2.x API), which
 * no registry serves: the type that StatsBarDataSet hands out; nothing here draws values.
 */
package com.github.mikephil.charting.formatter;

public interface ValueFormatter {
}
