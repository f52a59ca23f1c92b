/*
 * A foreground service that sounds one stored alarm. onStartCommand reads the alarm id from the
 * intent, finds that alarm in the freshly loaded Alarms and passes it to StartAlarm. StartAlarm
 * takes a partial wake lock, vibrates every second if the alarm asks for it, sets the alarm stream
 * volume and loops the chosen ringtone, falling back to the default alarm sound. The player field
 * and the handler that holds the vibration loop are the shared state that StopAlarm clears, and
 * onDestroy calls it. While MainActivity reports itself active, nothing is played.
 */
package andrei.brusentcov.eye_exercises.logic.service;

import andrei.brusentcov.eye_exercises.AlarmActivity;
import andrei.brusentcov.eye_exercises.MainActivity;
import andrei.brusentcov.eye_exercises.R;
import andrei.brusentcov.eye_exercises.logic.C;
import andrei.brusentcov.eye_exercises.logic.Helper;
import andrei.brusentcov.eye_exercises.logic.alarms.AlarmInfo;
import andrei.brusentcov.eye_exercises.logic.alarms.Alarms;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

public class PlayAlarmService extends Service {
    /**
     * At most one player exists at a time. LoopRingtone releases the old one before creating a new
     * one.
     */
    MediaPlayer mp;
    /**
     * Holds only the repeating vibration callbacks, so removing all of its callbacks in StopAlarm
     * ends the vibration loop.
     */
    final Handler handler = new Handler();

    void StartAlarm(AlarmInfo info) {
        PowerManager.WakeLock wakeLock = null;

        try {
            // This early return skips the wake lock, the vibration and the sound together. The
            // foreground notification posted by onStartCommand still remains.
            if (MainActivity.IsActive)
                return;

            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyAlarm");
            wakeLock.acquire();
        } catch (Throwable e) {

        }

        if (info.IsVibrating)
            Vibrate();

        Uri ringtone = Uri.parse(info.RingtoneURI);
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // LoopRingtone reads this same stream volume back, so a SoundVolume of 0 means no player
        // is created at all.
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, info.SoundVolume, 0);

        // The default alarm sound is tried only when the chosen URI throws, for example in
        // setDataSource or prepare. A volume of 0 throws nothing, so it does not fall back.
        try {
            LoopRingtone(ringtone);
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                LoopRingtone(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
        }

        // The wake lock is released 10 seconds later, on a handler of its own, so StopAlarm's
        // clearing leaves it. If acquiring it failed, it stays null and release is skipped.
        final PowerManager.WakeLock wakeLock2 = wakeLock;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    if (wakeLock2 != null)
                        wakeLock2.release();
                } catch (Throwable e) {

                }
            }
        }, 10 * 1000); //10 second
    }

    /**
     * Any player already present is released first, so calling this twice replaces the sound
     * rather than layering two players.
     */
    void LoopRingtone(Uri ringtone) throws Exception
    {
        ReleaseMediaPlayer();

        int volume = ((AudioManager)getSystemService(Context.AUDIO_SERVICE))
                .getStreamVolume(AudioManager.STREAM_ALARM);
        if (volume != 0) {
            mp = new MediaPlayer();
            mp.setDataSource(this, ringtone);

            if (android.os.Build.VERSION.SDK_INT >= 21) {
                AudioAttributes.Builder builder = new AudioAttributes.Builder();
                // The legacy stream type ties playback to the alarm stream, whose volume
                // StartAlarm has just set.
                AudioAttributes audioAttributes = builder.setUsage(AudioManager.STREAM_ALARM)
                        .setLegacyStreamType(AudioManager.STREAM_ALARM)
                        .build();
                mp.setAudioAttributes(audioAttributes);
            } else {
                mp.setAudioStreamType(AudioManager.STREAM_ALARM);
            }
            mp.setLooping(true);
            // prepare runs synchronously, so a source that cannot be read fails here and the
            // caller can fall back.
            mp.prepare();
            mp.start();
        }
    }

    /**
     * Each pulse lasts C.HARD_VIBRATION_DURATION. The method reposts itself one second later
     * through the shared handler, so it repeats until StopAlarm clears that handler.
     */
    void Vibrate() {
        Helper.Vibrate(C.HARD_VIBRATION_DURATION, this);
        handler.postDelayed(
                new Runnable() {
                    public void run() {
                        Vibrate();
                    }
                }, 1000);
    }

    void StopAlarm() {
        handler.removeCallbacksAndMessages(null);
        ReleaseMediaPlayer();
    }

    private void ReleaseMediaPlayer() {
        try {
            // Stops, resets and releases the player, then nulls the field, so later calls and
            // LoopRingtone see that no player exists.
            if (mp != null) {
                if (mp.isPlaying())
                    mp.stop();
                mp.reset();
                mp.release();
                mp = null;
            }
        } catch (Throwable e) {

        }
    }

    public void onDestroy() {
        StopAlarm();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Posted before the id check, so even a start that is about to stop itself runs in the
        // foreground first.
        runAsForeground();

        // The system restarts a sticky service with a null intent.
        long alarmID = intent == null ? -1 : intent.getLongExtra(C.REMINDER_AND_ALARM_ID_KEY, -1);

        // -1 means the extra or the intent is missing. The service stops and is not restarted.
        if (alarmID == -1) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Reads the alarms from storage on every start rather than using the static list in
        // AlarmService.
        Alarms alarms = Alarms.Load(this);
        AlarmInfo info = alarms.FindById(alarmID);

        StartAlarm(info);

        // When the system restarts the service, the intent is null. That restart takes the -1
        // branch above and stops.
        return START_STICKY;
    }

    private void runAsForeground(){
        Intent notificationIntent = new Intent(this, AlarmActivity.class);
        // Tapping the notification opens AlarmActivity. Request code 0 with FLAG_UPDATE_CURRENT
        // reuses one PendingIntent across starts.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Resources res = this.getResources();
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_action_alarm) // the status icon
                .setContentTitle(res.getString(R.string.header_alarm)) // the label of the entry
                .setContentText(res.getString(R.string.alarm_notification_message)) // the contents of the entry
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setContentIntent(pendingIntent) // The intent to send when the entry is clicked
                .build();

        // The id is the same on every start, so repeated starts update one notification instead of
        // adding more.
        startForeground(22715, notification);
    }
}
