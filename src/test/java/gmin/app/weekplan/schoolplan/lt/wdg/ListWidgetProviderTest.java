/*
 * Checks that the list widget's view factory shows today's schedule entries first and then the
 * open to-dos due today, and that it drops a to-do once it is marked done. The test drives the
 * factory in the order a widget host uses: onCreate, then onDataSetChanged, then getCount and
 * getViewAt. It calls onDataSetChanged again after the data changes.
 */
package gmin.app.weekplan.schoolplan.lt.wdg;

import static gmin.app.weekplan.schoolplan.lt.ActToDoListTest.addTodo;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import app.schedule.ui.DateTimeFormats;
import app.schedule.ui.DbHelper;
import app.schedule.ui.ProfileQuery;
import app.schedule.ui.ScheduleQuery;
import app.schedule.ui.TodoRepo;
import gmin.app.weekplan.schoolplan.lt.R;

@RunWith(RobolectricTestRunner.class)
public class ListWidgetProviderTest {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, since Calendar counts Sunday as 1: day 2 (Monday)
     * picks DAYS[1], the Monday column.
     */
    private static final int[] DAYS = {R.string.tc_sch_sun, R.string.tc_sch_mon, R.string.tc_sch_tue,
            R.string.tc_sch_wed, R.string.tc_sch_thu, R.string.tc_sch_fri, R.string.tc_sch_sat};

    private static void addEntry(Context ctx, DbHelper db, String name, int hrmin, int dayOfWeek) {
        ContentValues cv = new ContentValues();
        cv.put(ctx.getString(R.string.tc_sch_name), name);
        cv.put(ctx.getString(R.string.tc_sch_hrmin), hrmin);
        // The reminder column gets the time code minus 10, for example 1110 for 1120.
        cv.put(ctx.getString(R.string.tc_sch_rtcalarm_hrmin), hrmin - 10);
        cv.put(ctx.getString(DAYS[dayOfWeek - 1]), 1);
        cv.put(ctx.getString(R.string.tc_sch_profile_id), ProfileQuery.findFirst(0, ctx, db).getAsLong(ctx.getString(R.string.tc_id)));
        ScheduleQuery.insert(cv, ctx, db);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetListShowsTodaysEntriesThenOpenTodosDueToday() {
        Context ctx = RuntimeEnvironment.getApplication();
        DbHelper db = new DbHelper(ctx);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        addEntry(ctx, db, "Physics", 1120, today);
        // today % 7 + 1 turns 7 (Saturday) into 1 (Sunday) and any other day d into d + 1, e.g. 3
        // into 4.
        addEntry(ctx, db, "Art", 900, today % 7 + 1);   // tomorrow only
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 45);
        long essay = addTodo(ctx, "Essay", noon.getTimeInMillis(), 0, 0);
        addTodo(ctx, "Posted", noon.getTimeInMillis(), 1, 0);                 // done
        addTodo(ctx, "Someday", -1, 0, 0);                                    // undated
        addTodo(ctx, "Later", noon.getTimeInMillis() + 86400000L, 0, 0);     // tomorrow

        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.setupService(ListWidgetService.class).onGetViewFactory(new Intent());
        factory.onCreate();
        // The rows load here, after onCreate. Of the six rows, only Physics (today) and Essay
        // (open, dated today) should count: Art and Later fall tomorrow, Posted is done and
        // Someday has no date.
        factory.onDataSetChanged();
        assertEquals(2, factory.getCount());

        // RemoteViews only describe a layout; apply inflates them into a real View, with the
        // FrameLayout as parent, so that the TextViews can be read.
        View row = factory.getViewAt(0).apply(ctx, new FrameLayout(ctx));
        assertEquals(DateTimeFormats.formatHourMinuteCode(ctx, 1120), text(row, R.id.wdg_time_tv));
        assertEquals("Physics", text(row, R.id.wdg_name_tv));
        row = factory.getViewAt(1).apply(ctx, new FrameLayout(ctx));
        assertEquals(DateTimeFormats.formatHourMinuteCode(ctx, 1245), text(row, R.id.wdg_time_tv));
        assertEquals("Essay", text(row, R.id.wdg_name_tv));

        ContentValues done = new ContentValues();
        done.put(ctx.getString(R.string.tc_td_isdone), 1);
        // Only the done column changes, and getCount follows only after the factory reloads.
        TodoRepo.updateEntry(essay, done, ctx, db);
        factory.onDataSetChanged();   // the refresh after a to-do change
        assertEquals(1, factory.getCount());
        factory.onDestroy();
        db.close();
    }
}
