package andrei.brusentcov.eye_exercises;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import andrei.brusentcov.eye_exercises.logic.C;
import andrei.brusentcov.eye_exercises.logic.Exercise;
import andrei.brusentcov.eye_exercises.logic.ExerciseType;
import andrei.brusentcov.eye_exercises.logic.MovementsFSM;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules a session rests on: how the time is shared, the far-away rounds, the movement steps.
 */
public class SessionRulesTest extends AppHarness {

    static ExerciseActivity open(Intent intent) {
        return Robolectric.buildActivity(ExerciseActivity.class, intent).setup().get();
    }

    @Test
    public void sessionTimeIsSharedAndWhatMovementsCannotFillGoesToTheOthers() {
        ExerciseActivity session = open(new Intent().putExtra(C.TIME_KEY, 300).putExtra(C.EXERCISES_TYPE_KEY, ExerciseType.Morning));

        assertEquals(Arrays.asList(Exercise.BlinkingFast, Exercise.Movements, Exercise.BlinkingFast,
                Exercise.FarAway, Exercise.BlinkingFast, Exercise.MagicDot), session.exercises);
        // 300 s less three fast blinkings of 7 s leaves 279; movements get 45% of it, 125 s, of
        // which their steps fill 121; the 4 s left over go to far away and the magic dot.
        assertEquals(121000, session.fsm.GetDuration());
        assertArrayEquals(new int[] {20, 20, 20, 20}, session.farAwayTime);
        assertEquals(57, session.magicDotTime);
    }

    @Test
    public void farAwayTimeIsSplitIntoRounds() {
        int[][] cases = {
                {119, 20, 20, 20, 20, 20}, // from 60 s: rounds of 20, the rest dropped
                {50, 20, 15, 15},          // 40 to 59 s: three rounds of 10, then 5 s more each in turn
                {25, 10, 10},              // below 40 s: a round of 10 for each full ten seconds
                {5, 10},                   // never fewer than one round
        };
        for (int[] c : cases) {
            ExerciseActivity activity = open(new Intent().putExtra(C.TIME_KEY, c[0]).putExtra(C.ONE_EXERCISE_ID, ExerciseActivity.FAR_AWAY));
            assertArrayEquals("for " + c[0] + " s", Arrays.copyOfRange(c, 1, c.length), activity.farAwayTime);
        }
    }

    @Test
    public void movementsGoThroughEachPairOfDirectionsAndFitTheirDuration() {
        ExerciseActivity activity = open(new Intent().putExtra(C.TIME_KEY, 60).putExtra(C.ONE_EXERCISE_ID, ExerciseActivity.MOVEMENTS));

        // 60 s holds three rounds of 16 s beside 9 s of messages; too short a time still gets one.
        assertEquals(57000, new MovementsFSM(60, activity).GetDuration());
        assertEquals(25000, new MovementsFSM(10, activity).GetDuration());

        MovementsFSM fsm = new MovementsFSM(10, activity);
        List<Integer> steps = new ArrayList<>();
        while (!fsm.IsFinished()) steps.add(fsm.Next().StringID);
        int[] round = {R.string.center, R.string.blink};
        List<Integer> expected = new ArrayList<>(Arrays.asList(R.string.hold_the_device_at_a_distance_of_reading, R.string.starting));
        int[][] pairs = {{R.string.left, R.string.right}, {R.string.top, R.string.bottom},
                {R.string.left_top, R.string.right_bottom}, {R.string.right_top, R.string.left_bottom}};
        int[] names = {R.string.top_to_bottom, R.string.diagonal, R.string.diagonal, R.string.finish};
        for (int i = 0; i < pairs.length; i++) {
            for (int direction : pairs[i]) {
                expected.add(direction);
                expected.add(round[0]);
                expected.add(round[1]);
            }
            expected.add(names[i]);
        }
        assertEquals(expected, steps);
        assertTrue(fsm.IsFinished());
        assertEquals(R.string.finish, fsm.Next().StringID);
    }
}
