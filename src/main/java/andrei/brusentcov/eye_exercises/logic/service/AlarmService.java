/*
 * An IntentService that loads the stored reminders and alarms into static fields on first use and
 * calls ScheduleAll on each list. When the intent sets the weekly flag it also schedules the
 * week-after-use reminder through Helper. The static fields outlive one intent, so later intents
 * reuse the lists already loaded instead of reading storage again.
 */
package andrei.brusentcov.eye_exercises.logic.service;

import andrei.brusentcov.eye_exercises.logic.C;
import andrei.brusentcov.eye_exercises.logic.Helper;
import andrei.brusentcov.eye_exercises.logic.alarms.Alarms;
import andrei.brusentcov.eye_exercises.logic.reminders.ReminderReceiver;
import andrei.brusentcov.eye_exercises.logic.reminders.Reminders;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Reschedules all stored reminders and alarms.
 */
public class AlarmService extends IntentService {
    /**
     * Shared by every run of this service in the process. They are loaded only while null.
     */
    public static Reminders reminders;
    public static Alarms alarms;

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Context context = this.getApplicationContext();

            if (reminders == null)
                reminders = Reminders.Load(context);

            if (alarms == null)
                alarms = Alarms.Load(context);

            // The flag defaults to false when the extra is absent.
            boolean isWeekly = intent.getBooleanExtra(C.IS_WEEKLY_SCHEDULED, false);

            // With nothing stored and no weekly reminder asked for, there is nothing to schedule.
            if (reminders.Get().size() == 0 && alarms.Get().size() == 0 && !isWeekly)
                return;

            reminders.ScheduleAll(context);
            alarms.ScheduleAll(context);
            Log.i("MyAlarm", "Alarms scheduled");

            if (isWeekly)
                Helper.ScheduleWeekAfterUseReminder(this, ReminderReceiver.class);
        } catch (Throwable e) {
        }
    }

    /**
     * Calls super so the intent is still queued for onHandleIntent. START_STICKY replaces the
     * IntentService default, so the system may recreate the service after killing it.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }
}
