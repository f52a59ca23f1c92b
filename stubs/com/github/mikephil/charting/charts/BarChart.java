/*
 * Stand-in for the chart library's BarChart (com.github.mikephil.charting, 2.x API), which no
 * registry serves: draws one bar an entry, its height against the data set's maximum, in the set's
 * colour, with its x label under it where there is room.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends View {
    BarData data;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) return;
        IBarDataSet set = data.getDataSetByIndex(0);
        int count = set.getEntryCount();
        if (count == 0) return;
        set.calcMinMax(0, count);
        float max = set.getYMax();

        float textSize = getResources().getDisplayMetrics().scaledDensity * 10;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // The bars leave half a label's width at either end, so the end labels stay in the view.
        float inset = paint.measureText("00/00") / 2;
        float barWidth = (getWidth() - 2 * inset) / count;
        float bottom = getHeight() - textSize * 1.5f;
        // Labels that would overlap are skipped, so every step-th one is drawn.
        int step = (int) Math.ceil(paint.measureText("00/00 ") / barWidth);

        for (int i = 0; i < count; i++) {
            BarEntry entry = set.getEntryForXIndex(i, DataSet.Rounding.CLOSEST);
            float left = inset + i * barWidth;
            if (max > 0 && entry.getVal() > 0) {
                paint.setColor(set.getColor());
                canvas.drawRect(left + barWidth * 0.15f, bottom - bottom * entry.getVal() / max,
                        left + barWidth * 0.85f, bottom, paint);
            }
            if (i % step != 0) continue;
            paint.setColor(Color.DKGRAY);
            canvas.drawText(data.getXVals().get(i), left + barWidth / 2, getHeight() - textSize * 0.3f, paint);
        }
    }
}
