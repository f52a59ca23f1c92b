/*
 * Exposes Stats to the charting library as a read-only bar data set that stores no entries. Each
 * bar index maps to a day, and labels, entries and y-values are computed on request from
 * Stats.GetValue. The constructor fixes the range: index 0 is the day after the minimum date, and
 * the last index is four days after today. getLabels and IndexToDate walk that same range.
 * calcMinMax rescans a window of indices to set the y-range, and the setters, addEntry and
 * removeEntry change nothing.
 */
package andrei.brusentcov.eye_exercises.logic.statistics;

import andrei.brusentcov.eye_exercises.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StatsBarDataSet
        implements IBarDataSet {
    /**
     * Holds 900 until calcMinMax overwrites it.
     */
    int max = 15 * 60;
    int min;
    final Stats stats;
    final int color;
    final int highLightColor;
    Calendar first;
    Calendar last;
    int count;

    public StatsBarDataSet(Stats stats, Context context) {
        super();
        this.stats = stats;
        color = ContextCompat.getColor(context, R.color.colorPrimary);
        highLightColor = ContextCompat.getColor(context, R.color.colorAccent);

        Calendar today = Calendar.getInstance();
        last = Calendar.getInstance();
        // Clearing first zeroes the time of day, so first and last are both midnights and their
        // difference is close to whole days.
        last.clear();
        last.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        last.add(Calendar.DAY_OF_MONTH, 4);

        Stats.Date minDate = stats.GetMinDate();
        first = Calendar.getInstance();
        first.clear();
        // Both Stats.Date and Calendar.set use the zero-based month, so no conversion is needed.
        first.set(minDate.Year, minDate.Month, minDate.Day);

        // Whole days between first and last. Index 0 is the day after first and index count-1 is
        // last. For example, first on day 1 and last on day 11 give 10 bars for days 2..11.
        // Rounded, as a daylight-saving change makes a day an hour shorter or longer.
        count = (int) Math.round((last.getTimeInMillis() - first.getTimeInMillis()) / (1000.0 * 60 * 60 * 24));
    }

    public List<String> getLabels() {
        ArrayList<String> labels = new ArrayList<String>(count);

        Calendar c = (Calendar)first.clone();
        for (int i = 0; i < count; i++) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            // One is added because the Calendar month is zero-based, which gives labels such as
            // 3/7 in month/day order.
            labels.add((c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH));
        }

        return labels;
    }

    public Stats.Date IndexToDate(int index) {
        Calendar c = (Calendar)first.clone();
        // The offset of index + 1 matches getLabels, so bar i and label i name the same day.
        c.add(Calendar.DAY_OF_MONTH, index + 1);
        Stats.Date date = new Stats.Date(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return date;
    }

    public float getYMin() {
        return min;
    }

    public float getYMax() {
        return max;
    }

    public int getEntryCount() {
        return count;
    }

    /**
     * The minimum is always 0. The maximum is the largest value in [start, end), or 0 if the
     * window is empty or holds only zeros. For example, values 0, 5 and 3 give a max of 5.
     */
    public void calcMinMax(int start, int end) {
        int max = 0, min = 0;
        for (int i = start; i < end; i++) {
            Stats.Date date = IndexToDate(i);
            int value = stats.GetValue(date);
            if (value > max)
                max = value;
        }
        this.max = max;
        this.min = min;
    }

    public BarEntry getEntryForXIndex(int index) {
        Stats.Date date = IndexToDate(index);
        int value = stats.GetValue(date);
        // The value comes first and the x index second, so the entry's x index equals the bar
        // index.
        BarEntry entry = new BarEntry(value, index);
        return entry;
    }

    @Override
    public BarEntry getEntryForXIndex(int index, DataSet.Rounding rounding) {
        return getEntryForXIndex(index);
    }

    public BarEntry getEntryForIndex(int index) {
        return getEntryForXIndex(index);
    }

    /**
     * Entries are one per day in index order, so an entry's position is its x index.
     */
    public int getEntryIndex(BarEntry entry) {
        return entry.getXIndex();
    }

    public float getYValForXIndex(int index) {
        Stats.Date date = IndexToDate(index);
        int value = stats.GetValue(date);
        return value;
    }

    /**
     * Holds a single color, the same one getColor returns for every bar.
     */
    public List<Integer> getColors() {
        ArrayList<Integer> colors = new ArrayList<>(1);
        colors.add(color);
        return colors;
    }

    public void setValueFormatter(ValueFormatter formatter) {

    }

    public int getColor(int index) {
        return color;
    }

    /**
     * Entries derive from Stats, so adding or removing here always reports false and changes
     * nothing.
     */
    public boolean addEntry(BarEntry entry) {
        return false;
    }

    @Override
    public int getEntryIndex(int i, DataSet.Rounding rounding) {
        return i;
    }

    public boolean isStacked() {
        return false;
    }

    public boolean isVisible() {
        return true;
    }

    public int getBarShadowColor() {
        // Bar shadows reuse the accent color that is also used for highlighting.
        return highLightColor;
    }

    public String[] getStackLabels() {
        return new String[0];
    }

    public YAxis.AxisDependency getAxisDependency() {
        return YAxis.AxisDependency.LEFT;
    }

    public int getHighLightAlpha() {
        return 255;
    }

    public boolean isHighlightEnabled() {
        return true;
    }

    public void setVisible(boolean visible) {

    }

    public void setHighlightEnabled(boolean enabled) {

    }

    public int getStackSize() {
        return 0;
    }

    public Typeface getValueTypeface() {
        return Typeface.DEFAULT;
    }

    public String getLabel() {
        return "";
    }

    public int getColor() {
        return color;
    }

    public ValueFormatter getValueFormatter() {
        // A new formatter with three decimals is made on each call. Values are not drawn anyway,
        // because isDrawValuesEnabled returns false.
        return new DefaultValueFormatter(3);
    }

    public boolean isDrawValuesEnabled() {
        return false;
    }

    public float getBarSpace() {
        return 0.3f;
    }

    public boolean removeEntry(BarEntry entry) {
        return false;
    }

    public int getValueTextColor() {
        return Color.BLACK;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public void setDrawValues(boolean enabled) {

    }

    public void setValueTypeface(Typeface t) {

    }

    public void setValueTextColor(int color) {

    }

    public void setValueTextSize(float size) {

    }

    public void setLabel(String label) {

    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {

    }

    public float getValueTextSize() {
        return 30;
    }
}
