/*
 * Robolectric tests of the free flavour's adverts: the house banner on the main and exercise
 * screens, and the interstitial shown after heavy use. assertHouseBannerOpensItsStoreLink works
 * out the expected store id from the app name shown in the banner, so the same check passes for
 * either banner. The tests switch adverts on or off by changing the stored TimesUsed, the network
 * state and the installed packages. The main screen comes from the harness and is cast to the free
 * MainActivity.
 */
package andrei.brusentcov.eye_exercises.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import andrei.brusentcov.eye_exercises.AppHarness;
import andrei.brusentcov.eye_exercises.logic.C;
import andrei.brusentcov.eye_exercises.logic.GeneralInfo;
import andrei.brusentcov.smartads.SmartinterstitialActivity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AdsTest extends AppHarness {

    /**
     * The house banner in the container: its app's store link opens on a tap.
     */
    static void assertHouseBannerOpensItsStoreLink(android.app.Activity activity, int containerId) {
        // The container must hold exactly one banner.
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        assertEquals(1, container.getChildCount());
        String name = ((TextView) container.findViewById(R.id.txtAdAppName)).getText().toString();
        // A banner naming the eye-exam app must link to C.EYE_EXAM_ID; any other must link to
        // C.PRO_VERSION_ID.
        String id = name.equals(activity.getString(R.string.ad_app_name_eye_exam)) ? C.EYE_EXAM_ID : C.PRO_VERSION_ID;
        container.getChildAt(0).performClick();
        assertEquals("market://details?id=" + id, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void mainAndExerciseScreensShowAHouseBannerThatOpensItsStoreLink() throws Exception {
        MainActivity main = (MainActivity) startMain().get();
        assertHouseBannerOpensItsStoreLink(main, R.id.flAdContainerMain);

        main.findViewById(R.id.btnStartExercises).performClick();
        // The exercise screen reached from the start button has its own banner in flAdContainer.
        assertHouseBannerOpensItsStoreLink(follow(main, ExerciseActivity.class).get(), R.id.flAdContainer);
    }

    @Test
    public void withoutANetworkTheHouseBannerShowsAtOnce() throws Exception {
        // The screen is only created and started, not resumed.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> online = Robolectric.buildActivity(MainActivity.class, launch).create().start();
        // Online, the banner waits for the consent answer.
        assertEquals(0, ((ViewGroup) online.get().findViewById(R.id.flAdContainerMain)).getChildCount());

        // A null active network makes the device offline for the second screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<MainActivity> offline = Robolectric.buildActivity(MainActivity.class, launch).create().start();
        // Offline, the banner is already added by the end of start.
        assertEquals(1, ((ViewGroup) offline.get().findViewById(R.id.flAdContainerMain)).getChildCount());
    }

    @Test
    public void interstitialShowsTheProAdAndClosingItComesBackToTheMainScreen() throws Exception {
        ActivityController<? extends andrei.brusentcov.eye_exercises.MainActivity> controller = startMain();
        MainActivity main = (MainActivity) controller.get();
        GeneralInfo info = GeneralInfo.Load(app);
        // TimesUsed is raised to 100 and saved before the next start.
        info.TimesUsed = 100;
        info.Save(main);

        // A later start shows it at once.
        assertEquals(SmartinterstitialActivity.class.getName(),
                shadowOf(startMain().get()).getNextStartedActivity().getComponent().getClassName());

        // So does the way back from a session.
        main.findViewById(R.id.btnStartExercises).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(request, andrei.brusentcov.eye_exercises.ExerciseActivity.REQUEST_CODE,
                new Intent().putExtra(C.RETURN_ACTION, GeneralInfo.ACTION_BACK));
        // Returning from a session with ACTION_BACK marks the interstitial as showing.
        assertTrue(main.smartInterstitialExtension.isShowing);
        // The main screen is paused and stopped, as when the advert covers it.
        controller.pause().stop();
        SmartinterstitialActivity ad = follow(main, SmartinterstitialActivity.class).get();
        // The interstitial shows the pro version.
        assertEquals(ad.getString(R.string.ad_app_name_pro_version), ((TextView) ad.findViewById(R.id.txtAdAppName)).getText().toString());
        ad.findViewById(R.id.rlInterstitialAdvert).performClick();
        assertEquals("market://details?id=" + C.PRO_VERSION_ID, shadowOf(ad).getNextStartedActivity().getDataString());

        // Closing finishes the advert; once the main screen is back, isShowing is false.
        ad.findViewById(R.id.btnCloseAd).performClick();
        assertTrue(ad.isFinishing());
        controller.restart().resume();
        assertFalse(main.smartInterstitialExtension.isShowing);
    }

    @Test
    public void withTheProAppInstalledTheMainScreenAddsNoAd() throws Exception {
        // A package named C.PRO_VERSION_ID is installed in the shadow package manager.
        PackageInfo pro = new PackageInfo();
        pro.packageName = C.PRO_VERSION_ID;
        shadowOf(app.getPackageManager()).installPackage(pro);

        MainActivity main = (MainActivity) startMain().get();
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.flAdContainerMain)).getChildCount());
        GeneralInfo info = GeneralInfo.Load(app);
        info.TimesUsed = 100;
        info.Save(main);
        main.findViewById(R.id.btnStartExercises).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(request, andrei.brusentcov.eye_exercises.ExerciseActivity.REQUEST_CODE,
                new Intent().putExtra(C.RETURN_ACTION, GeneralInfo.ACTION_BACK));
        // With the pro app present, heavy use and a session return start nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
