/*
 * Shows a full-screen ad on request and reports when it has finished. onCreate asks for consent
 * info, and a usable status creates and preloads an AdMob interstitial. Show uses that ad when it
 * is loaded, and otherwise starts SmartinterstitialActivity with a house ad. In either case
 * Complete runs onComplete once, after the AdMob ad closes or when the host restarts after the
 * house-ad screen.
 */
package andrei.brusentcov.smartads;

import andrei.brusentcov.Extension;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SmartInterstitialExtension extends Extension {

	public final Activity Host;
	final int AdUnitResId;

	public SmartInterstitialExtension(Activity host, int id) {
		Host = host;
		AdUnitResId = id;
	}

	/**
	 * This callback runs at most once per Show call, from Complete.
	 */
	Runnable onComplete = null;

	public void SetOnComplete(Runnable onComplete) {
		this.onComplete = onComplete;
	}

	private InterstitialAd interstitial;

	/**
	 * isShowing is set by Show and cleared by Complete.
	 */
	public boolean isShowing;
	boolean isConsentInformationUpdated = false;

	ConsentStatus userConsentStatus = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		UpdateConsent();

	}

	private void InitInterstitial() {
		interstitial = new InterstitialAd(Host);
		interstitial.setAdUnitId(Host.getResources().getString(AdUnitResId));
		// The request carries the consent state at this moment; the listener is attached after
		// loadAd is called.
		interstitial.loadAd(getAdRequest());
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// After completion the next ad is loaded, so a later Show can use AdMob again.
				Complete();

				// Load the next interstitial.
				interstitial.loadAd(getAdRequest());
			}
		});
	}

	@NonNull
	private AdRequest getAdRequest() {
		return AdHelpers.BuildAdRequest(ConsentInformation.getInstance(Host).isRequestLocationInEeaOrUnknown(),
				userConsentStatus);
	}

	public void Show() {
		isShowing = true;
		// interstitial stays null until consent arrives with a usable status. A null ad, or one
		// still loading, falls back to the house ad.
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		} else {
			ShowOfflineInterstitial();
		}
	}

	private void ShowOfflineInterstitial() {
		Intent intent = new Intent(Host, SmartinterstitialActivity.class);
		// REORDER_TO_FRONT brings an existing instance of the activity forward instead of starting
		// another.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Host.startActivity(intent);
	}

	@Override
	public void onRestart() {

		// The host restarts when the house-ad activity closes. If isShowing is already false,
		// nothing runs.
		Complete();
	}

	/**
	 * onAdClosed and onRestart can both call this. isShowing limits onComplete to one run per
	 * Show.
	 */
	void Complete() {

		if (isShowing && onComplete != null) {
			onComplete.run();
		}
		isShowing = false;

	}

	private void UpdateConsent() {
		ConsentInformation con = ConsentInformation.getInstance(Host);

		con.requestConsentInfoUpdate(new String[] { "pub-0000000000000000" }, new ConsentInfoUpdateListener() {

			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				boolean isInEuOrUnknown = ConsentInformation.getInstance(Host).isRequestLocationInEeaOrUnknown();
				// In this case no interstitial is created, so every Show uses the house-ad
				// activity.
				if (consentStatus == ConsentStatus.UNKNOWN && isInEuOrUnknown) {
					return;
				}
				isConsentInformationUpdated = true;
				userConsentStatus = consentStatus;
				InitInterstitial();

			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				isConsentInformationUpdated = false;

			}

		});

	}

}
