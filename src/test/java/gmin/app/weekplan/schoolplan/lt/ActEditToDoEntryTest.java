/*
 * Robolectric tests drive the to-do entry editor through its real screens and check what the
 * database and alarm manager hold afterward. The editor is opened either directly or from the
 * list's create button or a row tap. The tests fill in fields and answer each picker request with
 * canned extras. open and fromList idle the main looper after building, so posted UI work has run
 * before any assertion. Saved rows are read back through all(), which opens and closes its own
 * DbHelper on each call.
 */
package gmin.app.weekplan.schoolplan.lt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.res.Resources;
import android.content.*;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.Calendar;

import app.schedule.ui.DbHelper;
import app.schedule.ui.QueryRow;
import app.schedule.ui.TodoRepo;

/** To-do editor: create from the list, edit, checks that refuse to save, delete. */
@RunWith(RobolectricTestRunner.class)
public class ActEditToDoEntryTest {

    private Context ctx;

    @Before
    public void setUp() {
        // Runs every AsyncTask body inline on the calling thread, so a later looper idle only has
        // to drain the UI posts those tasks make.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds the editor through create, start and resume with the given intent, then drains the
     * main looper so posted layout and data work is visible to the caller.
     */
    private static ActivityController<ActEditToDoEntry> open(Intent i) {
        ActivityController<ActEditToDoEntry> c = Robolectric.buildActivity(ActEditToDoEntry.class, i).setup();
        shadowOf(getMainLooper()).idle();
        return c;
    }

    /**
     * Clicks the picker button, checks the picker it opens and hands back the given extras. The
     * picker floats over the editor (its declared theme and its window), so Android only pauses
     * the editor under it and the editor's onStart does not run on return.
     */
    private static void pick(ActivityController<ActEditToDoEntry> c, int btn, Class<? extends Activity> picker,
                             int requestCode, Intent result) throws Exception {
        Activity a = c.get();
        a.findViewById(btn).performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(picker.getName(), r.intent.getComponent().getClassName());
        assertEquals(requestCode, r.requestCode);
        // The picker gets the clicked button's id under "svi". The same id is put back into the
        // result below, so the editor can tell which button the answer belongs to.
        assertEquals(btn, r.intent.getIntExtra("svi", -1));
        // Applies the picker's manifest theme to a fresh theme and reads windowIsFloating with a
        // default of false, so a picker with a non-floating theme fails here.
        Resources.Theme declared = a.getResources().newTheme();
        declared.applyStyle(a.getPackageManager().getActivityInfo(r.intent.getComponent(), 0).getThemeResource(), true);
        assertTrue(declared.obtainStyledAttributes(new int[]{android.R.attr.windowIsFloating}).getBoolean(0, false));
        // Also checks that the built picker's real window floats, not just its declared theme.
        assertTrue(Robolectric.buildActivity(picker, r.intent).setup().get().getWindow().isFloating());
        // Pauses without stopping, as Android does under a floating activity, so the result
        // arrives between pause and resume and onStart is not run again.
        c.pause();
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, result.putExtra("svi", btn));
        c.resume();
    }

