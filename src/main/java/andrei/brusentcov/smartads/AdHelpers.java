package andrei.brusentcov.smartads;

import andrei.brusentcov.eye_exercises.logic.Helper;

import android.app.Activity;

public class AdHelpers {

	/**
	 * isInternetConnectionAvailable is not consulted; the market link is opened either way.
	 */
	public static void ProcessOfflineBannerClick(HouseAdData advert, boolean isInternetConnectionAvailable,
			Activity ctx) {
		String appID = ctx.getResources().getString(advert.AppID);
		OpenLinkInMarket(appID, ctx);
	}

	/**
	 * Tries each link in order and stops at the first one OpenLinkSafe opens without an error. If
	 * every link fails, nothing is opened.
	 */
	public static void OpenLinkInMarket(String appID, Activity ctx) {

		String[] arr = Helper.getAppLinks(appID);
		for (String link : arr) {
			Throwable error = Helper.OpenLinkSafe(link, ctx);
			if (error == null) {
				break;
			}
		}
	}
}
