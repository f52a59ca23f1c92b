/*
 * Keeps a running integer total per day in a map keyed by a packed date id, year*10000 + month*100
 * + day. The month is the zero-based value that Calendar returns. AddValue adds to a day's total,
 * GetValue reads it and gives 0 for days with no entry, and Helper saves and loads the whole
 * object under the stats key. The map is created lazily, because a loaded or new object may hold
 * null.
 */
package andrei.brusentcov.eye_exercises.logic.statistics;

import andrei.brusentcov.eye_exercises.logic.C;
import andrei.brusentcov.eye_exercises.logic.Helper;

import android.app.Activity;
import android.content.Context;

import java.util.Calendar;
import java.util.HashMap;

public class Stats {
    public HashMap<Integer, Integer> data;
    public static class Date {
        public final int ID;
        public final int Year;
        public final int Month;
        public final int Day;

        public Date(int year, int month, int day) {
            Year = year;
            Month = month;
            Day = day;
            ID = GetID(year, month, day);
        }

        /**
         * Reverses GetID by place value. For example, id 70512 gives Year 7, t 512, Month 5 and
         * Day 12. This holds only while day < 100 and month < 100.
         */
        public Date(int id) {
            ID = id;
            Year = id / 10000;
            int t = (ID - Year * 10000);
            Month = t / 100;
            Day = ID - Year * 10000 - Month * 100;
        }

        static public Date GetDefaultMinDate() {
            Calendar cal = Calendar.getInstance();
            // A lenient Calendar counts day 0 as the last day of the previous month. So -10 lands
            // ten days before that, for example on the 20th when the previous month has 30 days.
            cal.set(Calendar.DAY_OF_MONTH, -10);
            return new Date(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }

        static public int GetID(int y, int m, int d) {
            int id = 0;
            id += y * 10000;
            id += m * 100;
            id += d;

            return id;
        }
    }

    /**
     * A value of 0 means unset. GetMinDate then fills in the default once and keeps it.
     */
    public int minDataID;
    public Date GetMinDate() {
        if (minDataID == 0)
            minDataID = Date.GetDefaultMinDate().ID;

        return new Date(minDataID);
    }

    public int GetValue(Date date) {
        if (data == null)
            data = new HashMap<>();

        if (!data.containsKey(date.ID))
            return 0;
        else
            return data.get(date.ID);
    }

    public void AddValue(Date date, int value) {
        if (data == null)
            data = new HashMap<Integer, Integer>();
        // Adds to an existing total. Without a prior entry the value is stored as given.
        if (data.containsKey(date.ID))
            value += GetValue(date);
        data.put(date.ID, value);
    }

    public void Save(Activity activity) {
        Helper.SaveObject(activity, this, C.PREFERENCES_NAME, C.STATS_KEY);
    }

    public static Stats Load(Context context) {
        return (Stats) Helper.LoadObject(context, new Stats(), C.PREFERENCES_NAME, C.STATS_KEY, Stats.class);
    }
}
