/*
 * Robolectric tests that drive the main screen by taps and returned session results, then check
 * what it stores and which activities it starts. Each test starts the main screen through the
 * harness, taps views with the click helper shared from ExerciseActivityTest, and reads back
 * GeneralInfo or Stats from storage, or the intents recorded by the shadow activity. returnAction
 * stands in for a finished session by handing the main screen a result that carries a return
 * action. Stored values such as TimesUsed build up across the taps in one test, so the order of
 * steps within a test matters.
 */
package andrei.brusentcov.eye_exercises;

import static andrei.brusentcov.eye_exercises.ExerciseActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import andrei.brusentcov.eye_exercises.logic.C;
import andrei.brusentcov.eye_exercises.logic.Exercise;
import andrei.brusentcov.eye_exercises.logic.ExerciseType;
import andrei.brusentcov.eye_exercises.logic.GeneralInfo;
import andrei.brusentcov.eye_exercises.logic.statistics.Stats;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.DataSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Calendar;

public class MainActivityTest extends AppHarness {

    @Test
    public void launcherOpensTheMainScreenUnderTheAppClass() throws Exception {
        // The controller is kept, not just the activity, so the test can pause the screen later.
        ActivityController<? extends MainActivity> controller = startMain();
        MainActivity main = controller.get();
        // Both the application and the launched screen must be the free flavour's subclasses.
        assertEquals(andrei.brusentcov.eye_exercises.free.App.class, app.getClass());
        assertEquals(andrei.brusentcov.eye_exercises.free.MainActivity.class, main.getClass());
        assertTrue(MainActivity.IsActive);
        // The default session time shows as five minutes.
        assertEquals("5 min", ((TextView) main.findViewById(R.id.txtMinutes)).getText().toString());

        // IsActive is a static flag: it is true once the screen is up and false once it is paused.
        controller.pause();
        assertFalse(MainActivity.IsActive);
    }

    @Test
    public void visionStateTapIsSavedAndShapesTheSession() throws Exception {
        // Each case holds the view tapped, the vision state it must store, and the exercise that
        // state puts fourth in a morning session.
        Object[][] cases = {
                {R.id.txtMyopia, GeneralInfo.STATE_MYOPIA, Exercise.FarAway},
                {R.id.txtHyperopia, GeneralInfo.STATE_HYPEROPIA, Exercise.MagicDot},
        };
        for (Object[] c : cases) {
            MainActivity main = startMain().get();
            click(main, (Integer) c[0]);
            assertEquals(c[1], GeneralInfo.Load(app).VisionState);

            click(main, R.id.rowMorning);
            click(main, R.id.btnStartExercises);
            ExerciseActivity session = follow(main, andrei.brusentcov.eye_exercises.free.ExerciseActivity.class).get();
            // Fast blinking comes first, last and between the others; only the fourth slot changes
            // with the vision state.
            assertEquals(Arrays.asList(Exercise.BlinkingFast, Exercise.Movements, Exercise.BlinkingFast, c[2], Exercise.BlinkingFast),
                    session.exercises);
        }
    }

