/*
 * Holds the list of alarms, stored as one object under ALARMS_KEY in the app's preferences.
 * Lookup, toggling, scheduling and persistence are handed to Helper. Changes made to a loaded
 * Alarms last only once Save is called.
 */
package andrei.brusentcov.eye_exercises.logic.alarms;

import andrei.brusentcov.eye_exercises.logic.C;
import andrei.brusentcov.eye_exercises.logic.Helper;
import andrei.brusentcov.eye_exercises.logic.reminders.IReminders;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public class Alarms implements IReminders<AlarmInfo> {

    /**
     * The field is public and may be null after loading. Code should read it through Get.
     */
    public ArrayList<AlarmInfo> Alarms;

    /**
     * Creates the list on first use, so callers never get null, even when the field was never set.
     */
    public ArrayList<AlarmInfo> Get() {
        if (this.Alarms == null) {
            this.Alarms = new ArrayList<>();
        }
        return this.Alarms;
    }

    public void Add(AlarmInfo alarm) {
        Helper.AddReminderToCollection(alarm, this.Get());
    }

    public AlarmInfo FindById(long alarmID) {
        // The cast narrows Helper's shared reminder lookup result to AlarmInfo.
        return (AlarmInfo) Helper.FindReminderById(alarmID, this.Get());
    }

    public boolean UpdateIsTurnedOn(Context context, long alarmID, boolean isTurnedOn) {
        return Helper.UpdateIsTurnedOn(context, isTurnedOn, this.FindById(alarmID));
    }

    public void ScheduleAll(Context context) {
        // Scheduled alarms are delivered to AlarmReceiver, not ReminderReceiver.
        Helper.ScheduleAllReminders(context, Get(), AlarmReceiver.class);
    }

    public void Save(Activity context) {
        Helper.SaveObject(context, this, C.PREFERENCES_NAME, C.ALARMS_KEY);
    }

    public static Alarms Load(Context context) {
        return (Alarms) Helper.LoadObject(context,
                new Alarms(), C.PREFERENCES_NAME, C.ALARMS_KEY, Alarms.class);
    }
}
