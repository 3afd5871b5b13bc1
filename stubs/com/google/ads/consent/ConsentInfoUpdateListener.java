// Stand-in for com.google.ads.consent.ConsentInfoUpdateListener (Consent SDK): result of a consent info update.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
