/*
 * Main screen that adds an interstitial and a footer banner ad to the shared main activity, but
 * only when the pro version's package is not found on the device.
 */
package andrei.brusentcov.eye_exercises.free;

import andrei.brusentcov.eye_exercises.logic.C;
import andrei.brusentcov.eye_exercises.logic.Helper;
import andrei.brusentcov.smartads.SmartBannerExtension;
import andrei.brusentcov.smartads.SmartInterstitialExtension;

import android.os.Bundle;

public class MainActivity extends andrei.brusentcov.eye_exercises.MainActivity {

    boolean isProversionInstalled;
    SmartInterstitialExtension smartInterstitialExtension;

    //region --- Events ---

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Checked and the extensions added before super.onCreate runs, so the parent's onCreate
        // already has them registered.
        isProversionInstalled = Helper.IsAppInstalled(C.PRO_VERSION_ID, this);
        if (!isProversionInstalled) {
            smartInterstitialExtension = new SmartInterstitialExtension(this, R.string.ad_interstitial);
            AddExtension(smartInterstitialExtension);
            AddExtension(new SmartBannerExtension(this, R.string.ad_menu_footer_banner, R.id.flAdContainerMain));
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void ShowInterstitial() {
        // smartInterstitialExtension is only created when the pro version is missing, so this
        // return also keeps the call from reaching a null field.
        if (isProversionInstalled) return;
        smartInterstitialExtension.Show();
    }
    //endregion

}