    /**
     * Shifts the current time by n days on the local calendar. Month and year roll over, so
     * inDays(1) on 31 December gives 1 January.
     */
    private static Calendar inDays(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, n);
        return c;
    }

    /**
     * Builds a date-picker result for today plus daysAhead under y, m and d. m is Calendar's
     * zero-based month, so January is sent as 0.
     */
    private static Intent date(int daysAhead) {
        Calendar c = inDays(daysAhead);
        return new Intent().putExtra("y", c.get(Calendar.YEAR)).putExtra("m", c.get(Calendar.MONTH))
                .putExtra("d", c.get(Calendar.DAY_OF_MONTH));
    }

    private ArrayList<QueryRow> all() {
        // A fresh helper per call, closed before returning, so each read sees only what the editor
        // has already committed.
        DbHelper db = new DbHelper(ctx);
        ArrayList<QueryRow> rows = TodoRepo.queryEntries(-1, Long.MAX_VALUE, ctx, db, 0);
        db.close();
        return rows;
    }

    /** Starts the list, lets the user act on it and opens the editor the list started. */
    private static ActivityController<ActEditToDoEntry> fromList(java.util.function.Consumer<ActToDoList> act) {
        ActivityController<ActToDoList> lc = Robolectric.buildActivity(ActToDoList.class).setup();
        shadowOf(getMainLooper()).idle();
        act.accept(lc.get());
        lc.pause();   // ends the list's pulse thread
        // Robolectric does not launch activities by itself. The intent the list's click started is
        // taken from the list's shadow and built as a real editor.
        return open(shadowOf(lc.get()).getNextStartedActivity());
    }

    @Test
    public void createFromListWithDueDateAndReminder() throws Exception {
        ActivityController<ActEditToDoEntry> c = fromList(l -> l.findViewById(R.id.create_btn).performClick());
        ActEditToDoEntry e = c.get();
        // A new entry has nothing to delete, so the delete button is hidden.
        assertEquals(View.GONE, e.findViewById(R.id.delete_btn).getVisibility());
        // the form shows above a banner-sized ad view (ads are on: not purchased)
        float dp = e.getResources().getDisplayMetrics().density;
        // 50 dp is converted with the display density and rounded. At density 2.0, for example,
        // the expected height is 100 px.
        assertEquals(Math.round(50 * dp), e.findViewById(R.id.adView).getHeight());
        // The title field's grandparent, the form container, must still get a positive height next
        // to the ad.
        assertTrue(((View) e.findViewById(R.id.title_etv).getParent().getParent()).getHeight() > 0);

        ((EditText) e.findViewById(R.id.title_etv)).setText("  Buy milk ");
        e.findViewById(R.id.ico_hrsep).performClick();   // separator goes into the description
        ((CheckBox) e.findViewById(R.id.due_cb)).setChecked(true);
        // Due tomorrow through the date picker, then 10:30 through the time picker. Each call also
        // asserts the request code the editor uses for that kind of picker.
        pick(c, R.id.date_btn, DatePickerAct.class, 13926, date(1));
        pick(c, R.id.time_btn, TimePickerDlgAct.class, 12763, new Intent().putExtra("h", 10).putExtra("m", 30));
        ((CheckBox) e.findViewById(R.id.rmd_cb)).setChecked(true);
        shadowOf(ctx.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(ctx.getPackageName(), true);
        // The reminder is on the same day as the due date, at 9:15, so it falls before the 10:30
        // due time and the save is accepted.
        pick(c, R.id.rmd_date_btn, DatePickerAct.class, 13926, date(1));
        pick(c, R.id.rmd_time_btn, TimePickerDlgAct.class, 12763, new Intent().putExtra("h", 9).putExtra("m", 15));
        e.findViewById(R.id.ok_btn).performClick();

        assertTrue(e.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        ContentValues cv = all().get(0).getValues();
        // The spaces typed around the title are not in the stored name.
        assertEquals("Buy milk", cv.getAsString("tc_td_name"));
        assertEquals("------", cv.getAsString("tc_td_desc"));
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(cv.getAsLong("tc_td_due_ts"));
        // Both sides are tomorrow's date, so comparing the day of year is enough.
        assertEquals(inDays(1).get(Calendar.DAY_OF_YEAR), due.get(Calendar.DAY_OF_YEAR));
        assertEquals(10, due.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, due.get(Calendar.MINUTE));
        // A dated entry is stored at list position 0.
        assertEquals(0, (int) cv.getAsInteger("tc_td_list_pos"));
        Calendar rmd = (Calendar) due.clone();
        rmd.set(Calendar.HOUR_OF_DAY, 9);
        rmd.set(Calendar.MINUTE, 15);
        // Dividing both sides by 60000 compares whole minutes and ignores seconds and
        // milliseconds. For example, 9:15:42.123 and 9:15:00.000 give the same value.
        assertEquals(rmd.getTimeInMillis() / 60000, cv.getAsLong("tc_td_rmd_ts") / 60000);
        boolean alarmSet = false;
        // Scans every alarm the shadow alarm manager holds. The reminder counts as scheduled only
        // if an alarm fires at exactly the stored reminder time.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(ctx.getSystemService(AlarmManager.class)).getScheduledAlarms())
            alarmSet |= a.triggerAtTime == cv.getAsLong("tc_td_rmd_ts");
        assertTrue(alarmSet);
    }

    @Test
    public void emptyTitleIsRefusedThenUndatedEntryGoesLast() {
        // An existing undated entry at list position 7 sets the highest position.
        ActToDoListTest.addTodo(ctx, "Kept", -1, 0, 7);
        ActEditToDoEntry e = open(new Intent(ctx, ActEditToDoEntry.class)).get();
        // With no title the save is refused with a toast and nothing is written, so only the kept
        // entry remains.
        e.findViewById(R.id.ok_btn).performClick();
        assertEquals("Title", ShadowToast.getTextOfLatestToast());
        assertEquals(1, all().size());
        ((EditText) e.findViewById(R.id.title_etv)).setText("Later");
        e.findViewById(R.id.ok_btn).performClick();
        ContentValues cv = all().get(1).getValues();
        assertEquals("Later", cv.getAsString("tc_td_name"));
        // An undated new entry is placed after the highest position: 7 + 1 = 8.
        assertEquals(8, (int) cv.getAsInteger("tc_td_list_pos"));
    }

    @Test
    public void tapOnListRowEditsChecksReminderThenSaves() throws Exception {
        // An undated entry at position 4. It moves to position 0 once it gets a due date.
        long id = ActToDoListTest.addTodo(ctx, "Old", -1, 0, 4);
        ActivityController<ActEditToDoEntry> c = fromList(l -> {
            View row = ((ViewGroup) l.findViewById(R.id.text_rows_ll)).getChildAt(0);
            long t = SystemClock.uptimeMillis();
            // A down event and then an up event on the first row, 60 ms apart in both event time
            // and wall time, make the list treat the touch as a tap.
            row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            try { Thread.sleep(60); } catch (InterruptedException x) { }  // a tap lasts 20..500 ms
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 1, 1, 0));
        });
        ActEditToDoEntry e = c.get();
        // The list passes the tapped entry's id under "id", and the editor loads the entry for
        // editing from it.
        assertEquals(id, e.getIntent().getLongExtra("id", -1));
        assertEquals("Old", ((EditText) e.findViewById(R.id.title_etv)).getText().toString());
        ((EditText) e.findViewById(R.id.title_etv)).setText("New");

        // a reminder needs a due date not before it
        ((CheckBox) e.findViewById(R.id.rmd_cb)).setChecked(true);
        // The reminder is two days ahead and no due date is set yet, so the save below is refused
        // and the editor stays open.
        pick(c, R.id.rmd_date_btn, DatePickerAct.class, 13926, date(2));
        e.findViewById(R.id.ok_btn).performClick();
        assertEquals("Remind !", ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());

        ((CheckBox) e.findViewById(R.id.due_cb)).setChecked(true);   // due now: reminder after due
        // Clears the recorded toasts, so the next assertion can only match a toast from this
        // second save.
        ShadowToast.reset();
        e.findViewById(R.id.ok_btn).performClick();
        assertEquals("Remind !", ShadowToast.getTextOfLatestToast());

        // A due date three days out is after the two-day reminder, so this save passes and the
        // editor finishes.
        pick(c, R.id.date_btn, DatePickerAct.class, 13926, date(3));
        e.findViewById(R.id.ok_btn).performClick();
        assertTrue(e.isFinishing());

        ContentValues cv = all().get(0).getValues();
        assertEquals("New", cv.getAsString("tc_td_name"));
        assertEquals(0, (int) cv.getAsInteger("tc_td_list_pos"));  // dated now
        assertTrue(cv.getAsLong("tc_td_rmd_ts") < cv.getAsLong("tc_td_due_ts"));
    }

    @Test
    public void deleteAsksThenRemoves() {
        long id = ActToDoListTest.addTodo(ctx, "Gone", -1, 0, 1);
        ActEditToDoEntry e = open(new Intent(ctx, ActEditToDoEntry.class).putExtra("id", id)).get();
        e.findViewById(R.id.delete_btn).performClick();
        // Delete only asks first. The entry goes once OK is clicked in the confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // Drains the work posted by the confirmation before checking that the editor finished and
        // the table is empty.
        shadowOf(getMainLooper()).idle();
        assertTrue(e.isFinishing());
        assertEquals(0, all().size());
    }
}
