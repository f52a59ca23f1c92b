/*
 * Describes one reminder: a time of day, an optional weekday mask, a comment and an on flag. It
 * formats these for display and schedules exact repeating-day alarms. SetAlarm creates one
 * PendingIntent for each selected weekday, keyed by GetIntID() plus the Calendar day constant. The
 * intent carries the ID, so the receiver can load the reminder again.
 */
package andrei.brusentcov.eye_exercises.logic.reminders;

import andrei.brusentcov.eye_exercises.logic.C;
import andrei.brusentcov.eye_exercises.logic.Helper;
import andrei.brusentcov.eye_exercises.logic.alarms.AlarmInfo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;

public class ReminderInfo {
    public long ID;

    public int Hours;
    public int Minutes;
    public String Comment;
    public boolean IsTurnedOn;

    /**
     * Index 0 is Monday and index 6 is Sunday, as GetDaysOfTheWeekIntegerPresentation reads them.
     * Null means every day.
     */
    public boolean[] DaysOfTheWeek;

    public String GetTimePresentation() {
        return Helper.getTimeString(Hours, Minutes);
    }

    public String GetDaysPresentation(String[] daysOfTheWeekShort) {

        final StringBuilder builder = new StringBuilder();

        // A null DaysOfTheWeek means every day, as in IsEveryDay, so every day is listed.
        for (int i = 0; i < daysOfTheWeekShort.length; i++) {
            boolean day = DaysOfTheWeek == null || DaysOfTheWeek[i];
            if (day) builder.append(daysOfTheWeekShort[i]).append(", ");
        }

        // Removes the trailing separator. For example, Monday and Wednesday give "Mon, Wed, " and
        // then "Mon, Wed". With no day selected the result is empty.
        return builder.toString().replaceAll(", $", "");
    }



    public boolean IsEveryDay() {

        // no days, which means any day is suitable
        if (DaysOfTheWeek == null) return true;

        boolean result = true;
        for (boolean day : DaysOfTheWeek) {
            // An empty array also counts as every day, because the loop never sets result to
            // false.
            result &= day;
        }
        return result;
    }


    public int GetIntID() {
        // Long.hashCode is (int)(ID ^ (ID >>> 32)), so an ID from 0 to 2^31 - 1 maps to itself.
        // For example, 5 gives 5.
        return Long.valueOf(ID).hashCode();
    }

    public int MinutesFromTheStartOfTheDay() {
        return this.Hours * 60 + this.Minutes;
    }

    public void SetAlarm(AlarmManager alarmManager, Context context
            , Class<? extends BroadcastReceiver> receiverClass) {

        // A reminder that is turned off schedules nothing.
        if (!this.IsTurnedOn) return;

        Intent intent = new Intent(context.getApplicationContext(), receiverClass);
        intent.putExtra(C.REMINDER_AND_ALARM_ID_KEY, this.ID);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, this.Hours);
        calendar.set(Calendar.MINUTE, this.Minutes);
        calendar.set(Calendar.SECOND, 0);

        // For example, if today is Wednesday (4) and the target is Monday (2), (2 - 4 + 7) % 7 = 5
        // days are added. If the target is today, 0 days are added, unless the time has passed.
        for (int day : GetDaysOfTheWeekIntegerPresentation()) {

            Calendar calendarClone = (Calendar) calendar.clone();
            final int currentDay = calendar.get(Calendar.DAY_OF_WEEK);

            // Calendar numbers Sunday 1 through Saturday 7. The day is counted forward from today,
            // whichever day the locale's week starts on.
            calendarClone.add(Calendar.DAY_OF_MONTH, (day - currentDay + 7) % 7);

            // A time already passed today is moved a week ahead too.
            if (calendarClone.getTimeInMillis() <= System.currentTimeMillis()) calendarClone.add(Calendar.DAY_OF_MONTH, 7);

            // Each weekday gets its own request code. For example, ID 10 plus MONDAY (2) gives 12,
            // so the days do not overwrite each other. FLAG_UPDATE_CURRENT refreshes the extras
            // when the same code is scheduled again.
            final PendingIntent alarmIntent = PendingIntent.getBroadcast(
                    context.getApplicationContext()
                    , GetIntID() + day, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The flag is true only for objects whose class is exactly AlarmInfo. It is false for
            // plain reminders and for any other subclass.
            Helper.SetAlarmExact(alarmManager, calendarClone, alarmIntent
                    , this.getClass().equals(AlarmInfo.class));
        }
    }

    protected ArrayList<Integer> GetDaysOfTheWeekIntegerPresentation() {

        ArrayList<Integer> result = new ArrayList<>();

        final boolean isEveryDay = IsEveryDay();

        // The result holds Calendar constants in Monday-to-Sunday order. A reminder set for every
        // day, or with a null mask, gets all seven.
        if (isEveryDay || this.DaysOfTheWeek[0]) result.add(Calendar.MONDAY);
        if (isEveryDay || this.DaysOfTheWeek[1]) result.add(Calendar.TUESDAY);
        if (isEveryDay || this.DaysOfTheWeek[2]) result.add(Calendar.WEDNESDAY);
        if (isEveryDay || this.DaysOfTheWeek[3]) result.add(Calendar.THURSDAY);
        if (isEveryDay || this.DaysOfTheWeek[4]) result.add(Calendar.FRIDAY);
        if (isEveryDay || this.DaysOfTheWeek[5]) result.add(Calendar.SATURDAY);
        if (isEveryDay || this.DaysOfTheWeek[6]) result.add(Calendar.SUNDAY);

        return result;
    }
}
