package common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

import gmin.app.weekplan.schoolplan.lt.R;

/**
 * Builds the ad request; a stored consent of "not personalised" (appShPref_admobcns_eu false)
 * asks for non-personalised ads ("npa" = "1").
 */
public class AdRequestBuilder {

    public AdRequest build(Activity act) {
        SharedPreferences prefs = act.getSharedPreferences(act.getPackageName(), Context.MODE_PRIVATE);
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!prefs.getBoolean(act.getString(R.string.appShPref_admobcns_eu), true)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(extras);
        }
        return builder.build();
    }
}
