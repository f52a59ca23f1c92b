/*
 * Checks SmartBannerExtension's timers on a MainActivity that Robolectric builds with no active
 * network. After a pause and a resume, the banner's handler must again hold its age-check message.
 * After the screen turns to landscape, exactly one house ad must be added to the banner's
 * container in the idle period that follows.
 */
package andrei.brusentcov.smartads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import andrei.brusentcov.eye_exercises.AppHarness;
import andrei.brusentcov.eye_exercises.MainActivity;
import andrei.brusentcov.eye_exercises.free.R;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The banner's own timers: the check of a banner's age, and the house ad's retry.
 */
public class SmartBannerExtensionTest extends AppHarness {

    @Test
    public void afterAPauseTheAgeIsCheckedAgainAndOfflineTheRetryComesOnceAMinuteHoweverTheScreenTurns() {
        // A null active network makes the device count as offline for the whole test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        SmartBannerExtension banner = new SmartBannerExtension(host, R.string.ad_menu_footer_banner, R.id.flAdContainerMain);
        banner.onCreate(null);
        banner.onStart();
        banner.onResume();
        banner.onPause();
        banner.onResume();
        // The message with what 0 and TOKEN_FREQ as its object is the age check, and the second
        // onResume must have posted it again.
        assertTrue(banner.handler.hasMessages(0, SmartBannerExtension.TOKEN_FREQ));

        idle(10);
        Configuration turned = new Configuration(host.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The new configuration goes straight to the extension, and the activity is not recreated,
        // so the same container stays in place.
        banner.onConfigurationChanged(turned);
        final int[] houseAds = {0};
        ((ViewGroup) host.findViewById(R.id.flAdContainerMain)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                houseAds[0]++;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        idle(61);
        // One addition in idle(61), and not two, shows the retry kept its pace across the turn
        // instead of being scheduled twice.
        assertEquals(1, houseAds[0]);
    }
}
