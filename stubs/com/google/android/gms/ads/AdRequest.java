/*
 * Stand-in for Google Mobile Ads' AdRequest (an ad service, not served): nothing sends it
 * anywhere, so the network extras it is built with are not kept.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
