package gmin.app.weekplan.schoolplan.lt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.content.*;
import android.view.*;
import android.widget.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;

import app.schedule.ui.DbHelper;
import app.schedule.ui.HistoryTable;
import app.schedule.ui.QueryRow;
import app.schedule.ui.TodoRepo;
import gmin.app.weekplan.schoolplan.lt.history.ActHistoryLog;
import gmin.app.weekplan.schoolplan.lt.history.DlgAddHistClosingComment;

/** To-do list: filters, ticking done (history + comment), order screen, history screen (row tap: ActEditToDoEntryTest). */
@RunWith(RobolectricTestRunner.class)
public class ActToDoListTest {

    /**
     * Every controller built by start, kept so tearDown can shut each one down.
     */
    private final ArrayList<ActivityController<?>> started = new ArrayList<>();
    private Context ctx;

    @Before
    public void setUp() {
        // the list loads in an AsyncTask: run it at once, its UI posts then wait for idle()
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ctx = org.robolectric.RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) c.pause().stop().destroy(); // ends the pulse thread
    }

    /**
     * Inserts a to-do row whose description is name + " text" and returns the new id. due is a
     * millisecond time or -1 for undated, done is 0 or 1 in these tests, and pos is the list
     * position. Each call opens and closes its own DbHelper.
     */
    public static long addTodo(Context ctx, String name, long due, int done, int pos) {
        ContentValues cv = new ContentValues();
        cv.put("tc_td_name", name);
        cv.put("tc_td_desc", name + " text");
        cv.put("tc_td_due_ts", due);
        cv.put("tc_td_isdone", done);
        cv.put("tc_td_list_pos", pos);
        DbHelper db = new DbHelper(ctx);
        long id = TodoRepo.insertEntry(cv, ctx, db);
        db.close();
        return id;
    }

    /**
     * Builds through setup, records the controller for tearDown and idles the looper, so the
     * list's load has reached the screen.
     */
    private <T extends Activity> T start(Class<T> cls, Intent i) {
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        started.add(c);
        shadowOf(getMainLooper()).idle();
        return c.get();
    }

    /** per row of the container: its cells' texts joined by "|" */
    static ArrayList<String> rows(Activity a, int container) {
        ArrayList<String> out = new ArrayList<>();
        ViewGroup ll = a.findViewById(container);
        for (int i = 0; i < ll.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) ll.getChildAt(i);
            StringBuilder sb = new StringBuilder();
            // Every child of a row is cast to TextView, so a row holding another view type throws.
            // Each cell's text is followed by '|', so cells "Open" and "Open text" give "Open|Open
            // text|".
            for (int j = 0; j < row.getChildCount(); j++) sb.append(((TextView) row.getChildAt(j)).getText()).append('|');
            out.add(sb.toString());
        }
        return out;
    }

    static ArrayList<String> rows(Activity a) {
        return rows(a, R.id.text_rows_ll);
    }

    /**
     * Clicks a view in the most recently shown dialog and drains the looper, so the click's
     * effects are done.
     */
    private static void clickInLatestDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Opens the screen's menu dialog, then clicks the given item in it.
     */
    private void menu(Activity a, int item) {
        a.findViewById(R.id.menu_btn).performClick();
        shadowOf(getMainLooper()).idle();
        clickInLatestDialog(item);
    }

    @Test
    public void listShowsDayDistanceAndFiltersAreKept() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 20);
        // Due 20 days from now, which the list shows with a +20 day distance.
        addTodo(ctx, "Far", c.getTimeInMillis(), 0, 0);
        addTodo(ctx, "Open", -1, 0, 1);
        addTodo(ctx, "Closed", -1, 1, 2);
        ActToDoList a = start(ActToDoList.class, null);
        String all = rows(a).toString();
        // The unfiltered list shows the dated, the open and the done entry. On failure the message
        // is the whole row dump.
        assertTrue(all, all.contains("+20|") && all.contains("Open|Open text|") && all.contains("Closed|"));

        menu(a, R.id.what2show_btn);
        clickInLatestDialog(R.id.what_open_only);
        // The open-only filter hides the done entry.
        assertFalse(rows(a).toString().contains("Closed|"));

        // Limiting to seven days drops the 20-day entry, and the open-only filter still hides
        // Closed.
        menu(a, R.id.listLength_btn);
        clickInLatestDialog(R.id.limit_in7days);
        assertEquals(1, rows(a).size());   // only the undated open entry
        SharedPreferences p = a.getSharedPreferences("tdp", Context.MODE_PRIVATE);
        // The two menu choices are stored as codes in the tdp preferences: vm 2 and lm 3.
        assertEquals(2, p.getInt("vm", 0));
        assertEquals(3, p.getInt("lm", 0));

        // a new list screen starts with the kept filters
        ActToDoList b = start(ActToDoList.class, null);
        assertEquals(1, rows(b).size());
    }

    @Test
    public void tickMarksDoneLogsHistoryAndAsksForComment() {
        long id = addTodo(ctx, "Pay bill", -1, 0, 1);
        ActToDoList a = start(ActToDoList.class, null);
        // Check boxes sit in their own container, cb_rows_ll, beside the text rows, and are
        // indexed the same way.
        ViewGroup cbRow = (ViewGroup) ((ViewGroup) a.findViewById(R.id.cb_rows_ll)).getChildAt(0);
        cbRow.getChildAt(0).performClick();   // the row's check box

        DbHelper db = new DbHelper(ctx);
        // Ticking sets the done flag at once and writes one history row.
        assertEquals(1, (int) TodoRepo.getEntry(id, ctx, db).getAsInteger("tc_td_isdone"));
        ArrayList<QueryRow> hist = HistoryTable.getEntries(ctx, db);
        assertEquals(1, hist.size());

        Intent commentIntent = shadowOf(a).getNextStartedActivity();
        assertEquals(DlgAddHistClosingComment.class.getName(), commentIntent.getComponent().getClassName());
        // The list then starts the comment dialog with the new history row's id under "id".
        assertEquals(hist.get(0).getId(), commentIntent.getLongExtra("id", -1));

        clickInLatestDialog(R.id.ok_btn);   // the confirm dialog: OK deletes the done entry
        // The to-do entry is gone, but its history row stays to receive the comment.
        assertEquals(0, TodoRepo.getEntry(id, ctx, db).size());

        Activity dlg = start(DlgAddHistClosingComment.class, commentIntent);
        ((EditText) dlg.findViewById(R.id.hist_comment_etv)).setText(" paid by card ");
        dlg.findViewById(R.id.ok_btn).performClick();
        assertTrue(dlg.isFinishing());
        // The comment is stored without the spaces typed around it.
        assertEquals("paid by card", HistoryTable.getEntry(hist.get(0).getId(), ctx, db)
                .getAsString("tc_hist_comment"));
        db.close();

        // history screen from the list's menu shows the row with its comment
        menu(a, R.id.act_opt_history);
        ShadowActivity.IntentForResult hi = shadowOf(a).getNextStartedActivityForResult();
        // The history screen is started for a result with request code 23037.
        assertEquals(23037, hi.requestCode);
        Activity log = start(ActHistoryLog.class, hi.intent);
        ArrayList<String> shown = rows(log, R.id.hist_rows_ll);
        assertEquals(1, shown.size());
        // The history row repeats the name and description and ends with the comment cell.
        assertTrue(shown.get(0), shown.get(0).contains("Pay bill|Pay bill text|") && shown.get(0).endsWith("paid by card|"));
    }

    @Test
    public void orderScreenMovesUndatedEntries() {
        long first = addTodo(ctx, "First", -1, 0, 1);
        long second = addTodo(ctx, "Second", -1, 0, 2);
        ActToDoList a = start(ActToDoList.class, null);
        // Two undated entries at positions 1 and 2 show in that order. The leading '|' is the
        // row's empty first cell.
        assertTrue(rows(a).get(0).startsWith("|First|"));

        menu(a, R.id.todoOrder_btn);
        ShadowActivity.IntentForResult oi = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(14564, oi.requestCode);
        // The order screen is built from the intent the list started, since Robolectric does not
        // launch it by itself.
        Activity order = start(ActSetTodoListOrder.class, oi.intent);
        ViewGroup orderRows = order.findViewById(R.id.order_rows_ll);
        ((ViewGroup) orderRows.getChildAt(0)).getChildAt(1).performClick();  // "up" on the first row: stays
        ((ViewGroup) orderRows.getChildAt(0)).getChildAt(2).performClick();  // "down" on the first row
        assertTrue(rows(order, R.id.order_rows_ll).get(0).startsWith("Second|"));
        order.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());

        DbHelper db = new DbHelper(ctx);
        // Saving the order screen swaps the stored positions: Second gets 1 and First gets 2.
        assertEquals(1, (int) TodoRepo.getEntry(second, ctx, db).getAsInteger("tc_td_list_pos"));
        assertEquals(2, (int) TodoRepo.getEntry(first, ctx, db).getAsInteger("tc_td_list_pos"));
        db.close();

        // The list shows the new order only after a refresh reloads it.
        a.findViewById(R.id.refresh_btn).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(rows(a).get(0).startsWith("|Second|"));
    }
}
