/*
 * Stand-in for Google Mobile Ads' AdView (an ad service, not served). It reaches no network and
 * shows nothing: a load is reported later, on the main thread, as failed (no fill), so the app's
 * own house banner takes its place.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    static final int ERROR_CODE_NO_FILL = 3;

    AdListener adListener;
    boolean isLoading;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        isLoading = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (!isLoading) return;
                isLoading = false;
                if (adListener != null) adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        isLoading = false;
    }
}
