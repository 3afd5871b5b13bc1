/*
 * Posts one high-priority, silent notification for a due alarm. On Android 8.0 and later it first
 * registers the channel. Tapping the notification opens MainActivity with the item text, and
 * dismissing it sends a broadcast to RTCAlarmRcv4Beep. The caller's notificationId decides whether
 * this adds a new notification or replaces one with the same id.
 */
package reminder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import gmin.app.weekplan.schoolplan.lt.MainActivity;
import gmin.app.weekplan.schoolplan.lt.R;
import gmin.app.weekplan.schoolplan.lt.rmd.RTCAlarmRcv4Beep;

public class NotificationHelper {

    // the channel is created first on Android 8.0 and later
    public static void postNotification(
        Context context, String notificationChannelId, String notificationChannelName,
        String relatedGoalName, int notificationId, int alarmType
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so this can
            // run on every call.
            NotificationChannel
                androidNotificationChannel = new NotificationChannel(notificationChannelId,
                    notificationChannelName, NotificationManager.IMPORTANCE_HIGH);
            androidNotificationChannel.setShowBadge(false);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
            // A null sound makes the channel silent; on older versions the builder's
            // setSound(null) below does the same.
            androidNotificationChannel.setSound(null, audioAttributes);

            NotificationManagerCompat
                .from(context).createNotificationChannel(androidNotificationChannel);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        Intent intent;

        intent = new Intent(context, MainActivity.class);
        intent.putExtra("tt", "cxxxx");
        // relatedGoalName must not be null here, since the String constructor throws on null.
        intent.putExtra("bd", new String(relatedGoalName));

        Intent intentR;

        // Both pending intents use request code 0, so every notification shares one content intent
        // and one delete intent.
        intentR = new Intent(context, RTCAlarmRcv4Beep.class);
        intentR.setAction("BE");
        PendingIntent pendingIntentR = PendingIntent.getBroadcast(
            context.getApplicationContext(), 0, intentR, PendingIntent.FLAG_IMMUTABLE);

        // FLAG_UPDATE_CURRENT puts this call's extras into the shared pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(
            context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // AV alarms get their own icon
        int sm_ico_IDres = R.drawable.task_noty_ico;
        if (alarmType == 1) {
            sm_ico_IDres = R.drawable.vol_noty_ico;
        }

        // The large icon is decoded from resources again on every call.
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_ico);
        NotificationCompat.Builder cBuilder =
            new NotificationCompat
            .Builder(context, notificationChannelId)
            .setSmallIcon(sm_ico_IDres)
            .setLargeIcon(largeIcon)
            .setContentTitle(relatedGoalName)
            .setPriority(Notification.PRIORITY_HIGH)
            .setFullScreenIntent(null, true)
            .setContentIntent(pendingIntent)
            .setDeleteIntent(pendingIntentR)
            .setSound(null, AudioManager.STREAM_NOTIFICATION)
            .setAutoCancel(true);
        Notification notif = cBuilder.build();
        // An id equal to an earlier one replaces that notification; setAutoCancel removes it once
        // tapped.
        notificationManager.notify(notificationId, notif);
    }
}
