/*
 * Lets Extension objects share the host's lifetime through the extensions list, which AddExtension
 * fills. onCreate runs its loop only once, so an extension that must see the create event has to
 * be added before then, for example from a subclass constructor.
 */
package andrei.brusentcov;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Hands each lifecycle event on to the extensions added to it, after its own super call.
 */
public class ExtendableActivity extends AppCompatActivity {

    /**
     * Kept in the order added and not checked for duplicates, so an extension added twice receives
     * each event twice.
     */
    final ArrayList<Extension> extensions = new ArrayList<>();

    /**
     * Adding from inside one of the forwarding loops below would make the for-each iterator throw
     * ConcurrentModificationException.
     */
    public void AddExtension(Extension extension) {
        extensions.add(extension);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Extension extension : extensions) extension.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (Extension extension : extensions) extension.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (Extension extension : extensions) extension.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (Extension extension : extensions) extension.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (Extension extension : extensions) extension.onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (Extension extension : extensions) extension.onConfigurationChanged(newConfig);
    }
}
