/*
 * Checks that AlarmScheduler.rescheduleAll sets exact RTC_WAKEUP alarms for today's upcoming
 * schedule entries and open to-do reminders, plus one alarm aimed at BootCompleteReceiver. It also
 * checks that app start, boot and the firing of that alarm set them again. setUp gives each test
 * the application context, a DbHelper and Robolectric's shadow of the AlarmManager. The static
 * helpers insert rows with times relative to now.
 */
package reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;

import app.schedule.ui.AppConfigs;
import app.schedule.ui.DbHelper;
import app.schedule.ui.ScheduleQuery;
import app.schedule.ui.TodoRepo;
import gmin.app.weekplan.schoolplan.lt.AppStartup;
import gmin.app.weekplan.schoolplan.lt.R;
import gmin.app.weekplan.schoolplan.lt.rmd.BootCompleteReceiver;

/** Alarms are set for today's upcoming entries and reminders. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

    private Context ctx;
    private DbHelper db;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        db = new DbHelper(ctx);
        alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
    }

    /** Today's time minutes from now (seconds 0), skipped near midnight. */
    public static Calendar todayAt(int minutes) {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_YEAR);
        c.add(Calendar.MINUTE, minutes);
        // If the offset crosses midnight, the test is skipped rather than failed: at 23:59,
        // todayAt(2) lands on the next day and the assumption stops the test.
        assumeTrue(c.get(Calendar.DAY_OF_YEAR) == day);
        // Clearing seconds and milliseconds makes the time exactly the minute that an HHMM code
        // can express, so todayAt(2) lies between one and two minutes ahead.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** A schedule entry set on every weekday, with its reminder at the given time. */
    public static long addEntry(Context c, DbHelper db, String name, int isAudio, long profileId, Calendar at) {
        ContentValues cv = new ContentValues();
        cv.put(c.getString(R.string.tc_sch_name), name);
        cv.put(c.getString(R.string.tc_sch_is4audiovol), isAudio);
        cv.put(c.getString(R.string.tc_sch_profile_id), profileId);
        // Hour times 100 plus minute, e.g. 14:07 becomes 1407.
        int hrmin = at.get(Calendar.HOUR_OF_DAY) * 100 + at.get(Calendar.MINUTE);
        cv.put(c.getString(R.string.tc_sch_hrmin), hrmin);
        cv.put(c.getString(R.string.tc_sch_rtcalarm_hrmin), hrmin);
        // Flagging all seven day columns makes the entry due on whatever day the test runs.
        for (int day : new int[]{R.string.tc_sch_sun, R.string.tc_sch_mon, R.string.tc_sch_tue, R.string.tc_sch_wed,
                R.string.tc_sch_thu, R.string.tc_sch_fri, R.string.tc_sch_sat})
            cv.put(c.getString(day), 1);
        return ScheduleQuery.insert(cv, c, db);
    }

    public static long addTodo(Context c, DbHelper db, String name, long rmdTs, int done) {
        ContentValues cv = new ContentValues();
        cv.put(c.getString(R.string.tc_td_name), name);
        cv.put(c.getString(R.string.tc_td_rmd_ts), rmdTs);
        cv.put(c.getString(R.string.tc_td_isdone), done);
        return TodoRepo.insertEntry(cv, c, db);
    }

    /**
     * Robolectric's shadow of the PendingIntent keeps the Intent it wraps, which is how the tests
     * read the action, extras and target component.
     */
    private static Intent intentOf(ShadowAlarmManager.ScheduledAlarm a) {
        return shadowOf(a.operation).getSavedIntent();
    }

    private int count(String action) {
        int n = 0;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
            if (action.equals(intentOf(a).getAction())) n++;
        return n;
    }

    @Test
    public void rescheduleAll_setsOneExactAlarmPerUpcomingItem_thenMidnightRefresh() {
        new AppConfigs(ctx); // run state "1"
        Calendar hp = todayAt(2), av = todayAt(3);
        // Maths has is4audiovol 0 and profile 1; Quiet has is4audiovol 1 and profile 2, and falls
        // one minute after Maths.
        long hpId = addEntry(ctx, db, "Maths", 0, 1, hp);
        long avId = addEntry(ctx, db, "Quiet", 1, 2, av);
        long rmd = System.currentTimeMillis() + 3600000L;
        long tdId = addTodo(ctx, db, "Essay", rmd, 0);
        addEntry(ctx, db, "Past", 0, 1, todayAt(-1)); // already passed: no alarm

        new AlarmScheduler().rescheduleAll(ctx);

        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        // Maths, Quiet and Essay each get one alarm, and the fourth is the BootCompleteReceiver
        // one; Past, already gone, adds none.
        assertEquals(4, set.size());
        // Maths, at todayAt(2), must be the earliest alarm, within one second.
        assertTrue(Math.abs(alarms.peekNextScheduledAlarm().triggerAtTime - hp.getTimeInMillis()) < 1000);
        for (ShadowAlarmManager.ScheduledAlarm a : set) {
            assertEquals(AlarmManager.RTC_WAKEUP, a.type);
            Intent i = intentOf(a);
            if ("HAAT".equals(i.getAction())) {
                long sid = i.getLongExtra("sid", -1);
                // The at extra matches the entry's is4audiovol value: 0 for Maths, 1 for Quiet.
                assertEquals(sid == hpId ? 0 : 1, i.getIntExtra("at", -1));
                assertTrue(sid == hpId || sid == avId);
            } else if ("TDAT".equals(i.getAction())) {
                assertEquals(tdId, i.getLongExtra("tid", -1));
                // The reminder alarm fires at the stored timestamp to the millisecond, not at a
                // rounded minute.
                assertEquals(rmd, a.triggerAtTime);
            } else {
                assertEquals(BootCompleteReceiver.class.getName(), i.getComponent().getClassName());
            }
        }
    }

    @Test
    public void runStateOff_cancelsAndSetsNoEntryAlarm() {
        new AppConfigs(ctx);
        addEntry(ctx, db, "Maths", 0, 1, todayAt(2));
        new AlarmScheduler().rescheduleAll(ctx);
        assertEquals(1, count("HAAT"));

        // Switches the run state to "0" in the settings; the next rescheduleAll must then cancel
        // the entry alarm set above.
        AppConfigs.putValue(ctx, db, ctx.getString(R.string.appCfg_appRunState), "0");
        new AlarmScheduler().rescheduleAll(ctx);

        assertEquals(0, count("HAAT"));
        assertTrue(count("u_dj53k022eke092gd5") > 0);
    }

    @Test
    public void deletedTodo_losesItsAlarm_andOneRefreshStays() {
        new AppConfigs(ctx);
        long tdId = addTodo(ctx, db, "Essay", System.currentTimeMillis() + 3600000L, 0);
        new AlarmScheduler().rescheduleAll(ctx);
        TodoRepo.deleteEntry(tdId, ctx, db);
        new AlarmScheduler().rescheduleAll(ctx);

        assertEquals(0, count("TDAT"));
        // Exactly one alarm with this action remains after two rescheduleAll calls, so the second
        // call replaces the alarm rather than adding another.
        assertEquals(1, count("u_dj53k022eke092gd5"));
    }

    @Test
    public void appStart_boot_andMidnightRefresh_setTheAlarms() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        addEntry(ctx, db, "Maths", 0, 1, todayAt(2));
        AppStartup.run(activity); // a new database: the settings are made first
        assertEquals(1, count("HAAT"));

        addEntry(ctx, db, "Physics", 0, 1, todayAt(4));
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(ctx, BootCompleteReceiver.class));
        // Runs the queued main-thread work, including onReceive; without it, the count below would
        // still see one alarm.
        ShadowLooper.idleMainLooper();
        assertEquals(2, count("HAAT"));

        addEntry(ctx, db, "Music", 0, 1, todayAt(6));
        ShadowAlarmManager.ScheduledAlarm refresh = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
            if (BootCompleteReceiver.class.getName().equals(intentOf(a).getComponent().getClassName())) refresh = a;
        // Sending the PendingIntent does what the alarm would do on firing; a failure is rethrown
        // with the failure as its cause.
        try { refresh.operation.send(); } catch (Exception e) { throw new AssertionError(e); }
        ShadowLooper.idleMainLooper();
        assertEquals(3, count("HAAT"));
    }
}
