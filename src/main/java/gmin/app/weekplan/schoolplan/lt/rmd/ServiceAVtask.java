package gmin.app.weekplan.schoolplan.lt.rmd;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.schedule.ui.DbHelper;
import app.schedule.ui.ProfileQuery;
import app.schedule.ui.ScheduleQuery;
import gmin.app.weekplan.schoolplan.lt.R;
import reminder.NotificationHelper;

/**
 * Runs a due audio-volume entry (extras sid = schedule entry, pid = its profile, at = 1): sets the
 * stream volumes and the vibrate mode of the profile where their use-boxes are on, and posts the
 * AV notification. Started in the foreground by AlarmScheduler.checkDueAlarms.
 */
public class ServiceAVtask extends IntentService {

    private static final int FOREGROUND_ID = 109;
    // the AV notification: a later AV entry replaces it
    private static final int AV_NOTIFICATION_ID = 1001;

    public ServiceAVtask() {
        super("XTRAVT");
    }

    private void createForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.text_NC_ID_BgProcessing);
            NotificationChannel chan = new NotificationChannel(channelId,
                    getString(R.string.text_NCname_BgProcessing), NotificationManager.IMPORTANCE_LOW);
            chan.setShowBadge(false);
            chan.setSound(null, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            NotificationManagerCompat.from(getApplicationContext()).createNotificationChannel(chan);

            Notification notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
                    .setContentTitle(getString(R.string.app_name)).setAutoCancel(true).setPriority(Notification.PRIORITY_MIN)
                    .setSmallIcon(R.drawable.stbar_bgtask).setSound(null, AudioManager.STREAM_NOTIFICATION)
                    .build();
            startForeground(FOREGROUND_ID, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // started with startForegroundService: go to the foreground first
        createForegroundNotification();
        if (intent.getIntExtra("at", -1) != 1)
            return;
        long sid = intent.getLongExtra("sid", -1);
        long pid = intent.getLongExtra("pid", -1);

        DbHelper db = new DbHelper(this);
        ContentValues profile = ProfileQuery.getProfile(pid, this, db);
        ContentValues entry = ScheduleQuery.getById(sid, this, db);
        db.close();
        if (profile.size() == 0)
            return;

        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        setVolume(am, profile, AudioManager.STREAM_MUSIC, R.string.tc_vp_music_enabled, R.string.tc_vp_vol_music);
        setVolume(am, profile, AudioManager.STREAM_RING, R.string.tc_vp_ring_enabled, R.string.tc_vp_vol_ring);
        setVolume(am, profile, AudioManager.STREAM_NOTIFICATION, R.string.tc_vp_msg_enabled, R.string.tc_vp_vol_msg);
        setVolume(am, profile, AudioManager.STREAM_SYSTEM, R.string.tc_vp_system_enabled, R.string.tc_vp_vol_system);
        if (profile.getAsInteger(getString(R.string.tc_vp_vibrate_enabled)) == 1) {
            // after the volumes, since a ring volume change may switch the ringer mode
            am.setRingerMode(profile.getAsInteger(getString(R.string.tc_vp_vibrate)) == 1
                    ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
        }

        String name = entry.size() == 0 ? "" : entry.getAsString(getString(R.string.tc_sch_name));
        NotificationHelper.postNotification(this, getString(R.string.text_NC_ID_Notifications_stbar),
                getString(R.string.text_NCname_Notifications_stbar), name, AV_NOTIFICATION_ID, 1);
    }

    /** Sets a stream to the profile's level when that stream's use-box is on. */
    private void setVolume(AudioManager am, ContentValues profile, int stream, int enabledCol, int volumeCol) {
        if (profile.getAsInteger(getString(enabledCol)) == 1)
            am.setStreamVolume(stream, profile.getAsInteger(getString(volumeCol)), 0);
    }
}
