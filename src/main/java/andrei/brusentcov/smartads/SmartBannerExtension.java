/*
 * Manages one banner slot in a host activity, switching between an AdMob smart banner and a local
 * house-ad banner. The lifecycle drives it: onCreate requests consent info, onStart sizes the
 * container and calls ShowAds, onPause drops all pending handler work, and onResume re-arms it.
 * ShowAds loads AdMob when the device is online and consent is known. A failed load, a load
 * timeout, unknown EEA consent or no network each show the house ad instead, which schedules a
 * retry 60 s later. A repeating check reloads an AdMob ad that has been shown too long.
 */
package andrei.brusentcov.smartads;

import andrei.brusentcov.Extension;
import andrei.brusentcov.TimeSpan;
import andrei.brusentcov.eye_exercises.free.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Random;

public class SmartBannerExtension extends Extension {

	public SmartBannerExtension(Activity host, int id, int containerId) {
		Host = host;
		AdUnitResId = id;
		AdContainerId = containerId;
	}

	public final Activity Host;
	final int AdUnitResId;
	final int AdContainerId;
	final static int ADMOB_REQUEST_TIMEOUT_IN_SECONDS = 10;
	final static int MILLISECONDS_IN_SECOND = 1000;
	final static int OFFLINE_AD_SHOW_TIME_IN_SECONDS = 60;
	final static int ADMOB_EXPECTED_REFRESH_TIME_IN_SECONDS = 60;

	/**
	 * The reload threshold is twice the expected refresh time: 60 * 2 = 120 s.
	 */
	final static int ADMOB_REFRESH_TIMEOUT_IN_SECONDS = ADMOB_EXPECTED_REFRESH_TIME_IN_SECONDS * 2;
	/**
	 * The two tokens let the frequency check and the offline retry be cancelled separately with
	 * removeCallbacksAndMessages.
	 */
	final static String TOKEN_FREQ = "FREQ";
	final static String TOKEN_RETRY = "RETRY";
	final Random rnd = new Random();
	ViewGroup adContainer;
	int adHeightLandscape, adHeightPortrait;

	Handler handler = new Handler();
	AdView adView = null;
	/**
	 * This span is started in onAdLoaded and ended at each frequency check, whose getSeconds is
	 * compared with ADMOB_REFRESH_TIMEOUT_IN_SECONDS.
	 */
	TimeSpan adMobadvertShowTimeSpan = new TimeSpan();
	ConnectivityManager cm;

	/**
	 * This flag is set only when a consent update returns a usable status, and ShowAdmobAd returns
	 * early while it is false.
	 */
	boolean isConsentInformationUpdated = false;
	ConsentStatus userConsentStatus = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		cm = (ConnectivityManager) Host.getSystemService(Context.CONNECTIVITY_SERVICE);

