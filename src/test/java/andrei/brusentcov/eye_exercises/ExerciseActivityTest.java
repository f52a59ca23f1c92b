/*
 * Robolectric tests of the exercise screen as started from the main screen. Small helpers read the
 * ViewAnimator's shown child, texts and visibility. play advances the simulated clock a second at
 * a time, pressing whatever the current screen waits for, until the finish screen appears. The
 * tests cover a full evening session and its statistics, single exercises and their timing, and
 * closing on missing extras. They also cover the pause menu, the back key, and the actions the
 * finish screen returns to MainActivity.
 */
package andrei.brusentcov.eye_exercises;

import static andrei.brusentcov.eye_exercises.ExerciseActivity.BLINKING;
import static andrei.brusentcov.eye_exercises.ExerciseActivity.FAR_AWAY;
import static andrei.brusentcov.eye_exercises.ExerciseActivity.FINISH;
import static andrei.brusentcov.eye_exercises.ExerciseActivity.MAGIC_DOT;
import static andrei.brusentcov.eye_exercises.ExerciseActivity.MOVEMENTS;
import static andrei.brusentcov.eye_exercises.ExerciseActivity.NAME;
import static andrei.brusentcov.eye_exercises.ExerciseActivity.RELAX;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import andrei.brusentcov.eye_exercises.logic.C;
import andrei.brusentcov.eye_exercises.logic.ExerciseType;
import andrei.brusentcov.eye_exercises.logic.GeneralInfo;
import andrei.brusentcov.eye_exercises.logic.statistics.Stats;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

public class ExerciseActivityTest extends AppHarness {

