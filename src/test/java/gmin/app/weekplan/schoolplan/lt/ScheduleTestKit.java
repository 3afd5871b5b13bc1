/*
 * Collects helpers used by the main-screen tests. Database rows are written and read through
 * short-lived DbHelper instances, and screens are started and chained through Robolectric's record
 * of activities started for a result. startMain resets the static viewMode and makes AsyncTasks
 * run inline before building MainActivity, so the grid is loaded when it returns. follow and
 * giveBack work as a pair: follow peeks at the pending request and opens it, and giveBack takes
 * that same request and delivers the finished screen's result.
 */
package gmin.app.weekplan.schoolplan.lt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.widget.*;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

import java.util.Calendar;

import app.schedule.ui.*;

/** Shared steps of the main-screen tests (not a test). New DB: group profile 1, audio profile 2. */
public class ScheduleTestKit {

    /**
     * DAY_COLS and DAY_CBS are Sunday-first, the same order as the index day() returns, so
     * DAY_COLS[day(0)] is today's column.
     */
    public static final int[] DAY_COLS = {R.string.tc_sch_sun, R.string.tc_sch_mon, R.string.tc_sch_tue,
            R.string.tc_sch_wed, R.string.tc_sch_thu, R.string.tc_sch_fri, R.string.tc_sch_sat};
    public static final int[] DAY_CBS = {R.id.sun_cb, R.id.mon_cb, R.id.tue_cb, R.id.wed_cb, R.id.thu_cb,
            R.id.fri_cb, R.id.sat_cb};

    public static Context ctx() { return RuntimeEnvironment.getApplication(); }
    public static String s(int res) { return ctx().getString(res); }
    /**
     * getAsInteger returns null for a missing or non-numeric column and unboxing that null throws,
     * so use this only for columns known to be set.
     */
    public static int iv(ContentValues cv, int col) { return cv.getAsInteger(s(col)); }
    public static String text(Object view) { return ((TextView) view).getText().toString(); }
    public static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Sunday-first index of the day offset days from today (= its grid column). */
    public static int day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return DateTimeFormats.dayOfWeekToIndex(c.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * Opens a DbHelper for one job and closes it in finally, even when the job throws; the job's
     * result must not need the helper afterwards.
     */
    static <T> T db(java.util.function.Function<DbHelper, T> job) {
        DbHelper db = new DbHelper(ctx());
        try { return job.apply(db); } finally { db.close(); }
    }

    /**
     * Each day index puts 1 into that Sunday-first column, and unlisted days are left out of cv;
     * for example, passing days 1 and 3 marks Monday and Wednesday.
     */
    public static long addEntry(String name, int hrMin, long profileId, int isav, int rmd, int... days) {
        ContentValues cv = new ContentValues();
        cv.put(s(R.string.tc_sch_name), name);
        cv.put(s(R.string.tc_sch_desc), name + " notes");
        cv.put(s(R.string.tc_sch_hrmin), hrMin);
        cv.put(s(R.string.tc_sch_rtcalarm_hrmin), rmd);
        cv.put(s(R.string.tc_sch_profile_id), profileId);
        cv.put(s(R.string.tc_sch_is4audiovol), isav);
        for (int d : days) cv.put(s(DAY_COLS[d]), 1);
        return db(db -> ScheduleQuery.insert(cv, ctx(), db));
    }

    /** A deletable profile (type 1) with the ring volume in use. */
    public static long addProfile(String name, int isav, int color) {
        ContentValues cv = new ContentValues();
        cv.put(s(R.string.tc_vp_name), name);
        cv.put(s(R.string.tc_vp_is4audiovol), isav);
        cv.put(s(R.string.tc_vp_color_b), color);
        cv.put(s(R.string.tc_vp_ring_enabled), 1);
        return db(db -> ProfileQuery.insertProfile(cv, ctx(), db));
    }

    public static ContentValues entry(long id) { return db(db -> ScheduleQuery.getById(id, ctx(), db)); }
    public static ContentValues profile(long id) { return db(db -> ProfileQuery.getProfile(id, ctx(), db)); }
    /**
     * Counts the rows that getSchedules returns for this isav value.
     */
    public static int count(int isav) { return db(db -> ScheduleQuery.getSchedules(isav, 0, ctx(), db)).size(); }

    /** Starts the main screen in calendar mode (viewMode is static); its grid load runs at once. */
    public static MainActivity startMain() throws Exception {
        // viewMode is static, so a value left by an earlier test in the same JVM would carry over;
        // reflection forces it to 0 before each start.
        java.lang.reflect.Field mode = MainActivity.class.getDeclaredField("viewMode");
        mode.setAccessible(true);
        mode.setInt(null, 0);
        // AsyncTask work then runs on the calling thread, so the single idle below is enough for
        // the load to finish.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    public static LinearLayout row(Activity main, int i) {
        return (LinearLayout) ((LinearLayout) main.findViewById(R.id.schedule_rows_tl)).getChildAt(i);
    }

    /** Opens the screen `from` just asked for, after checking its class and request code. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls, int requestCode) {
        // Peeking leaves the request in place for giveBack to take later; calling follow twice
        // without giveBack sees the same request.
        IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        T act = Robolectric.buildActivity(cls, next.intent).setup().get();
        idle();
        return act;
    }

    /** Hands the finished screen's result back to the one that started it. */
    public static void giveBack(Activity from, Activity done) {
        // This call removes the recorded request, and receiveResult delivers done's result code
        // and intent back to from.
        IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(next.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }
}
