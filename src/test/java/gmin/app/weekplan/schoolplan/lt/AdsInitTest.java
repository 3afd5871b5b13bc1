/*
 * Robolectric tests start the main screen and inspect its banner AdView and its consent handling.
 * An unpaid app shows the banner with a request, and a purchased ad-free item hides it with no
 * request. With the mcc262 qualifier a privacy form is shown; its negative answer is stored, and
 * the next start's request carries the npa extra. Without the qualifier no consent value is stored
 * and the request has no network extras. appPrefs reads the preferences file named after the
 * package, where the consent choice is kept.
 */
package gmin.app.weekplan.schoolplan.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import billing.PurchaseStore;

import java.lang.reflect.Field;
import java.util.Set;

/** Ads and consent on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AdsInitTest {

    private static SharedPreferences appPrefs(Context ctx) {
        return ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void unpaidAppLoadsAdPaidAppHidesIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdView ad = main.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // A non-null request shows the banner was asked to load.
        assertNotNull(ad.getAdRequest());

        // Only test code can record a purchase in the billing stand-in.
        Field field = PurchaseStore.class.getDeclaredField("purchased");
        // The static purchased set is reached by reflection, and the ad-free id is added before a
        // second main screen is built.
        field.setAccessible(true);
        Set<String> purchased = (Set<String>) field.get(null);
        purchased.add("weekplan_adfree");
        try {
            MainActivity paid = Robolectric.buildActivity(MainActivity.class).setup().get();
            AdView paidAd = paid.findViewById(R.id.adView);
            assertEquals(View.GONE, paidAd.getVisibility());
            assertNull(paidAd.getAdRequest());
        } finally {
            // Cleared in finally, so the purchase does not carry over into other tests that share
            // the static set.
            purchased.clear();
        }
    }

    @Test
    @Config(qualifiers = "mcc262")
    public void consentChoiceIsStoredAndAsksForNonPersonalisedAds() {
        Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog form = null;
        // The form is picked out of every shown dialog as the showing AlertDialog whose message
        // equals the privacy policy string.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing()
                    && shadowOf((AlertDialog) d).getMessage().toString().equals(RuntimeEnvironment.getApplication().getString(R.string.appShPref_prvplcy_url)))
                form = (AlertDialog) d;
        assertNotNull("privacy form shown for an unknown consent", form);
        form.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // non-personalised
        shadowOf(Looper.getMainLooper()).idle();

        // The next start reads the chosen status and stores it; the ad asks for npa.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The default is true, so the check fails whether the key is missing or holds true.
        assertFalse(appPrefs(next).getBoolean(next.getString(R.string.appShPref_admobcns_eu), true));
        AdView ad = next.findViewById(R.id.adView);
        assertEquals("1", ad.getAdRequest().getNetworkExtrasBundle().getString("npa"));
    }

    @Test
    public void noKnownRegionSkipsConsent() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no region qualifier, the consent key is never written.
        assertFalse(appPrefs(main).contains(main.getString(R.string.appShPref_admobcns_eu)));
        AdView ad = main.findViewById(R.id.adView);
        // The request's network extras bundle is empty, so no npa value is sent.
        assertTrue(ad.getAdRequest().getNetworkExtrasBundle().isEmpty());
    }
}
