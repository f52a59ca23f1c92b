/*
 * A WorkManager job posts an eye-exercise reminder notification and then enqueues itself again,
 * forming a repeating chain of one-time runs. doWork reads ReminderSettings, ensures the channel
 * exists on Android 8+, and builds a notification whose tap opens the subclass's activity. It
 * posts with a fixed id, then calls scheduleReminder with its own concrete class. scheduleReminder
 * is static, so other code can re-plan or stop the chain after the settings change.
 */
package andrei.brusentcov.eye_exercises.logic.reminders;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import res.Drawables;
import res.Strings;

import settings.ReminderSettings;

import java.util.concurrent.TimeUnit;

public abstract class ReminderWorker extends Worker {
    public ReminderWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Supplies the activity that createContentIntent targets when the notification is tapped.
     */
    public abstract Class getActivityClass();

    @Override
    public ListenableWorker.Result doWork() {
        Context context = getApplicationContext();
        ReminderSettings settings = ReminderSettings.from(context);
        // Returns without rescheduling, so a disabled reminder ends the chain here.
        if (!settings.isReminderEnabled()) {
            // reminder was disabled
            return ListenableWorker.Result.c();
        }

        Intent intent = createContentIntent();
        // A fixed request code is used on every run, and FLAG_IMMUTABLE keeps the receiver from
        // altering the intent.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 456456, intent, PendingIntent.FLAG_IMMUTABLE);

        Resources resources = context.getResources();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "EXE_CHECK_REMINDER";
        String channelTitle = resources.getString(Strings.reminder_channel_name);
        // The channel must exist before notifying on Android 8+; older versions have no channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ensureNotificationChannel(notificationManager, channelId, channelTitle);

        String message = resources.getString(Strings.reminder_message);
        String reminderIsbn = settings.getReminderText(context);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .i(message)
                .h(reminderIsbn)
                .p(Drawables.notification_icon)
                .g(contentIntent)
                .e(true)
                ;
        // Values are in milliseconds: wait 300, vibrate 400, pause 500, vibrate 600. On Android 8+
        // the channel's own settings apply instead of these builder values.
        notificationBuilder.setVibrate(new long[]{300, 400, 500, 600});
        notificationBuilder.setLights(Color.GREEN, 600, 600);

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setSound(uri);

        // The fixed id 0 means each new reminder replaces one from this app that is still showing.
        notificationManager.notify(0, notificationBuilder.b());

        // getClass() passes the running subclass, for example FreeReminderWorker, so the next run
        // is the same worker type.
        scheduleReminder(settings, context, getClass());

        // run again after timeout, according to user's settings

        return ListenableWorker.Result.c();
    }

    public static void scheduleReminder(ReminderSettings settings, Context context, Class clazz) {
        // schedule based on new settings
        try {
            // An interval of -1L takes the else branch. For example, 3600000 schedules the next
            // run one hour later.
            if (settings.isReminderEnabled() && settings.getReminderInterval() != -1L) {
                long timeDelay = settings.getReminderInterval();
                OneTimeWorkRequest notificationWork = new OneTimeWorkRequest.Builder(clazz)
                        .k(timeDelay, TimeUnit.MILLISECONDS)
                        .a("notificationWork")
                        .b();

                // REPLACE under the unique name keeps at most one pending reminder, so calling
                // this after a settings change restarts the delay.
                WorkManager.getInstance(context)
                        .a("notificationWork", ExistingWorkPolicy.REPLACE, notificationWork)
                        .a();
            } else {
                // Acts on the same unique name "notificationWork" when reminders are off or the
                // interval is -1.
                WorkManager.getInstance(context)
                        .c("notificationWork");
            }
        } catch (Throwable ignored) {
        }
    }

    public void ensureNotificationChannel(NotificationManager manager, String channelId, String channelTitle) {
        NotificationChannel channel = manager.getNotificationChannel(channelId);
        // An existing channel is left unchanged, so edits to the values below affect only newly
        // created channels.
        if (channel == null) {
            channel = new NotificationChannel(channelId, channelTitle, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(channelTitle);

            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            channel.setSound(uri,
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .build());
            channel.setVibrationPattern(new long[]{300, 400, 500, 600});
            channel.setLightColor(Color.GREEN);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Builds an explicit intent aimed at the subclass's activity.
     */
    public Intent createContentIntent() {
        Context context = getApplicationContext();
        return new Intent(context, getActivityClass());
    }
}
