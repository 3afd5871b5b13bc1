// Stand-in for androidx.core.content.ContextCompat (AndroidX Core): hands on to the platform
// android.content.Context.
package androidx.core.content;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import java.io.File;

public class ContextCompat {

    /** startForegroundService on Android 8.0 and later, startService before. */
    public static ComponentName startForegroundService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            return context.startForegroundService(intent);
        return context.startService(intent);
    }

    /**
     * A null permission is not rejected here, unlike AndroidX, which throws.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static File[] getExternalFilesDirs(Context context, String type) {
        return context.getExternalFilesDirs(type);
    }
}
