// Stand-in for androidx.core.app.NotificationManagerCompat (AndroidX Core): hands on to the
// platform android.app.NotificationManager.
package androidx.core.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationManagerCompat {
    private final NotificationManager nm;

    private NotificationManagerCompat(Context context) {
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    /** Android 8.0 and later; the callers check the version. */
    public void createNotificationChannel(NotificationChannel channel) {
        nm.createNotificationChannel(channel);
    }

    public void notify(int id, Notification notification) {
        nm.notify(id, notification);
    }
}
