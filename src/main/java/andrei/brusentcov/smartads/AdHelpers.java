/*
 * Static helpers shared by the banner and interstitial code. One opens a house ad's app through a
 * list of store links, and the other builds AdMob requests that carry the user's consent choice.
 */
package andrei.brusentcov.smartads;

import andrei.brusentcov.eye_exercises.logic.Helper;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class AdHelpers {

	public static void ProcessOfflineBannerClick(HouseAdData advert, boolean isInternetConnectionAvailable,
			Activity ctx) {
		// The advert's AppID field is a string resource id, and it resolves here to the app id
		// passed on.
		String appID = ctx.getResources().getString(advert.AppID);
		OpenLinkInMarket(appID, ctx);
	}

	public static void OpenLinkInMarket(String appID, Activity ctx) {

		String[] arr = Helper.getAppLinks(appID);
		// Each link from Helper.getAppLinks is tried in order, stopping at the first one that
		// OpenLinkSafe opens without error. If every link fails, nothing else happens.
		for (String link : arr) {
			Throwable error = Helper.OpenLinkSafe(link, ctx);
			if (error == null) {
				break;
			}
		}
	}

	/**
	 * "npa" = "1" asks AdMob for non-personalized ads for users in the EEA or an unknown location
	 * who chose that.
	 */
	public static AdRequest BuildAdRequest(boolean isInEuOrUnknown, ConsentStatus userConsentStatus) {
		AdRequest.Builder builder = new AdRequest.Builder();
		// The extra is added only for an EEA or unknown location combined with NON_PERSONALIZED.
		// For example, PERSONALIZED inside the EEA sends a plain request.
		if (isInEuOrUnknown && userConsentStatus == ConsentStatus.NON_PERSONALIZED) {
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}
		return builder.build();
	}
}
