/*
 * Stand-in for the chart library's BarEntry (com.github.mikephil.charting, 2.x API), which no
 * registry serves: one bar's value at its x index.
 */
package com.github.mikephil.charting.data;

public class BarEntry {
    final float val;
    final int xIndex;

    public BarEntry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
