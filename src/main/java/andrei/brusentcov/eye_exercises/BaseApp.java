/*
 * Application subclass that tells shared code which activity classes to open; subclasses override
 * both getters to point at their own activities.
 */
package andrei.brusentcov.eye_exercises;

import android.app.Application;
import android.content.Context;

public class BaseApp extends Application {

    public static BaseApp get(Context context) {
        // Works only when the app's Application object is a BaseApp, otherwise the cast throws.
        return (BaseApp)context.getApplicationContext();
    }

    public Class<?> GetExerciseActivity() {
        return ExerciseActivity.class;
    }

    public Class<?> GetMainActivity() {
        return MainActivity.class;
    }
}
