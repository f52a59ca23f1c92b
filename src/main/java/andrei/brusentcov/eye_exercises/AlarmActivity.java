/*
 * Full-screen alarm screen: it keeps the CPU awake, starts PlayAlarmService for the alarm id from
 * the launch intent, and waits for the user to swipe the GlowPadView. A trigger on any target
 * stops the same service and opens the main activity chosen by BaseApp. The back button does
 * nothing, so the swipe is the way out. The screen only works when launched with an id under
 * C.REMINDER_AND_ALARM_ID_KEY; without one it closes at once.
 */
package andrei.brusentcov.eye_exercises;

import andrei.brusentcov.eye_exercises.logic.C;
import andrei.brusentcov.eye_exercises.logic.Helper;
import andrei.brusentcov.eye_exercises.logic.service.PlayAlarmService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fima.glowpadview.GlowPadView;

public class AlarmActivity extends AppCompatActivity {


    private GlowPadView mGlowPadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // While the main screen is active no alarm shows, as AlarmReceiver opens none then: the
        // screen closes at once.
        if (MainActivity.IsActive) {
            // super.onCreate must still run before finish, or the framework rejects the activity.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        // A partial wake lock keeps the CPU running while the alarm starts; any failure to get it
        // is swallowed, leaving wl null, and every later release checks for null.
        WakeLock wl = null;
        try {
            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyAlarm");
            wl.acquire();
        }
        catch (Throwable mistake) {}

        // Window wake flags are set only after super.onCreate and before the layout is inflated.
        super.onCreate(savedInstanceState);

        Helper.SetWindowWakeFlags(this);
        setContentView(R.layout.activity_alarm);

        Intent launchIntent = getIntent();
        long id = launchIntent.getLongExtra(C.REMINDER_AND_ALARM_ID_KEY, -1);
        // -1 is the default passed to getLongExtra, so it marks a missing id; the wake lock is
        // released here because the delayed release below is never scheduled on this path.
        if (id == -1) {
            if (wl != null) wl.release();
            finish(); //no alarm id passed
            return;
        }

        mGlowPadView = (GlowPadView) findViewById(R.id.glow_pad_view);
        mGlowPadView.setOnTriggerListener(listener);
        mGlowPadView.setShowTargetsOnIdle(true);

        Intent playService = new Intent(getApplicationContext(), PlayAlarmService.class);
        playService.putExtra(C.REMINDER_AND_ALARM_ID_KEY, id);
        startService(playService);

        // Copied into a final local so the anonymous Runnable can capture it.
        final WakeLock _wl = wl;
        // The wake lock is held for 10 seconds (1000 * 10 ms) and then released, whether or not
        // the user has answered the alarm.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (_wl != null) _wl.release();
                } catch (Throwable mistake) {}

            }
        }, 1000 * 10);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        return; //blocked
    }

    final GlowPadView.OnTriggerListener listener = new GlowPadView.OnTriggerListener() {

        public void onFinishFinalAnimation() { }

        public void onTrigger(View v, final int target) {
            // The id is read again from the launch intent rather than stored in a field, so the
            // intent passed to stopService names the same service and id that onCreate started.
            long id = getIntent().getLongExtra(C.REMINDER_AND_ALARM_ID_KEY, -1);

            Intent playService = new Intent(getApplicationContext(), PlayAlarmService.class);
            playService.putExtra(C.REMINDER_AND_ALARM_ID_KEY, id);
            stopService(playService);

            Intent mainIntent = new Intent(AlarmActivity.this, BaseApp.get(AlarmActivity.this).GetMainActivity());
            startActivity(mainIntent);
            AlarmActivity.this.finish();
        }

        @Override
        public void onGrabbedStateChange(View v, int handle) {

        }

        public void onGrabbed(View v, int handle) {
            // Gives touch feedback as soon as the handle is grabbed, before any target is reached.
            Helper.Vibrate(C.ORDINARY_VIBRATION_DURATION, AlarmActivity.this);
        }

        public void onReleased(View v, int handle) { }
    };
}
