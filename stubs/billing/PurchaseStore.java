// Stand-in for Google Play Billing's purchase query. There is no store here: nothing in the app can
// buy, so every product answers "not purchased". Only test code (src/test) may record a purchase,
// by reaching the private set below through reflection.
package billing;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class PurchaseStore {
    private static final Set<String> purchased = new HashSet<String>();

    public static boolean isPurchased(Context context, String productId) {
        return purchased.contains(productId);
    }
}
