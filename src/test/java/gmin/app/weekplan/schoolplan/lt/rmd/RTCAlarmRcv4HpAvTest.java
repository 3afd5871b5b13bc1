package gmin.app.weekplan.schoolplan.lt.rmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import app.schedule.ui.AppConfigs;
import app.schedule.ui.DbHelper;
import app.schedule.ui.ScheduleQuery;
import app.schedule.ui.TodoRepo;
import gmin.app.weekplan.schoolplan.lt.R;
import reminder.AlarmSchedulerTest;

/** Due alarms fire, notify and ring until the notification is dismissed. */
@RunWith(RobolectricTestRunner.class)
public class RTCAlarmRcv4HpAvTest {

    private Application app;
    private DbHelper db;
    private ShadowNotificationManager notes;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The instance is not kept; only its constructor is run, before the first database access.
        new AppConfigs(app);
        db = new DbHelper(app);
        notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The broadcast is delivered on the main looper, so idling makes the receiver run before send
     * returns.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads "alen" from the preferences file named after the package, with false when the key is
     * unset.
     */
    private boolean alen() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("alen", false);
    }

    @Test
    public void dueEntry_isMarkedFired_notified_andRingsUntilDismissed() throws Exception {
        long id = AlarmSchedulerTest.addEntry(app, db, "Maths", 0, 1, AlarmSchedulerTest.todayAt(-1));

        send(new Intent(app, RTCAlarmRcv4HpAv.class).setAction("HAAT").putExtra("sid", id).putExtra("at", 0));

        assertTrue(ScheduleQuery.getById(id, app, db).getAsLong(app.getString(R.string.tc_sch_rtcalarm_lastfired_ts)) > 0);
        assertEquals(1, notes.size());
        Notification n = notes.getAllNotifications().get(0);
        assertEquals("Maths", n.extras.getString(Notification.EXTRA_TITLE));
        Intent audio = shadowOf(app).getNextStartedService();
        assertEquals(AlarmAudioService.class.getName(), audio.getComponent().getClassName());
        assertTrue(alen());

        // the service plays the configured tone at the configured ring volume (5)
        String tone = AppConfigs.getValue(app, db, app.getString(R.string.appCfg_rmdToneUriStr));
        // ShadowMediaPlayer needs media info registered for a data source before it can be
        // prepared; here that is a 1000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(tone)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Start id 1 with no flags runs the service as a normal first start.
        ServiceController<AlarmAudioService> sc = Robolectric.buildService(AlarmAudioService.class, audio).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_RING));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // dismissing the notification sends BE: the tone stops at its next turn
        n.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alen());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Five more seconds of looper time let the playback loop reach its next turn, where it
        // stops the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
    }

    @Test
    public void dueReminders_doneOneGetsNoNotification() {
        // A reminder added with the done flag still gets its last-fired time stamped, but no
        // notification is posted for it.
        long done = AlarmSchedulerTest.addTodo(app, db, "Old", System.currentTimeMillis() - 60000, 1);
        send(new Intent(app, RTCAlarmRcv4ToDo.class).setAction("TDAT").putExtra("tid", done).putExtra("at", 2));

        assertTrue(TodoRepo.getEntry(done, app, db).getAsLong(app.getString(R.string.tc_td_rmd_lastfired_ts)) > 0);
        assertEquals(0, notes.size());

        // Once the open reminder fires, exactly one notification exists, which confirms the done
        // reminder added none earlier.
        long open = AlarmSchedulerTest.addTodo(app, db, "Essay", System.currentTimeMillis() - 60000, 0);
        send(new Intent(app, RTCAlarmRcv4ToDo.class).setAction("TDAT").putExtra("tid", open).putExtra("at", 2));
        assertEquals(1, notes.size());
        assertEquals("Essay", notes.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(AlarmAudioService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void laterReminder_opensWithItsOwnName() {
        long first = AlarmSchedulerTest.addTodo(app, db, "Essay", System.currentTimeMillis() - 60000, 0);
        send(new Intent(app, RTCAlarmRcv4ToDo.class).setAction("TDAT").putExtra("tid", first).putExtra("at", 2));
        long second = AlarmSchedulerTest.addTodo(app, db, "Read", System.currentTimeMillis() - 30000, 0);
        send(new Intent(app, RTCAlarmRcv4ToDo.class).setAction("TDAT").putExtra("tid", second).putExtra("at", 2));

        // The notification with id 0 now belongs to the later reminder; its content intent must
        // carry "Read" under "bd", not the earlier name.
        Notification n = notes.getNotification(0);
        assertEquals("Read", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("bd"));
    }
}
