package app.schedule.ui;

import android.content.ContentValues;
import android.content.Context;

import gmin.app.weekplan.schoolplan.lt.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Schedule entries. Lists come ordered by time, so rows of one time come together, as the grid,
 * the report and the alarm loops expect.
 */
public class ScheduleQuery {

    private static final int[] DAY_COLUMNS = {R.string.tc_sch_sun, R.string.tc_sch_mon, R.string.tc_sch_tue,
            R.string.tc_sch_wed, R.string.tc_sch_thu, R.string.tc_sch_fri, R.string.tc_sch_sat};

    public static ContentValues getById(long id, Context context, DbHelper db) {
        return db.getRow(DbHelper.TABLE_SCHEDULE, id);
    }

    /**
     * Entries of one kind (isAudio 0: calendar entries, 1: audio-volume entries), order 0 by start
     * time, 1 by reminder time.
     */
    public static ArrayList<QueryRow> getSchedules(int isAudio, int order, Context context, DbHelper db) {
        String time = context.getString(order == 0 ? R.string.tc_sch_hrmin : R.string.tc_sch_rtcalarm_hrmin);
        return db.query(DbHelper.TABLE_SCHEDULE, context.getString(R.string.tc_sch_is4audiovol) + "=?",
                new String[]{String.valueOf(isAudio)}, time + ", " + context.getString(R.string.tc_id));
    }

    /**
     * Entries of both kinds set on the given Calendar.DAY_OF_WEEK that have a reminder, by
     * reminder time: the alarms of that day.
     */
    public static ArrayList<QueryRow> getForDayOfWeek(int dayOfWeek, Context context, DbHelper db) {
        String rmd = context.getString(R.string.tc_sch_rtcalarm_hrmin);
        return getForDay(dayOfWeek, " AND " + rmd + "<>-1", rmd, context, db);
    }

    /** All entries set on the given Calendar.DAY_OF_WEEK, by start time. */
    public static ArrayList<QueryRow> getDayEntries(int dayOfWeek, Context context, DbHelper db) {
        return getForDay(dayOfWeek, "", context.getString(R.string.tc_sch_hrmin), context, db);
    }

    private static ArrayList<QueryRow> getForDay(int dayOfWeek, String andWhere, String order, Context context, DbHelper db) {
        String day = context.getString(DAY_COLUMNS[dayOfWeek - Calendar.SUNDAY]);
        return db.query(DbHelper.TABLE_SCHEDULE, day + "=1" + andWhere, null, order + ", " + context.getString(R.string.tc_id));
    }

    public static long insert(ContentValues values, Context context, DbHelper db) {
        return db.insertRow(DbHelper.TABLE_SCHEDULE, values);
    }

    public static int update(long id, ContentValues values, Context context, DbHelper db) {
        return db.updateRow(DbHelper.TABLE_SCHEDULE, id, values);
    }

    public static int delete(long id, Context context, DbHelper db) {
        return db.deleteRow(DbHelper.TABLE_SCHEDULE, id);
    }
}
