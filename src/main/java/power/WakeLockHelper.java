package power;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Partial wake locks for the alarm services, and the app's battery-optimisation exemption.
 */
public class WakeLockHelper {

    // A lock is held at most this long, in case it is never released.
    private static final long MAX_HOLD_MS = 10 * 60 * 1000L;

    /** Acquires a partial wake lock (CPU on, screen may stay off) under the given tag. */
    public PowerManager.WakeLock acquire(Context ctx, String tag) {
        PowerManager pm = (PowerManager) ctx.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        lock.acquire(MAX_HOLD_MS);
        return lock;
    }

    public void release(Context ctx, PowerManager.WakeLock lock) {
        if (lock.isHeld())
            lock.release();
    }

    /** true when battery optimisation is off for this app (always so before Android 6). */
    public boolean isExempt(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        return pm.isIgnoringBatteryOptimizations(activity.getPackageName());
    }

    /** Opens the system dialog that asks to turn battery optimisation off for this app. */
    public void requestExempt(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