    /**
     * performClick runs the listener directly, with no touch or layout needed.
     */
    static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static boolean visible(android.app.Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The child index is compared with ExerciseActivity's screen constants such as NAME and
     * FINISH.
     */
    static int screen(android.app.Activity activity) {
        return ((ViewAnimator) activity.findViewById(R.id.viewAnimator)).getDisplayedChild();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Turns the device, which the exercise screen handles itself.
     */
    static void turn(ActivityController<?> controller) {
        int orientation = controller.get().getResources().getConfiguration().orientation;
        // Flips whatever the current orientation is, so repeated calls alternate; the leading +
        // keeps the other qualifiers.
        RuntimeEnvironment.setQualifiers(orientation == Configuration.ORIENTATION_PORTRAIT ? "+land" : "+port");
        controller.configurationChange();
    }

    /**
     * Plays the session as a user, a second at a time: Start on each name screen, Ready after each
     * near stage, the device turned whenever the magic dot asks. Returns the screens passed.
     */
    static Set<Integer> play(ActivityController<? extends ExerciseActivity> controller) {
        ExerciseActivity activity = controller.get();
        Set<Integer> seen = new TreeSet<>();
        // The 3600-second cap ends a session that never reaches FINISH; the caller's FINISH
        // assertion then fails instead of the test hanging.
        for (int second = 0; second < 3600 && screen(activity) != FINISH; second++) {
            int screen = screen(activity);
            // Recorded before acting, so the screen each second began on is counted.
            seen.add(screen);
            // At most one action per second: FAR_AWAY gets Ready only while its button shows, and
            // MAGIC_DOT is turned only while it asks.
            if (screen == NAME) click(activity, R.id.btnStart);
            else if (screen == FAR_AWAY && visible(activity, R.id.btnFarAwayReady)) click(activity, R.id.btnFarAwayReady);
            else if (screen == MAGIC_DOT && visible(activity, R.id.llChangeOrientationContainer)) turn(controller);
            // Advancing one second also moves SystemClock.uptimeMillis, which the callers use to
            // time the run.
            idle(1);
        }
        return seen;
    }

    /**
     * The free subclass is what MainActivity starts under the launcher's application, as the
     * started checks confirm.
     */
    ActivityController<andrei.brusentcov.eye_exercises.free.ExerciseActivity> open(Intent intent) {
        return Robolectric.buildActivity(andrei.brusentcov.eye_exercises.free.ExerciseActivity.class, intent).setup();
    }

    @Test
    public void fullSessionRunsEveryExerciseToTheFinishAndAddsItsSecondsToStats() throws Exception {
        MainActivity main = startMain().get();
        click(main, R.id.rowEvening);
        // Picks the normal vision state, which the vision selector saves at once.
        click(main, R.id.txtNormal);
        click(main, R.id.btnStartExercises);
        Intent intent = started(main, andrei.brusentcov.eye_exercises.free.ExerciseActivity.class);
        assertEquals(ExerciseType.Evening, intent.getSerializableExtra(C.EXERCISES_TYPE_KEY));

        ActivityController<andrei.brusentcov.eye_exercises.free.ExerciseActivity> controller = open(intent);
        ExerciseActivity session = controller.get();
        assertEquals(NAME, screen(session));
        // The counter shows the first of seven exercises in the evening session.
        assertEquals("1 / 7", text(session, R.id.txtExerciseInfo2));
        assertEquals(session.getString(R.string.relax_name), text(session, R.id.txtExerciseName));

        long start = SystemClock.uptimeMillis();
        Set<Integer> seen = play(controller);
        // Whole simulated seconds, truncated: 605.9 s gives 605.
        long seconds = (SystemClock.uptimeMillis() - start) / 1000;
        assertEquals(FINISH, screen(session));
        // Compared as a whole set, so a screen outside these six also fails the test.
        assertEquals(new TreeSet<>(Arrays.asList(RELAX, MAGIC_DOT, BLINKING, FAR_AWAY, MOVEMENTS, NAME)), seen);

        click(session, R.id.btnReadyToExit);
        assertTrue(session.isFinishing());
        // REQUEST_CODE is the result code MainActivity.onActivityResult requires.
        assertEquals(ExerciseActivity.REQUEST_CODE, shadowOf(session).getResultCode());
        // The full teardown runs before Stats is read back.
        controller.pause().stop().destroy();

        Calendar today = Calendar.getInstance();
        // Today's stored seconds; with 605 s played, the saved value must lie between 598 and 605,
        // allowing one truncation per exercise.
        int saved = Stats.Load(app).GetValue(new Stats.Date(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)));
        // Each of the seven exercises is counted in whole seconds, truncated.
        assertTrue(saved + " of " + seconds, saved <= seconds && saved >= seconds - 7);
    }

    @Test
    public void oneExerciseOfEachKindRunsForTheChosenTimeToTheFinish() throws Exception {
        // Each pair is a row on the main screen and the screen index its exercise opens; the same
        // number is expected as ONE_EXERCISE_ID.
        int[][] kinds = {{R.id.txtMovementsExercise, MOVEMENTS}, {R.id.txtFarAwayExercise, FAR_AWAY}, {R.id.txtMagicDotExercise, MAGIC_DOT}};
        for (int[] kind : kinds) {
            // A fresh main screen each round, so started reads this round's intent.
            MainActivity main = startMain().get();
            ((android.widget.SeekBar) main.findViewById(R.id.seekBarMinutes)).setProgress(0);
            click(main, kind[0]);
            click(main, R.id.btnStartOneExercise);
            Intent intent = started(main, andrei.brusentcov.eye_exercises.free.ExerciseActivity.class);
            assertEquals(kind[1], intent.getIntExtra(C.ONE_EXERCISE_ID, -1));
            // Progress 0 means one minute, sent as 60 seconds.
            assertEquals(60, intent.getIntExtra(C.TIME_KEY, -1));

            ActivityController<andrei.brusentcov.eye_exercises.free.ExerciseActivity> controller = open(intent);
            ExerciseActivity activity = controller.get();
            // No name screen: the exercise starts at once.
            assertEquals(kind[1], screen(activity));
            // GetDuration is compared with elapsed milliseconds; other kinds get 0 and skip the
            // timing check through the ||.
            int planned = kind[1] == MOVEMENTS ? activity.fsm.GetDuration() : 0;
            long start = SystemClock.uptimeMillis();
            // Only the exercise's own screen may appear: no name screen and no other exercise.
            assertEquals(new TreeSet<>(Arrays.asList(kind[1])), play(controller));
            // The movements fill their planned time, less the finish sign (2 s).
            long took = SystemClock.uptimeMillis() - start;
            // A 60000 ms plan passes with anything from 58000 to 60000 ms taken.
            assertTrue(took + " of " + planned, kind[1] != MOVEMENTS || (took >= planned - 2000 && took <= planned));
            assertEquals(FINISH, screen(activity));
            assertEquals(activity.getString(R.string.one_exercise_finished), text(activity, R.id.txtExerciseFinished));
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void startedWithoutTimeOrTypeTheScreenClosesAtOnce() {
        // Each intent lacks one of the two extras a full session needs.
        Intent noType = new Intent().putExtra(C.TIME_KEY, 60);
        Intent noTime = new Intent().putExtra(C.EXERCISES_TYPE_KEY, ExerciseType.Break);
        for (Intent intent : new Intent[] {noType, noTime}) {
            // create alone is enough to see the screen finish.
            ExerciseActivity activity = Robolectric.buildActivity(ExerciseActivity.class, intent).create().get();
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * Leaves the vision state as stored, starts an evening session and presses Start, ending on
     * the first exercise.
     */
    ExerciseActivity startEveningSession() throws Exception {
        MainActivity main = startMain().get();
        click(main, R.id.rowEvening);
        click(main, R.id.btnStartExercises);
        ExerciseActivity session = open(started(main, andrei.brusentcov.eye_exercises.free.ExerciseActivity.class)).get();
        click(session, R.id.btnStart);
        assertEquals(RELAX, screen(session));
        return session;
    }

    @Test
    public void pauseMenuPausesResumesSkipsAndExits() throws Exception {
        ExerciseActivity session = startEveningSession();
        // Two seconds of the relax countdown run before the menu opens.
        idle(2);
        click(session, R.id.llSkipInExercisesContainer);
        assertTrue(visible(session, R.id.txtHideSkipContainer));
        // Read while paused; five idle seconds must leave it unchanged.
        String paused = text(session, R.id.txtRelaxCountdown);
        idle(5);
        assertEquals(paused, text(session, R.id.txtRelaxCountdown));

        click(session, R.id.btnResumeExercises);
        assertTrue(!visible(session, R.id.txtHideSkipContainer) && !visible(session, R.id.llExercisesMenu));
        idle(2);
        // After resuming, two seconds take two off the count: paused at 28, it must read 26.
        assertEquals(Integer.parseInt(paused) - 2, Integer.parseInt(text(session, R.id.txtRelaxCountdown)));

        click(session, R.id.llSkipInExercisesContainer);
        click(session, R.id.btnSkipExercise);
        // Skip jumps to the next exercise's name screen, not to the exercise itself.
        assertEquals(NAME, screen(session));
        assertEquals("2 / 7", text(session, R.id.txtExerciseInfo2));
        assertEquals(session.getString(R.string.movements_name), text(session, R.id.txtExerciseName));

        // On a name screen the menu pauses nothing, so a tap beside it closes it and starts nothing.
        click(session, R.id.llSkipInExercisesContainer);
        // A tap on the ViewAnimator beside the menu.
        click(session, R.id.viewAnimator);
        idle(2);
        assertEquals(NAME, screen(session));
        assertFalse(session.isFinishing());

        click(session, R.id.btnStart);
        click(session, R.id.llSkipInExercisesContainer);
        // Exit ends on the finish screen rather than closing the activity.
        click(session, R.id.btnExitExercises);
        assertEquals(FINISH, screen(session));
    }

    @Test
    public void backMovesOnThenFinishesThenLeavesWithTheExitAction() throws Exception {
        ExerciseActivity session = startEveningSession();
        // Back during an exercise moves on to the next name screen.
        session.onBackPressed();
        assertEquals(NAME, screen(session));
        assertEquals("2 / 7", text(session, R.id.txtExerciseInfo2));

        // Back on a name screen goes straight to the finish screen.
        session.onBackPressed();
        assertEquals(FINISH, screen(session));

        session.onBackPressed();
        assertTrue(session.isFinishing());
        assertEquals(ExerciseActivity.REQUEST_CODE, shadowOf(session).getResultCode());
        int action = shadowOf(session).getResultIntent().getIntExtra(C.RETURN_ACTION, -1);
        // Either action may come back, so both are accepted.
        assertTrue(action == GeneralInfo.ACTION_RATE || action == GeneralInfo.ACTION_BACK);
    }

    @Test
    public void finishScreenReturnsTheActionItsButtonOffers() throws Exception {
        ExerciseActivity session = startEveningSession();
        // Finish is called directly to reach the finish screen without playing.
        session.Finish();
        // The offered label is read first because the button's action varies; the table maps each
        // known label to the action it must return.
        String offered = text(session, R.id.btnAdditionalAdviseAction);
        click(session, R.id.btnAdditionalAdviseAction);
        int action = shadowOf(session).getResultIntent().getIntExtra(C.RETURN_ACTION, -1);
        int[][] labels = {{R.string.create_reminder_button, GeneralInfo.ACTION_REMINDER}, {R.string.social_button, GeneralInfo.ACTION_SOCIAL},
                {R.string.create_alarm_button, GeneralInfo.ACTION_ALARM}, {R.string.eye_exam_button, GeneralInfo.ACTION_EYE_EXAM}};
        // If the label matches none, -1 stays expected, so the click must then return no action.
        int expected = -1;
        for (int[] label : labels) {
            if (session.getString(label[0]).equals(offered)) expected = label[1];
        }
        assertEquals(expected, action);

        // A fresh session is started for the remove-ads button.
        session = startEveningSession();
        session.Finish();
        click(session, R.id.btnRemoveAds);
        // The button opens the store page of C.PRO_VERSION_ID through a market link, returns
        // ACTION_NO_ADS and closes the screen.
        assertEquals("market://details?id=" + C.PRO_VERSION_ID, shadowOf(session).getNextStartedActivity().getDataString());
        assertEquals(GeneralInfo.ACTION_NO_ADS, shadowOf(session).getResultIntent().getIntExtra(C.RETURN_ACTION, -1));
        assertTrue(session.isFinishing());
    }
}
