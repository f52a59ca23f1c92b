/*
 * Binds the shared reminder worker to MainActivity, so tapping a reminder opens that screen;
 * WorkManager builds it through the two-argument constructor.
 */
package andrei.brusentcov.eye_exercises.free;

import andrei.brusentcov.eye_exercises.logic.reminders.ReminderWorker;

import android.content.Context;

import androidx.work.WorkerParameters;

public class FreeReminderWorker extends ReminderWorker {
    public FreeReminderWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Class getActivityClass() {
        return MainActivity.class;
    }
}