    @Test
    public void eachSessionTypeStartsWithTheChosenTime() throws Exception {
        MainActivity main = startMain().get();
        ((SeekBar) main.findViewById(R.id.seekBarMinutes)).setProgress(9);
        // The label is the progress plus one, so progress 9 reads "10 min" and is sent as 600
        // seconds.
        assertEquals("10 min", ((TextView) main.findViewById(R.id.txtMinutes)).getText().toString());
        // Each row id is paired with the ExerciseType the start intent must carry.
        Object[][] rows = {{R.id.rowMorning, ExerciseType.Morning}, {R.id.rowDay, ExerciseType.MidDay},
                {R.id.rowEvening, ExerciseType.Evening}, {R.id.rowBrake, ExerciseType.Break}};
        for (Object[] row : rows) {
            click(main, (Integer) row[0]);
            click(main, R.id.btnStartExercises);
            // Reading the next started activity uses up that record, so each round sees only its
            // own start.
            Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(andrei.brusentcov.eye_exercises.free.ExerciseActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(row[1], intent.getSerializableExtra(C.EXERCISES_TYPE_KEY));
            assertEquals(600, intent.getIntExtra(C.TIME_KEY, -1));
        }
        // Each of the four starts adds one to TimesUsed.
        assertEquals(rows.length, GeneralInfo.Load(app).TimesUsed);
    }

    @Test
    public void eachReturnedActionLeadsWhereItShould() throws Exception {
        MainActivity main = startMain().get();
        click(main, R.id.btnStartExercises);
        // One session request is reused for every action returned below.
        Intent request = started(main, andrei.brusentcov.eye_exercises.free.ExerciseActivity.class);

        returnAction(main, request, GeneralInfo.ACTION_REMINDER);
        started(main, NewReminderActivity.class);
        returnAction(main, request, GeneralInfo.ACTION_ALARM);
        started(main, NewAlarmActivity.class);

        // Rating opens the store page of the free app and records WasRated.
        returnAction(main, request, GeneralInfo.ACTION_RATE);
        assertEquals("market://details?id=andrei.brusentcov.eye_exercises.free", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(GeneralInfo.Load(app).WasRated);

        // Sharing wraps an ACTION_SEND, whose text ends with the store link, in a chooser, and
        // records SocialWasClicked.
        returnAction(main, request, GeneralInfo.ACTION_SOCIAL);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=andrei.brusentcov.eye_exercises.free"));
        assertTrue(GeneralInfo.Load(app).SocialWasClicked);

        returnAction(main, request, GeneralInfo.ACTION_EYE_EXAM);
        assertEquals("market://details?id=" + C.EYE_EXAM_ID, shadowOf(main).getNextStartedActivity().getDataString());

        // Used only once so far: no interstitial on the way back.
        returnAction(main, request, GeneralInfo.ACTION_BACK);
        returnAction(main, request, GeneralInfo.ACTION_NO_ADS);
        // Neither the back action nor the no-ads action started anything.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Delivers, for the given request, an Intent whose RETURN_ACTION extra holds the action; the
     * code passed is ExerciseActivity.REQUEST_CODE.
     */
    static void returnAction(MainActivity main, Intent request, int action) {
        shadowOf(main).receiveResult(request, ExerciseActivity.REQUEST_CODE, new Intent().putExtra(C.RETURN_ACTION, action));
    }

    @Test
    public void chartHoldsTheSecondsOfASessionAtTodaysBar() throws Exception {
        ActivityController<? extends MainActivity> mainController = startMain();
        MainActivity main = mainController.get();
        ((SeekBar) main.findViewById(R.id.seekBarMinutes)).setProgress(0);
        click(main, R.id.txtMagicDotExercise);
        click(main, R.id.btnStartOneExercise);
        // The main screen is paused and stopped, as when the session covers it.
        mainController.pause().stop();

        Intent request = started(main, andrei.brusentcov.eye_exercises.free.ExerciseActivity.class);
        // The session is built from the very request intent, so it gets the same extras the main
        // screen sent.
        ActivityController<andrei.brusentcov.eye_exercises.free.ExerciseActivity> session =
                Robolectric.buildActivity(andrei.brusentcov.eye_exercises.free.ExerciseActivity.class, request).setup();
        ExerciseActivityTest.play(session);
        click(session.get(), R.id.btnReadyToExit);
        // As Android orders the return: the main screen is back before the session stops.
        session.pause();
        mainController.restart();
        // The main screen receives the session's own result code and result intent.
        shadowOf(main).receiveResult(request, shadowOf(session.get()).getResultCode(), shadowOf(session.get()).getResultIntent());
        mainController.resume();

        Calendar today = Calendar.getInstance();
        // Stats.Date takes Calendar.MONTH unchanged, counted from zero, while the chart label adds
        // one: on 5 March the key is month 2 and the label "3/5".
        int seconds = Stats.Load(app).GetValue(new Stats.Date(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)));
        assertTrue(seconds >= 60);
        BarData data = ((BarChart) main.findViewById(R.id.chartStats)).getData();
        int index = data.getXVals().indexOf((today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH));
        assertEquals(seconds, data.getDataSetByIndex(0).getEntryForXIndex(index, DataSet.Rounding.CLOSEST).getVal(), 0);
        // The bar to the left of today's holds 0.
        assertEquals(0, data.getDataSetByIndex(0).getEntryForXIndex(index - 1, DataSet.Rounding.CLOSEST).getVal(), 0);
        // The session is taken through the rest of its lifecycle.
        session.stop().destroy();
    }
}
