/*
 * Supplies the rows of the home-screen list. Each factory opens a DbHelper in onCreate, reloads
 * both lists in onDataSetChanged, and closes the helper in onDestroy. getCount, getViewAt and
 * getItemId treat the two lists as one sequence: schedule rows take positions 0 to rows.size()-1
 * and to-dos follow. All three methods therefore depend on splitting a position the same way.
 */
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
import app.schedule.ui.TodoRepo;
import gmin.app.weekplan.schoolplan.lt.R;

/**
 * Feeds ListWidgetProvider's list: one row (time and name) per schedule entry set on today's weekday,
 * then one per open to-do due today.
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
        private final ArrayList<QueryRow> todos = new ArrayList<QueryRow>();

        TodayEntriesFactory(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        public void onCreate() {
            dbHelper = new DbHelper(ctx);
        }

        @Override
        public void onDataSetChanged() {
            // DAY_OF_WEEK gives 1 for Sunday to 7 for Saturday, and the value is passed on
            // unchanged.
            rows = ScheduleQuery.getDayEntries(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), ctx, dbHelper);
            Calendar day = Calendar.getInstance();
            // Setting the fields this way does not touch milliseconds, so the next line zeroes
            // them to get exact local midnight.
            day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), 0, 0, 0);
            day.set(Calendar.MILLISECOND, 0);
            long from = day.getTimeInMillis();
            // The range runs from today's midnight to one millisecond before the next midnight,
            // that is 00:00:00.000 through 23:59:59.999.
            day.add(Calendar.DATE, 1);
            // The list is cleared before refilling; otherwise every reload would add the day's
            // to-dos again.
            todos.clear();
            // A to-do is kept only when its due time is not -1 and its isdone value is not 1.
            for (QueryRow todo : TodoRepo.queryEntries(from, day.getTimeInMillis() - 1, ctx, dbHelper, 0))
                if (todo.getValues().getAsLong(ctx.getString(R.string.tc_td_due_ts)) != -1
                        && todo.getValues().getAsInteger(ctx.getString(R.string.tc_td_isdone)) != 1)
                    todos.add(todo);
        }

        @Override
        public void onDestroy() {
            dbHelper.close();
        }

        @Override
        public int getCount() {
            // The widget sees a single list whose length is the sum of both lists.
            return rows.size() + todos.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews row = new RemoteViews(ctx.getPackageName(), R.layout.list_widget_row);
            if (position < rows.size()) {
                ContentValues cv = rows.get(position).getValues();
                row.setTextViewText(R.id.wdg_time_tv,
                        DateTimeFormats.formatHourMinuteCode(ctx, cv.getAsInteger(ctx.getString(R.string.tc_sch_hrmin))));
                row.setTextViewText(R.id.wdg_name_tv, cv.getAsString(ctx.getString(R.string.tc_sch_name)));
            } else {
                // Subtracting rows.size() here must match the same split used in getItemId.
                ContentValues cv = todos.get(position - rows.size()).getValues();
                Calendar due = Calendar.getInstance();
                due.setTimeInMillis(cv.getAsLong(ctx.getString(R.string.tc_td_due_ts)));
                row.setTextViewText(R.id.wdg_time_tv, DateTimeFormats.formatTime(ctx, due));
                row.setTextViewText(R.id.wdg_name_tv, cv.getAsString(ctx.getString(R.string.tc_td_name)));
            }
            return row;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the widget use the system's default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Both kinds of row inflate the same list_widget_row layout, so one view type is
            // enough.
            return 1;
        }

        /**
         * For example, a to-do with id 7 reports -7, while a schedule entry with id 7 reports 7.
         */
        @Override
        public long getItemId(int position) {
            // to-dos take negative ids, so they never equal a schedule entry's
            return position < rows.size() ? rows.get(position).getId() : -todos.get(position - rows.size()).getId();
        }

        @Override
        public boolean hasStableIds() {
            // Stable ids hold because getItemId derives each id from the row itself, not from its
            // position.
            return true;
        }
    }
}
