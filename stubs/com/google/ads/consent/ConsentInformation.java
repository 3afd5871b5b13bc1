// Stand-in for com.google.ads.consent.ConsentInformation (Consent SDK). No network: the consent
// status is the one last chosen on the consent form (kept in this stand-in's own preferences,
// UNKNOWN until then), and the request location is unknown, which counts as "EEA or unknown".
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    private static final String PREFS = "consent_standin";
    private static final String KEY_STATUS = "status";

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /** Answers at once with the stored status. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(ConsentStatus.valueOf(prefs.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name())));
    }

    /** Without a network the location is unknown. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    /** Set by the consent form when the user picks an option. */
    void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString(KEY_STATUS, status.name()).commit();
    }
}
