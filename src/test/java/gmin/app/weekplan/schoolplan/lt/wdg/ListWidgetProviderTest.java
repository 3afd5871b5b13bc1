package gmin.app.weekplan.schoolplan.lt.wdg;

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
import gmin.app.weekplan.schoolplan.lt.R;

@RunWith(RobolectricTestRunner.class)
public class ListWidgetProviderTest {
    private static final int[] DAYS = {R.string.tc_sch_sun, R.string.tc_sch_mon, R.string.tc_sch_tue,
            R.string.tc_sch_wed, R.string.tc_sch_thu, R.string.tc_sch_fri, R.string.tc_sch_sat};

    private static void addEntry(Context ctx, DbHelper db, String name, int hrmin, int dayOfWeek) {
        ContentValues cv = new ContentValues();
        cv.put(ctx.getString(R.string.tc_sch_name), name);
        cv.put(ctx.getString(R.string.tc_sch_hrmin), hrmin);
        cv.put(ctx.getString(R.string.tc_sch_rtcalarm_hrmin), hrmin - 10);
        cv.put(ctx.getString(DAYS[dayOfWeek - 1]), 1);
        cv.put(ctx.getString(R.string.tc_sch_profile_id), ProfileQuery.findFirst(0, ctx, db).getAsLong(ctx.getString(R.string.tc_id)));
        ScheduleQuery.insert(cv, ctx, db);
    }

    @Test
    public void widgetListShowsTodaysEntriesWithTimeAndName() {
        Context ctx = RuntimeEnvironment.getApplication();
        DbHelper db = new DbHelper(ctx);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        addEntry(ctx, db, "Physics", 1120, today);
        addEntry(ctx, db, "Art", 900, today % 7 + 1);   // tomorrow only
        db.close();

        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.setupService(ListWidgetService.class).onGetViewFactory(new Intent());
        factory.onCreate();
        factory.onDataSetChanged();
        assertEquals(1, factory.getCount());

        View row = factory.getViewAt(0).apply(ctx, new FrameLayout(ctx));
        assertEquals(DateTimeFormats.formatHourMinuteCode(ctx, 1120),
                ((TextView) row.findViewById(R.id.wdg_time_tv)).getText().toString());
        assertEquals("Physics", ((TextView) row.findViewById(R.id.wdg_name_tv)).getText().toString());
        factory.onDestroy();
    }
}
