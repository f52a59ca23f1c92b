/*
 * Full-screen house-ad screen used when no AdMob interstitial is ready. It shows the pro-version
 * advert, and tapping the advert opens that app through the store links. The close button goes
 * through onBackPressed, which finishes the activity, so the host's onRestart can report
 * completion.
 */
package andrei.brusentcov.smartads;

import andrei.brusentcov.eye_exercises.free.R;
import andrei.brusentcov.eye_exercises.logic.Helper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

public class SmartinterstitialActivity extends Activity {

	HouseAdData data;
	ConnectivityManager cm;
	final Random rnd = new Random();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		Helper.DisallowLanscapeForPhones(this);
		setContentView(R.layout.activity_smart_interstitial);

		findViewById(R.id.btnCloseAd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});
		// InitAd runs after setContentView because it looks up views in that layout.
		InitAd();

	}

	void InitAd() {
		// This always uses the index-1 entry, so only the pro-version advert appears on this
		// screen.
		data = HouseAdData.GetBuyProAdvert();
		ImageView adIcon = (ImageView) findViewById(R.id.imgAdBanner);
		TextView tvAdName = (TextView) findViewById(R.id.txtAdAppName);
		TextView tvAdDescription = (TextView) findViewById(R.id.txtAdAppDscription);

		adIcon.setImageResource(data.Icon);
		tvAdName.setText(data.AppName);
		tvAdDescription.setText(data.AppDescription);

		findViewById(R.id.rlInterstitialAdvert).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				boolean isInternetConnectionAvailable = CheckInternetConnection();
				// The advert's AppID resource resolves to the store app id and opens through the
				// first link that works.
				AdHelpers.ProcessOfflineBannerClick(data, isInternetConnectionAvailable, SmartinterstitialActivity.this);

			}
		});
	}

	public boolean CheckInternetConnection() {
		try {
			// A missing network or any exception reports offline, the same as in the banner check
			// but without logging.
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo == null)
				return false;
			else
				return netInfo.isConnected();
		} catch (Throwable e1) {
			return false;

		}
	}

}
