package app.schedule.ui;

import android.content.ContentValues;
import android.content.Context;

import gmin.app.weekplan.schoolplan.lt.R;

import java.util.ArrayList;

/**
 * To-do entries. A due or reminder time of -1 means none is set.
 */
public class TodoRepo {

    public static ContentValues getEntry(long id, Context context, DbHelper db) {
        return db.getRow(DbHelper.TABLE_TODO, id);
    }

    public static long insertEntry(ContentValues values, Context context, DbHelper db) {
        return db.insertRow(DbHelper.TABLE_TODO, values);
    }

    public static int updateEntry(long id, ContentValues values, Context context, DbHelper db) {
        return db.updateRow(DbHelper.TABLE_TODO, id, values);
    }

    public static int deleteEntry(long id, Context context, DbHelper db) {
        return db.deleteRow(DbHelper.TABLE_TODO, id);
    }

    /** The highest list position in use, 0 when there is none. */
    public static int getLastListPos(Context context, DbHelper db) {
        int last = 0;
        String pos = context.getString(R.string.tc_td_list_pos);
        for (QueryRow row : db.query(DbHelper.TABLE_TODO, null, null, pos + " DESC")) {
            last = row.getValues().getAsInteger(pos);
            break;
        }
        return last;
    }

    /**
     * mode 0: the entries of the list, undated ones and those due in [from, to], in list order
     * (dated entries, position 0, by due time, then undated ones by position).
     * mode 1: the entries whose reminder falls in [from, to], by reminder time.
     */
    public static ArrayList<QueryRow> queryEntries(long from, long to, Context context, DbHelper db, int mode) {
        String due = context.getString(R.string.tc_td_due_ts);
        String rmd = context.getString(R.string.tc_td_rmd_ts);
        String[] range = {String.valueOf(from), String.valueOf(to)};
        if (mode == 1)
            return db.query(DbHelper.TABLE_TODO, rmd + "<>-1 AND " + rmd + ">=? AND " + rmd + "<=?", range, rmd);
        return db.query(DbHelper.TABLE_TODO, due + "=-1 OR (" + due + ">=? AND " + due + "<=?)", range,
                context.getString(R.string.tc_td_list_pos) + ", " + due);
    }

    /** The entries with a reminder set, mode 0: due up to now, 1: after now, by reminder time. */
    public static ArrayList<QueryRow> getReminders(Context context, DbHelper db, int mode) {
        String rmd = context.getString(R.string.tc_td_rmd_ts);
        return db.query(DbHelper.TABLE_TODO, rmd + "<>-1 AND " + rmd + (mode == 0 ? "<=?" : ">?"),
                new String[]{String.valueOf(System.currentTimeMillis())}, rmd);
    }
}
