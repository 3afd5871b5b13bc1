/*
 * Inserts an audio-volume profile with per-stream volumes and use flags, adds a due entry tied to
 * it, sends HAAT with no extras, and follows the ServiceAVtask start that results. The service is
 * run synchronously as an IntentService. Afterwards the stream volumes, the ringer mode, the
 * foreground notification and the posted notification are compared with the profile.
 */
package gmin.app.weekplan.schoolplan.lt.rmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.schedule.ui.AppConfigs;
import app.schedule.ui.DbHelper;
import app.schedule.ui.ProfileQuery;
import gmin.app.weekplan.schoolplan.lt.R;
import reminder.AlarmSchedulerTest;

/** A due audio-volume entry switches the volumes of its profile. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAVtaskTest {

    @Test
    public void dueAvEntry_startsServiceAVtask_whichSetsTheProfileVolumes() {
        Application app = RuntimeEnvironment.getApplication();
        new AppConfigs(app);
        DbHelper db = new DbHelper(app);
        ContentValues p = new ContentValues();
        p.put(app.getString(R.string.tc_vp_is4audiovol), 1);
        // Column and value pairs: music 2 in use, ring 1 in use, message 0 not in use, system 3 in
        // use, and vibrate in use.
        int[][] cols = {{R.string.tc_vp_vol_music, 2}, {R.string.tc_vp_music_enabled, 1}, {R.string.tc_vp_vol_ring, 1},
                {R.string.tc_vp_ring_enabled, 1}, {R.string.tc_vp_vol_msg, 0}, {R.string.tc_vp_msg_enabled, 0},
                {R.string.tc_vp_vol_system, 3}, {R.string.tc_vp_system_enabled, 1}, {R.string.tc_vp_vibrate, 1},
                {R.string.tc_vp_vibrate_enabled, 1}};
        for (int[] c : cols) p.put(app.getString(c[0]), c[1]); // notification use-box off: left as it is
        long pid = ProfileQuery.insertProfile(p, app, db);
        long sid = AlarmSchedulerTest.addEntry(app, db, "Lesson time", 1, pid, AlarmSchedulerTest.todayAt(-1));
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The notification stream is preset to 6 so the assertion can show that a stream the
        // profile does not use is left untouched.
        am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 6, 0);

        // The bare HAAT carries no "sid"; the receiver finds the due entry itself and passes sid,
        // pid and at=1 on to ServiceAVtask.
        app.sendBroadcast(new Intent(app, RTCAlarmRcv4HpAv.class).setAction("HAAT"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceAVtask.class.getName(), started.getComponent().getClassName());
        assertEquals(sid, started.getLongExtra("sid", -1));
        assertEquals(pid, started.getLongExtra("pid", -1));
        assertEquals(1, started.getIntExtra("at", -1));

        // create and then handleIntent run the work on the test thread, so the volume changes are
        // in place when get returns.
        ServiceAVtask service = Robolectric.buildIntentService(ServiceAVtask.class, started).create().handleIntent().get();

        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(2, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(1, am.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_SYSTEM));
        // With vibrate in use, the ringer ends in RINGER_MODE_VIBRATE, while the ring stream
        // volume still reads 1.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Lesson time", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.vol_noty_ico, n.getSmallIcon().getResId());
    }
}
