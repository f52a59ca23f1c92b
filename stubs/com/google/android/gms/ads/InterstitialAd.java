/*
 * Stand-in for Google Mobile Ads' InterstitialAd (an ad service, not served). It reaches no
 * network and is never loaded, so the app shows its own house-ad screen instead.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
