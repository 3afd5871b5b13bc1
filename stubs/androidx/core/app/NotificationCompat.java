// Stand-in for androidx.core.app.NotificationCompat (AndroidX Core, not served by Maven Central
// as a jar). Only the Builder members the app calls, under the (obfuscated) names it calls them;
// each hands on to the platform android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder b;

        public Builder(Context context, String channelId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                b = new Notification.Builder(context, channelId);
            else
                b = new Notification.Builder(context);
        }

        /** setSmallIcon */
        public Builder q(int icon) { b.setSmallIcon(icon); return this; }

        public Builder setLargeIcon(Bitmap icon) { b.setLargeIcon(icon); return this; }

        /** setContentTitle */
        public Builder j(CharSequence title) { b.setContentTitle(title); return this; }

        /** setContentText */
        public Builder i(CharSequence text) { b.setContentText(text); return this; }

        /** setPriority */
        public Builder p(int priority) { b.setPriority(priority); return this; }

        /** setFullScreenIntent */
        public Builder m(PendingIntent intent, boolean highPriority) { b.setFullScreenIntent(intent, highPriority); return this; }

        /** setContentIntent */
        public Builder h(PendingIntent intent) { b.setContentIntent(intent); return this; }

        /** setDeleteIntent */
        public Builder k(PendingIntent intent) { b.setDeleteIntent(intent); return this; }

        public Builder setSound(Uri sound, int streamType) { b.setSound(sound, streamType); return this; }

        /** setAutoCancel */
        public Builder f(boolean autoCancel) { b.setAutoCancel(autoCancel); return this; }

        /** build */
        public Notification b() { return b.build(); }
    }
}
