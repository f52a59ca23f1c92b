/*
 * Robolectric tests that drive the alarm path end to end. The first creates an alarm through the
 * editor and lets the main screen hand it to AlarmService. It then fires the scheduled
 * AlarmReceiver broadcast, opens the resulting AlarmActivity and runs the PlayAlarmService it
 * starts. Finally it checks volume, looping playback and vibration, and that a glow-pad swipe
 * stops everything and releases the wake lock. The second test covers the quiet paths: main screen
 * active, a broadcast without an alarm, and a start without an intent.
 */
package andrei.brusentcov.eye_exercises;

import static andrei.brusentcov.eye_exercises.ExerciseActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import andrei.brusentcov.eye_exercises.logic.C;
import andrei.brusentcov.eye_exercises.logic.alarms.AlarmInfo;
import andrei.brusentcov.eye_exercises.logic.alarms.AlarmReceiver;
import andrei.brusentcov.eye_exercises.logic.alarms.Alarms;
import andrei.brusentcov.eye_exercises.logic.service.PlayAlarmService;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.fima.glowpadview.GlowPadView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class AlarmsTest extends AppHarness {

    /**
     * Sends one single-pointer event with equal down and event times and no meta state; three
     * calls in a row form a drag.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void alarmFiresOpensItsScreenPlaysAndVibratesUntilTheGlowPadIsSwiped() throws Exception {
        // The host device's default alarm sound, which the ringtone preference starts from.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<? extends MainActivity> main = startMain();
        click(main.get(), R.id.btnAddAlarm);
        // Paused and stopped as the editor would cover it, so the later restart and resume reload
        // the lists.
        main.pause().stop();
        ActivityController<NewAlarmActivity> editor = follow(main.get(), NewAlarmActivity.class);
        // Scrolled down to the volume row: its bar spans the row, under the title.
        ListView list = RemindersTest.find(editor.get().getWindow().getDecorView(), ListView.class);
        // Selecting the last row scrolls it into view, and idling lets the list lay it out so the
        // bar has a real width.
        list.setSelection(list.getCount() - 1);
        idle(1);
        View volume = RemindersTest.find(list, SeekBar.class);
        assertTrue(volume.getWidth() > list.getWidth() / 2);
        RemindersTest.fillAndSave(editor, 7, 15, "Wake up");
        // Its ID is kept to match the extra the alarm screen receives later.
        AlarmInfo alarm = Alarms.Load(app).Get().get(0);
        assertTrue(alarm.IsVibrating);
        assertTrue(alarm.SoundVolume > 0);

        // Restart and resume run onResume, which reloads the alarms, so the new one appears as a
        // single row.
        main.restart().resume();
        assertEquals(1, ((android.widget.LinearLayout) main.get().findViewById(R.id.llAlarms)).getChildCount());
        // leave pauses the main screen and runs the AlarmService it starts, which schedules with
        // AlarmManager.
        leave(main);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm s : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Only intents aimed at AlarmReceiver are kept, so no other alarm the app schedules
            // changes the count.
            if (shadowOf(s.operation).getSavedIntent().getComponent().getClassName().equals(AlarmReceiver.class.getName())) scheduled.add(s);
        }
        assertEquals(2, scheduled.size());
        // An alarm is set as an alarm clock.
        assertTrue(scheduled.get(0).getAlarmClockInfo() != null);

        // The broadcast fires: the alarm screen opens with the alarm's id.
        scheduled.get(0).operation.send();
        // The broadcast is delivered through the main looper, so idling lets AlarmReceiver run
        // before the started activity is read.
        idle(1);
        Intent alarmScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), alarmScreen.getComponent().getClassName());
        assertEquals(alarm.ID, alarmScreen.getLongExtra(C.REMINDER_AND_ALARM_ID_KEY, -1));

        // Cleared so the next started service is the one AlarmActivity starts during setup.
        shadowOf(app).clearStartedServices();
        AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class, alarmScreen).setup().get();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(PlayAlarmService.class.getName(), play.getComponent().getClassName());

        List<MediaPlayer> players = new ArrayList<>();
        // Registered before the service is built so the player it creates is captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The alarm stream starts at 1 so the later check shows the service set it to the alarm's
        // own volume.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
        // Flags 0 and start id 1, as for a first start.
        ServiceController<PlayAlarmService> service = Robolectric.buildService(PlayAlarmService.class, play).create().startCommand(0, 1);
        // Taken right after the start so the same lock can be checked once the service is gone.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertEquals(alarm.SoundVolume, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertTrue(players.get(0).isLooping());
        // The shadow vibrator reports the length of the last vibration, here 500 ms.
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Back does not stop it; swiping the glow pad's handle out past its ring does.
        screen.onBackPressed();
        GlowPadView pad = (GlowPadView) screen.findViewById(R.id.glow_pad_view);
        // The drag starts at the pad's centre.
        float x = pad.getWidth() / 2f, y = pad.getHeight() / 2f;
        touch(pad, MotionEvent.ACTION_DOWN, x, y);
        // Moves straight down to one pixel short of the bottom edge; on a 400-pixel pad that is
        // from y 200 to y 399.
        touch(pad, MotionEvent.ACTION_MOVE, x, y + pad.getHeight() / 2f - 1);
        touch(pad, MotionEvent.ACTION_UP, x, y + pad.getHeight() / 2f - 1);
        // The swipe must stop the player service, open the main screen class BaseApp names, and
        // close the alarm screen.
        assertEquals(PlayAlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(BaseApp.get(app).GetMainActivity().getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Stopped within its first ten seconds, the service still lets its wake lock go.
        service.destroy();
        // Runs every main-looper task due in the next ten seconds before the lock is checked.
        idle(10);
        assertFalse(lock.isHeld());
    }

    @Test
    public void withTheMainScreenActiveOrNoAlarmToPlayNothingCrashesOrKeepsTheDeviceAwake() throws Exception {
        // The main screen is active: the alarm screen closes at once.
        ActivityController<? extends MainActivity> main = startMain();
        // startMain leaves the main screen resumed, so MainActivity.IsActive is true when the
        // alarm screen is created; create alone is enough for it to finish.
        Intent alarmScreen = new Intent(app, AlarmActivity.class).putExtra(C.REMINDER_AND_ALARM_ID_KEY, 1L);
        assertTrue(Robolectric.buildActivity(AlarmActivity.class, alarmScreen).create().get().isFinishing());
        // Pausing clears IsActive again before the remaining checks.
        main.pause();

        // A broadcast without an alarm lets its wake lock go.
        new AlarmReceiver().onReceive(app, new Intent());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Restarted by the system without an intent, the playing service stops.
        PlayAlarmService player = Robolectric.buildService(PlayAlarmService.class).create().get();
        player.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(player).isStoppedBySelf());
    }
}
