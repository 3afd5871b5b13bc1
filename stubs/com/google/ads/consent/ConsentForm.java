// Stand-in for com.google.ads.consent.ConsentForm (Consent SDK).
// The form is a plain local dialog with the privacy policy address and the chosen options.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.net.URL;

public class ConsentForm {
    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final boolean personalized;
    private final boolean nonPersonalized;

    private ConsentForm(Builder b) {
        context = b.context;
        privacyUrl = b.privacyUrl;
        listener = b.listener;
        personalized = b.personalized;
        nonPersonalized = b.nonPersonalized;
    }

    /** Nothing to fetch, so the form is loaded at once. */
    public void load() {
        listener.onConsentFormLoaded();
    }

    public void show() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context)
                .setMessage(String.valueOf(privacyUrl))
                .setCancelable(false);
        if (personalized) {
            dlg.setPositiveButton("Personalized ads", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) { close(ConsentStatus.PERSONALIZED); }
            });
        }
        if (nonPersonalized) {
            dlg.setNegativeButton("Non-personalized ads", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) { close(ConsentStatus.NON_PERSONALIZED); }
            });
        }
        dlg.show();
        listener.onConsentFormOpened();
    }

    private void close(ConsentStatus status) {
        ConsentInformation.getInstance(context).setConsentStatus(status);
        // userPrefersAdFree is always false because this form offers no ad-free option; the
        // Consent SDK passes true when the user picks its ad-free choice.
        listener.onConsentFormClosed(status, false);
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener = new ConsentFormListener() { };
        private boolean personalized;
        private boolean nonPersonalized;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
