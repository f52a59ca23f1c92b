package andrei.brusentcov;

import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A part of an ExtendableActivity that follows its host's lifecycle. Each method does nothing
 * unless overridden.
 */
public class Extension {

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onRestart() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
