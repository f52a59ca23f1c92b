/*
 * Stand-in for the consent SDK's ConsentInfoUpdateListener (an ad service, not served).
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
