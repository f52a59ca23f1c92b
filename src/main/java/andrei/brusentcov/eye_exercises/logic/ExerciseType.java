package andrei.brusentcov.eye_exercises.logic;

/**
 * The kind of full session, which decides its exercises and their shares of the time.
 */
public enum ExerciseType {
    Morning, MidDay, Evening, Break
}
