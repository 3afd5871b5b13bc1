// Stand-in for androidx.core.app.ActivityCompat (AndroidX Core): runtime permission calls,
// handed on to the platform Activity (API 23+; before that permissions are granted at install).
package androidx.core.app;

import android.app.Activity;
import android.os.Build;

public class ActivityCompat {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return activity.shouldShowRequestPermissionRationale(permission);
        return false;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            activity.requestPermissions(permissions, requestCode);
    }
}
