package misc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

/** The app's version text and its page in the app store. */
public class AppStoreHelper {

    /** Shows the installed version name, e.g. "v1.0". */
    public void showVersion(Context context, TextView tv) throws PackageManager.NameNotFoundException {
        String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        tv.setText("v" + version);
    }

    /**
     * Opens the store page of packageName (this app when empty): the store app, or the store's web
     * page when webOnly is set or no store app is installed.
     */
    public void openStore(Activity activity, String packageName, boolean webOnly) {
        String pkg = packageName.isEmpty() ? activity.getPackageName() : packageName;
        if (!webOnly) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
                return;
            } catch (ActivityNotFoundException ex) { }
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
    }
}
