// Stand-in for androidx.core.app.AlarmManagerCompat (AndroidX Core): setExact, handed on
// to the platform android.app.AlarmManager.
package androidx.core.app;

import android.app.AlarmManager;
import android.app.PendingIntent;

public class AlarmManagerCompat {

    /** An alarm at exactly triggerAtMillis. */
    public static void setExact(AlarmManager alarmManager, int type, long triggerAtMillis, PendingIntent operation) {
        alarmManager.setExact(type, triggerAtMillis, operation);
    }
}
