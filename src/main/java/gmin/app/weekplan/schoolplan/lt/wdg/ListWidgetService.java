package gmin.app.weekplan.schoolplan.lt.wdg;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.Calendar;

import app.schedule.ui.DateTimeFormats;
import app.schedule.ui.DbHelper;
import app.schedule.ui.QueryRow;
import app.schedule.ui.ScheduleQuery;
import gmin.app.weekplan.schoolplan.lt.R;

/**
 * Feeds ListWidgetProvider's list: one row (time and name) per schedule entry set on today's weekday.
 */
public class ListWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TodayEntriesFactory(getApplicationContext());
    }

    static class TodayEntriesFactory implements RemoteViewsFactory {
        private final Context ctx;
        private DbHelper dbHelper;
        private ArrayList<QueryRow> rows = new ArrayList<QueryRow>();

        TodayEntriesFactory(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        public void onCreate() {
            dbHelper = new DbHelper(ctx);
        }

        @Override
        public void onDataSetChanged() {
            rows = ScheduleQuery.getDayEntries(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), ctx, dbHelper);
        }

        @Override
        public void onDestroy() {
            dbHelper.close();
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            ContentValues cv = rows.get(position).getValues();
            RemoteViews row = new RemoteViews(ctx.getPackageName(), R.layout.list_widget_row);
            row.setTextViewText(R.id.wdg_time_tv,
                    DateTimeFormats.formatHourMinuteCode(ctx, cv.getAsInteger(ctx.getString(R.string.tc_sch_hrmin))));
            row.setTextViewText(R.id.wdg_name_tv, cv.getAsString(ctx.getString(R.string.tc_sch_name)));
            return row;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return rows.get(position).getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
