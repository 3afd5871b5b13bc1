// Stand-in for androidx.core.app.AlarmManagerCompat (AndroidX Core): b(...) is its setExact,
// handed on to the platform android.app.AlarmManager.
package androidx.core.app;

import android.app.AlarmManager;
import android.app.PendingIntent;

public class AlarmManagerCompat {

    /** setExact: an alarm at exactly triggerAtMillis. */
    public static void b(AlarmManager alarmManager, int type, long triggerAtMillis, PendingIntent operation) {
        alarmManager.setExact(type, triggerAtMillis, operation);
    }
}
