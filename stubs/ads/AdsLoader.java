// Stand-in for com.google.android.gms.ads.MobileAds.initialize (Mobile Ads SDK): no network, so
// initialisation completes at once.
package ads;

import android.app.Activity;

import adsinit.InitListener;
import adsinit.InitStatus;

public class AdsLoader {
    public static void initialize(Activity activity, InitListener listener) {
        listener.onInit(new InitStatus());
    }
}
