/*
 * Receives both the boot broadcast and scheduled reminder broadcasts. After boot it only starts
 * AlarmService. For a reminder ID it shows an exercise notification if that reminder is on, and
 * then restarts AlarmService. An intent with no ID shows a "did you forget" notification instead.
 * Everything is skipped while MainActivity is active.
 */
package andrei.brusentcov.eye_exercises.logic.reminders;

import andrei.brusentcov.eye_exercises.BaseApp;
import andrei.brusentcov.eye_exercises.MainActivity;
import andrei.brusentcov.eye_exercises.R;
import andrei.brusentcov.eye_exercises.logic.C;
import andrei.brusentcov.eye_exercises.logic.Helper;
import andrei.brusentcov.eye_exercises.logic.service.AlarmService;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

public class ReminderReceiver extends BroadcastReceiver {

    /**
     * Every notification uses this one ID, so a new one replaces any that is still showing.
     */
    public static int NOTIFICATION_ID = 101;

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            if (MainActivity.IsActive) return;

            // A null action throws here. The catch swallows it, and handling goes on with the
            // extras.
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                final Intent srvIntent = new Intent(context.getApplicationContext(), AlarmService.class);
                context.getApplicationContext().startService(srvIntent);
                return;
            }
        } catch (Throwable e) {
        }

        final long reminderID = intent.getLongExtra(C.REMINDER_AND_ALARM_ID_KEY, -1);
        // With no ID extra, the reminder notification is shown as forgotten, and the service is
        // not restarted.
        if (reminderID == -1) {
            ShowNotification(context, true);
            return;
        }

        final Reminders list = Reminders.Load(context);
        final ReminderInfo reminder = list.FindById(reminderID);
        // For a stale ID the method returns before AlarmService is started.
        if (reminder == null) return;

        if (reminder.IsTurnedOn) {
            ShowNotification(context, false);
        }

        final Intent srvIntent = new Intent(context.getApplicationContext(), AlarmService.class);
        context.getApplicationContext().startService(srvIntent);
    }

    public void ShowNotification(Context context, boolean forgotten) {

        Resources res = context.getResources();

        // check for silent mode
        final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A notification volume of zero counts as silent. The phone then vibrates, because
        // DEFAULT_SOUND would not be heard.
        final boolean isSilent = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == 0;
        if (isSilent) {
            Helper.Vibrate(C.HARD_VIBRATION_DURATION, context);
        }

        final Intent notificationIntent = new Intent(context, BaseApp.get(context).GetMainActivity());
        // Request code 0 with FLAG_UPDATE_CURRENT gives all these notifications one shared
        // PendingIntent, which opens the app's main activity.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_stat_action_visibility)
                        .setContentTitle(res.getString(R.string.app_name))
                        .setAutoCancel(true)
                        .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setContentIntent(contentIntent)
        ;

        // The forgotten case uses the "did you forget" text, and a normal reminder uses the
        // exercise-time text.
        if (forgotten) {
            builder.setContentText(res.getString(R.string.did_you_forget_about_eye_exercises));
        } else {
            builder.setContentText(context.getString(R.string.eye_exercises_time));
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
