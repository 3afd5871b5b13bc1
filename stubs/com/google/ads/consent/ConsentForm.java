// Stand-in for com.google.ads.consent.ConsentForm (Consent SDK, obfuscated names): Builder.j() =
// withPersonalizedAdsOption, i() = withNonPersonalizedAdsOption, g() = build; m() = load, n() = show.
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

    /** load: nothing to fetch, so the form is loaded at once. */
    public void m() {
        listener.c();
    }

    /** show */
    public void n() {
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
        listener.d();
    }

    private void close(ConsentStatus status) {
        ConsentInformation.getInstance(context).setConsentStatus(status);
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

        /** withPersonalizedAdsOption */
        public Builder j() {
            personalized = true;
            return this;
        }

        /** withNonPersonalizedAdsOption */
        public Builder i() {
            nonPersonalized = true;
            return this;
        }

        /** build */
        public ConsentForm g() {
            return new ConsentForm(this);
        }
    }
}