		UpdateConsent();
		CheckAdmobAdFrequencyToPreventUnknownErrors();
	}

	@Override
	public void onPause() {
		// A null token removes every pending runnable: the FREQ chain, the RETRY, and the
		// untokened load-timeout checks.
		handler.removeCallbacksAndMessages(null);
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {

		// onPause removed the frequency check with everything else on the handler.
		CheckAdmobAdFrequencyToPreventUnknownErrors();
		if (adView != null) {
			adView.resume();
		} else {
			ShowAds();
		}

		super.onResume();

	}

	void CheckAdmobAdFrequencyToPreventUnknownErrors() {
		// reload the ad if it has been shown too long, then check again later
		handler.removeCallbacksAndMessages(TOKEN_FREQ);
		long now = SystemClock.uptimeMillis();
		adMobadvertShowTimeSpan.End(now);

		// The comparison is strict: an age of 121 s triggers ShowAds, while 120 s waits for the
		// next check 60 s later.
		if (adMobadvertShowTimeSpan.getSeconds() > ADMOB_REFRESH_TIMEOUT_IN_SECONDS) {
			ShowAds();
		}

		handler.postAtTime(new Runnable() {

			@Override
			public void run() {
				CheckAdmobAdFrequencyToPreventUnknownErrors();
			}
		}, TOKEN_FREQ, now + ADMOB_EXPECTED_REFRESH_TIME_IN_SECONDS * MILLISECONDS_IN_SECOND);
	}

	@Override
	public void onStart() {
		super.onStart();

		adContainer = (ViewGroup) Host.findViewById(AdContainerId);
		Resources r = Host.getResources();
		adHeightLandscape = r.getDimensionPixelSize(R.dimen.ad_height_land);
		adHeightPortrait = r.getDimensionPixelSize(R.dimen.ad_height_port);
		// The landscape height is set first, then onConfigurationChanged replaces it with the
		// height for the current orientation.
		adContainer.setMinimumHeight(adHeightLandscape);

		Configuration cfg = r.getConfiguration();
		onConfigurationChanged(cfg);

		if (adView == null) {
			ShowAds();
		}
	}

	/**
	 * -1 means no orientation has been recorded yet, so the first configuration call never counts
	 * as a change.
	 */
	int prevOrientation = -1;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// This is computed before the null check, but prevOrientation is only updated once the
		// container exists.
		boolean isOrientationChanged = prevOrientation != -1 && prevOrientation != newConfig.orientation;
		if (adContainer == null)
			return;

		boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

		if (isLandscape)
			adContainer.setMinimumHeight(adHeightLandscape);
		else {
			adContainer.setMinimumHeight(adHeightPortrait);
		}
		prevOrientation = newConfig.orientation;

		// Only a real orientation change reloads the ad; the first call from onStart does not.
		if (isOrientationChanged) {

			ShowAds();
		}

	}

	boolean isOffline = false;

	private void ShowAds() {
		try {
			boolean isInternetConnectionAvailable = CheckInternetConnection();
			if (isInternetConnectionAvailable) {
				// When the device comes back online without consent info, consent is requested
				// again instead of loading an ad. The consent callback then calls ShowAds itself.
				if (isOffline && isConsentInformationUpdated == false) {
					UpdateConsent();
					isOffline = false;
				} else {
					isOffline = false;
					ShowAdmobAd();
				}

			} else {
				isOffline = true;
				ShowOfflineAd();
			}

		} catch (Throwable e) {
		}
	}

	@SuppressWarnings("deprecation")
	private void ShowAdmobAd() {		
		if (adContainer == null)
			return;

		if (isConsentInformationUpdated == false)
			return;

		ConsentInformation con = ConsentInformation.getInstance(Host);
		boolean isInEuOrUnknown = con.isRequestLocationInEeaOrUnknown();

		// For an EEA or unknown location with consent still UNKNOWN, the house ad is shown and no
		// AdMob request is made.
		if (isInEuOrUnknown && userConsentStatus == ConsentStatus.UNKNOWN) {
			ShowOfflineAd();
			return;
		}

		// The previous AdView is destroyed before the new one is added, so the container holds at
		// most one.
		ClearAdContainer();
		Resources r = Host.getResources();

		adView = new AdView(Host);
		adContainer.addView(adView);

		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(r.getString(AdUnitResId));

		AdRequest adRequest = AdHelpers.BuildAdRequest(isInEuOrUnknown, userConsentStatus);
		adView.setAdListener(adListener);
		adView.loadAd(adRequest);

		// This timeout has no token, so only onPause's null-token removal cancels it.
		adTimeoutCheck(ADMOB_REQUEST_TIMEOUT_IN_SECONDS);

	}

	AdListener adListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			// This starts the age clock that the frequency check reads.
			adMobadvertShowTimeSpan.Start(SystemClock.uptimeMillis());
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {

			// On a failed load the house ad replaces the banner, and its retry tries AdMob again
			// after 60 s.
			ShowOfflineAd();
		}

		@Override
		public void onAdLeftApplication() {
			super.onAdLeftApplication();
		}
	};

	void adTimeoutCheck(int seconds) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// An ad still loading after 10 s is treated as a failure; an ad that has loaded or
				// been cleared is left alone.
				if (adView != null && adView.isLoading()) {
					ShowOfflineAd();
				}
			}
		}, seconds * MILLISECONDS_IN_SECOND);

	}

	@SuppressLint("InflateParams")
	private void ShowOfflineAd() {

		ClearAdContainer();

		LayoutInflater inflater = Host.getLayoutInflater();
		// The view is inflated with a null root, so the root layout params from the XML are not
		// applied.
		View result = inflater.inflate(R.layout.offline_banner, null);
		adContainer.addView(result);
		InitAd(result);
		// Each house ad schedules a retry of ShowAds 60 s later, in place of any pending one.
		CheckForAdmobAds(OFFLINE_AD_SHOW_TIME_IN_SECONDS);

	}

	private void CheckForAdmobAds(int seconds) {
		// Any pending retry is replaced, so repeated house-ad shows keep only one retry scheduled.
		handler.removeCallbacksAndMessages(TOKEN_RETRY);
		handler.postAtTime(new Runnable() {

			@Override
			public void run() {
				ShowAds();
			}
		}, TOKEN_RETRY, SystemClock.uptimeMillis() + MILLISECONDS_IN_SECOND * seconds);
	}

	public void ClearAdContainer() {
		// remove old views
		adContainer.removeAllViews();

		// The AdView is paused, destroyed and dropped, so once this succeeds a null adView means
		// no AdMob ad is active. Exceptions from the SDK during teardown are swallowed.
		if (adView != null) {

			try {
				adView.pause();
				adView.destroy();
				adView.setVisibility(View.GONE);
				adView = null;
			} catch (Throwable e) {
				// ignore
			}

		}
	}

	void InitAd(View container) {
		// A new random house ad is picked on each call, and its click listener keeps that same
		// advert.
		final HouseAdData data = HouseAdData.GetRandomAdvert(rnd);
		ImageView adIcon = (ImageView) container.findViewById(R.id.imgAdBanner);
		TextView tvAdName = (TextView) container.findViewById(R.id.txtAdAppName);
		TextView tvAdDescription = (TextView) container.findViewById(R.id.txtAdAppDscription);

		adIcon.setImageResource(data.Icon);
		tvAdName.setText(data.AppName);
		tvAdDescription.setText(data.AppDescription);

		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				boolean isInternetConnectionAvailable = CheckInternetConnection();
				AdHelpers.ProcessOfflineBannerClick(data, isInternetConnectionAvailable, Host);

			}
		});
	}

	public boolean CheckInternetConnection() {
		try {
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// No active network counts as offline, and the catch below also reports offline on any
			// error.
			if (netInfo == null)
				return false;
			else
				return netInfo.isConnected();
		} catch (Throwable e1) {
			e1.printStackTrace();
			return false;

		}
	}

	private void UpdateConsent() {
		ConsentInformation con = ConsentInformation.getInstance(Host);

		// The result arrives later through this listener. A usable status marks consent as known
		// and re-enters ShowAds. An EEA or unknown location with UNKNOWN status shows the house ad
		// and leaves the flag false, so ShowAdmobAd keeps returning early.
		con.requestConsentInfoUpdate(new String[] { "pub-0000000000000000" }, new ConsentInfoUpdateListener() {

			@Override
			public void onConsentInfoUpdated(ConsentStatus status) {

				boolean isInEuOrUnknown = ConsentInformation.getInstance(Host).isRequestLocationInEeaOrUnknown();
				if (status == ConsentStatus.UNKNOWN && isInEuOrUnknown) {

					ShowOfflineAd();
				} else {

					isConsentInformationUpdated = true;
					userConsentStatus = status;
					ShowAds();
				}
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				isConsentInformationUpdated = false;
				// No AdMob ad loads without consent info: the house ad shows, and its retry asks
				// for consent again, as after being offline.
				isOffline = true;
				ShowOfflineAd();
			}
		});

	}

}
