package app.schedule.ui;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

import gmin.app.weekplan.schoolplan.lt.R;

/**
 * Rows of the history table (DbHelper.TABLE_HISTORY): one row per finished to-do entry, with its
 * completion and due times, names and the closing comment.
 */
public class HistoryTable {

    /** Inserts a history row and returns its id (-1 on failure). */
    public static long insertEntry(ContentValues values, Context context, DbHelper db) {
        return db.insertRow(DbHelper.TABLE_HISTORY, values);
    }

    /** The row with that id, or empty ContentValues when there is none. */
    public static ContentValues getEntry(long id, Context context, DbHelper db) {
        return db.getRow(DbHelper.TABLE_HISTORY, id);
    }

    public static int updateEntry(long id, ContentValues values, Context context, DbHelper db) {
        return db.updateRow(DbHelper.TABLE_HISTORY, id, values);
    }

    /** All history rows, newest completion first. */
    public static ArrayList<QueryRow> getEntries(Context context, DbHelper db) {
        return db.query(DbHelper.TABLE_HISTORY, null, null,
                context.getString(R.string.tc_hist_complete_ts) + " DESC, " + context.getString(R.string.tc_id) + " DESC");
    }
}
