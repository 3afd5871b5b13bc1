// Stand-in for com.google.ads.consent.ConsentFormListener (Consent SDK).
package com.google.ads.consent;

public abstract class ConsentFormListener {
    /** The form has loaded and can be shown. */
    public void onConsentFormLoaded() { }

    /** The form is showing. */
    public void onConsentFormOpened() { }

    public void onConsentFormError(String errorDescription) { }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) { }
}
