package andrei.brusentcov.eye_exercises;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import andrei.brusentcov.eye_exercises.logic.C;
import andrei.brusentcov.eye_exercises.logic.service.AlarmService;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * What the tests share: the app started as a user starts it, Robolectric's clock, and the screens
 * that the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each test is a new process: no screen is active and the service has loaded no lists.
     */
    @Before
    public void newProcess() {
        MainActivity.IsActive = false;
        AlarmService.reminders = null;
        AlarmService.alarms = null;
    }

    /**
     * The manifest's launcher intent, opened under the manifest's application class.
     */
    protected ActivityController<? extends MainActivity> startMain() throws ClassNotFoundException {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends MainActivity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class);
        return Robolectric.buildActivity(launcher, launch).setup();
    }

    protected static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The intent that the activity started last, which must open the given screen.
     */
    protected static Intent started(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Opens the screen that the activity started last, as the system would.
     */
    protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, started(from, expected)).setup();
    }

    /**
     * The main screen leaves the foreground and the service it starts runs.
     */
    protected void leave(ActivityController<? extends MainActivity> main) {
        shadowOf(app).clearStartedServices();
        main.pause();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra(C.IS_WEEKLY_SCHEDULED, false));
        Robolectric.buildIntentService(AlarmService.class, service).create().handleIntent();
    }
}
