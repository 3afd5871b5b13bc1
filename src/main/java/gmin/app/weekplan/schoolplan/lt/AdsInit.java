package gmin.app.weekplan.schoolplan.lt;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdView;

import common.AdRequestBuilder;
import common.PremiumChecker;

/**
 * Main screen ad: loads an ad into adView unless the app is ad-free, else hides the view.
 */
public class AdsInit {

    public static void init(Activity act) {
        AdView adView = (AdView) act.findViewById(R.id.adView);
        if (!PremiumChecker.isAdFree(act)) {
            adView.loadAd(new AdRequestBuilder().build(act));
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }
}
