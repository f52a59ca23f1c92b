/*
 * Application class that makes BaseApp's getters return this package's ExerciseActivity and
 * MainActivity, which add ad extensions.
 */
package andrei.brusentcov.eye_exercises.free;

import andrei.brusentcov.eye_exercises.BaseApp;

import android.content.Context;

public class App extends BaseApp {

    public static App get(Context context) {
        // The cast only succeeds when this App is the registered Application class.
        return (App) context.getApplicationContext();
    }

    @Override
    public Class<?> GetExerciseActivity() {
        return ExerciseActivity.class;
    }

    @Override
    public Class<?> GetMainActivity() {
        return MainActivity.class;
    }
}
