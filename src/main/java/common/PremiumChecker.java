package common;

import android.app.Activity;

import billing.PurchaseStore;

/**
 * Purchase check: the app is ad-free only when the ad-free product has been bought.
 */
public class PremiumChecker {
    private static final String PRODUCT_AD_FREE = "weekplan_adfree";

    public static boolean isAdFree(Activity act) {
        return PurchaseStore.isPurchased(act, PRODUCT_AD_FREE);
    }
}
