// Stand-in for com.google.ads.consent.ConsentFormListener (Consent SDK, obfuscated names):
// c() = onConsentFormLoaded, d() = onConsentFormOpened.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    /** The form has loaded and can be shown. */
    public void c() { }

    /** The form is showing. */
    public void d() { }

    public void onConsentFormError(String errorDescription) { }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) { }
}
