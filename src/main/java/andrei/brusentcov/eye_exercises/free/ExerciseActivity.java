/*
 * Exercise screen that adds a footer ad banner to the shared exercise activity and sets
 * grow-and-fade animations on its ViewAnimator.
 */
package andrei.brusentcov.eye_exercises.free;

import andrei.brusentcov.smartads.SmartBannerExtension;

import android.os.Bundle;
import android.widget.ViewAnimator;

public class ExerciseActivity extends andrei.brusentcov.eye_exercises.ExerciseActivity {


    //region --- Constructor ---

    public ExerciseActivity() {
        super();

        // Added in the constructor so the extension is registered before any lifecycle callback,
        // including onCreate, runs.
        AddExtension(new SmartBannerExtension(this, R.string.ad_exercise_footer_banner, R.id.flAdContainer));
    }

    //endregion

    //region --- Events ---

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looked up after super.onCreate, which is where the layout holding R.id.viewAnimator must
        // be set.
        ViewAnimator viewAnimator = (ViewAnimator)findViewById(R.id.viewAnimator);
        viewAnimator.setInAnimation(this, R.anim.abc_grow_fade_in_from_bottom);
        viewAnimator.setOutAnimation(this, R.anim.abc_shrink_fade_out_from_bottom);
    }

    //endregion
}
