/*
 * Wakes the device for a scheduled alarm broadcast, looks the alarm up by the ID in the intent,
 * and opens AlarmActivity when that alarm is on. It then starts AlarmService. A partial wake lock
 * is held from the start of onReceive until 10 seconds later, or released at once when there is
 * nothing to do. Nothing happens while MainActivity is active.
 */
package andrei.brusentcov.eye_exercises.logic.alarms;

import andrei.brusentcov.eye_exercises.AlarmActivity;
import andrei.brusentcov.eye_exercises.MainActivity;
import andrei.brusentcov.eye_exercises.logic.C;
import andrei.brusentcov.eye_exercises.logic.service.AlarmService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {

        PowerManager.WakeLock wl = null;
        try {
            // Returning here skips the lock, the alarm and the service restart alike, so an active
            // MainActivity swallows the broadcast.
            if (MainActivity.IsActive) return;

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyAlarm");
            // If getting the lock throws, wl stays null and the alarm is still handled, only
            // without a lock.
            wl.acquire();
        } catch (Throwable e) {
        }

        Log.i("MyAlarm", "alarm triggered");

        final long alarmID = intent.getLongExtra(C.REMINDER_AND_ALARM_ID_KEY, -1);
        // -1 means the reminder_id extra is missing. With no alarm to start, the lock is released
        // at once.
        if (alarmID == -1) {
            if (wl != null) wl.release();
            return;
        }

        // An ID that is no longer in the saved list counts as stale, so the lock is freed and the
        // service is not started.
        final Alarms alarms = Alarms.Load(context);
        final AlarmInfo alarm = alarms.FindById(alarmID);
        if (alarm == null) {
            if (wl != null) wl.release();
            return;
        }

        if (alarm.IsTurnedOn) {
            StartAlarm(context, alarm.ID);
        }

        // The service is started whether or not the alarm is on.
        final Intent srvIntent = new Intent(context.getApplicationContext(), AlarmService.class);
        context.getApplicationContext().startService(srvIntent);

        final PowerManager.WakeLock wakeLock = wl;
        // The Handler belongs to the thread running onReceive. The CPU stays awake for 10 seconds
        // after the method returns, while the activity and the service start up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (wakeLock != null) wakeLock.release();
                } catch (Throwable e) {
                }
            }
        }, 10000); // 10000ms delay
    }

    public void StartAlarm(final Context context, final long alarmID) {
        Intent intent = new Intent(context.getApplicationContext(), AlarmActivity.class);
        intent.putExtra(C.REMINDER_AND_ALARM_ID_KEY, alarmID);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not an
        // Activity, such as the application context used here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }
}
