/*
 * Stand-in for the chart library's IBarDataSet (com.github.mikephil.charting, 2.x API), which no
 * registry serves: what a BarChart reads of its data set.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;

public interface IBarDataSet {
    int getEntryCount();

    void calcMinMax(int start, int end);

    float getYMax();

    BarEntry getEntryForXIndex(int xIndex, DataSet.Rounding rounding);

    int getEntryIndex(int xIndex, DataSet.Rounding rounding);

    int getColor();
}
