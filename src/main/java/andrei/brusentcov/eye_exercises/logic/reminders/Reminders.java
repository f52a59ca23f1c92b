/*
 * Holds the list of reminders, stored as one object under REMINDERS_KEY in the app's preferences.
 * Lookup, toggling, scheduling and persistence are handed to Helper. Changes made to a loaded
 * Reminders last only once Save is called, as ReminderArrayAdapter does after each toggle.
 */
package andrei.brusentcov.eye_exercises.logic.reminders;

import andrei.brusentcov.eye_exercises.logic.C;
import andrei.brusentcov.eye_exercises.logic.Helper;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public class Reminders implements IReminders<ReminderInfo> {

    /**
     * The field is public and may be null after loading. Code should read it through Get.
     */
    public ArrayList<ReminderInfo> Reminders;

    /**
     * Creates the list on first use, so callers never get null, even when the field was never set.
     */
    public ArrayList<ReminderInfo> Get() {
        if (this.Reminders == null) {
            this.Reminders = new ArrayList<>();
        }
        return this.Reminders;
    }

    public void Add(ReminderInfo reminder) {
        Helper.AddReminderToCollection(reminder, this.Get());
    }

    public ReminderInfo FindById(long reminderID) {
        return Helper.FindReminderById(reminderID, this.Get());
    }

    public boolean UpdateIsTurnedOn(Context context, long reminderID, boolean isTurnedOn) {
        return Helper.UpdateIsTurnedOn(context, isTurnedOn, this.FindById(reminderID));
    }

    public void ScheduleAll(Context context) {
        // Scheduled reminders are delivered to ReminderReceiver. That receiver reloads this list
        // by ID when each one fires.
        Helper.ScheduleAllReminders(context, this.Get(), ReminderReceiver.class);
    }

    /**
     * Save takes an Activity, so receivers that hold only a Context can load the list but cannot
     * save it through this method.
     */
    public void Save(Activity context) {
        Helper.SaveObject(context, this, C.PREFERENCES_NAME, C.REMINDERS_KEY);
    }

    public static Reminders Load(Context context) {
        return (Reminders) Helper.LoadObject(context,
                new Reminders(), C.PREFERENCES_NAME, C.REMINDERS_KEY, Reminders.class);
    }
}
