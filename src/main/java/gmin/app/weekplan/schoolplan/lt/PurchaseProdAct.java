/*
 * Shows, in the stored theme and without a title bar, whether the ad-free product has been bought;
 * OK only closes the screen. The state is read once in onCreate, so a purchase made while the
 * screen is open appears only after it is created again.
 */
package gmin.app.weekplan.schoolplan.lt;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.schedule.ui.ThemeHelper;
import common.PremiumChecker;

/** Paid info: whether the ad-free version has been purchased. */
public class PurchaseProdAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        // requestWindowFeature has to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.purchase_prod_act);

        ((TextView) findViewById(R.id.adfree_state_tv)).setText(
                PremiumChecker.isAdFree(this) ? R.string.cfg_text_adFreePurchased : R.string.cfg_text_adFreeNotPurchased);
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            // finish runs without setResult, so a caller gets RESULT_CANCELED.
            @Override public void onClick(View v) { finish(); }
        });
    }
}
