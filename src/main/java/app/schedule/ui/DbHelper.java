/*
 * Opens the SQLite file weekplan.db at schema version 1 and, on first creation, builds the
 * schedule, profile, to-do, history and config tables with column names read from tc_* string
 * resources, then seeds one group and one audio profile. query turns each cursor row into a
 * QueryRow of id plus all columns. getRow, insertRow, updateRow and deleteRow address single rows
 * by the tc_id column, and the table classes and AppConfigs build on them.
 */
package app.schedule.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import gmin.app.weekplan.schoolplan.lt.R;

import java.util.ArrayList;

/**
 * The app's SQLite database: schedule entries, group and audio-volume profiles, to-do entries,
 * the history log and the key/value settings. Column names are the tc_* strings. A new database
 * gets one group profile and one audio profile, since every schedule entry needs a profile.
 */
public class DbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "weekplan.db";
    public static final String TABLE_SCHEDULE = "schedule";
    public static final String TABLE_PROFILE = "vol_profile";
    public static final String TABLE_TODO = "todo";
    public static final String TABLE_HISTORY = "history";
    public static final String TABLE_CONFIG = "app_config";

    private final Context context;

    public DbHelper(Context context) {
        // onCreate runs only when this database file does not exist yet; an existing file is
        // opened as it is.
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    /**
     * Builds one column definition preceded by a comma, so definitions can be chained after the id
     * column; e.g. col(R.string.tc_sch_hrmin, INT) yields ", " plus that column's name plus "
     * INTEGER NOT NULL DEFAULT 0".
     */
    private String col(int res, String type) {
        return ", " + context.getString(res) + " " + type;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row.
        final String ID = context.getString(R.string.tc_id) + " INTEGER PRIMARY KEY AUTOINCREMENT";
        // NOT NULL with defaults lets an insert omit any column, so the ContentValues of a new row
        // can hold only the fields it sets.
        final String INT = "INTEGER NOT NULL DEFAULT 0";
        final String TEXT = "TEXT NOT NULL DEFAULT ''";

        // The day columns hold 1 for each day the entry repeats on, which ScheduleQuery matches
        // with =1; the reminder time defaults to -1, meaning no reminder, which the alarm query
        // excludes with <>-1.
        db.execSQL("CREATE TABLE " + TABLE_SCHEDULE + " (" + ID
                + col(R.string.tc_sch_name, TEXT) + col(R.string.tc_sch_desc, TEXT)
                + col(R.string.tc_sch_hrmin, INT) + col(R.string.tc_sch_rtcalarm_hrmin, "INTEGER NOT NULL DEFAULT -1")
                + col(R.string.tc_sch_rtcalarm_lastfired_ts, INT) + col(R.string.tc_sch_profile_id, INT)
                + col(R.string.tc_sch_is4audiovol, INT)
                + col(R.string.tc_sch_sun, INT) + col(R.string.tc_sch_mon, INT) + col(R.string.tc_sch_tue, INT)
                + col(R.string.tc_sch_wed, INT) + col(R.string.tc_sch_thu, INT) + col(R.string.tc_sch_fri, INT)
                + col(R.string.tc_sch_sat, INT) + ")");

        // type defaults to 1, so profiles added later differ from the built-in ones of type 0.
        db.execSQL("CREATE TABLE " + TABLE_PROFILE + " (" + ID
                + col(R.string.tc_vp_name, TEXT) + col(R.string.tc_vp_type, "INTEGER NOT NULL DEFAULT 1")
                + col(R.string.tc_vp_is4audiovol, INT)
                + col(R.string.tc_vp_color_h, INT) + col(R.string.tc_vp_color_s, INT) + col(R.string.tc_vp_color_b, INT)
                + col(R.string.tc_vp_vol_music, INT) + col(R.string.tc_vp_music_enabled, INT)
                + col(R.string.tc_vp_vol_ring, INT) + col(R.string.tc_vp_ring_enabled, INT)
                + col(R.string.tc_vp_vol_msg, INT) + col(R.string.tc_vp_msg_enabled, INT)
                + col(R.string.tc_vp_vol_system, INT) + col(R.string.tc_vp_system_enabled, INT)
                + col(R.string.tc_vp_vibrate, INT) + col(R.string.tc_vp_vibrate_enabled, INT) + ")");

        db.execSQL("CREATE TABLE " + TABLE_TODO + " (" + ID
                + col(R.string.tc_td_name, TEXT) + col(R.string.tc_td_desc, TEXT)
                + col(R.string.tc_td_due_ts, "INTEGER NOT NULL DEFAULT -1")
                + col(R.string.tc_td_rmd_ts, "INTEGER NOT NULL DEFAULT -1")
                + col(R.string.tc_td_rmd_lastfired_ts, INT) + col(R.string.tc_td_isdone, INT)
                + col(R.string.tc_td_list_pos, INT) + ")");

        db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (" + ID
                + col(R.string.tc_hist_complete_ts, INT) + col(R.string.tc_hist_td_due_ts, INT)
                + col(R.string.tc_hist_grp_name, TEXT) + col(R.string.tc_hist_item_name, TEXT)
                + col(R.string.tc_hist_item_desc, TEXT) + col(R.string.tc_hist_comment, TEXT) + ")");

        // The UNIQUE name lets AppConfigs.putValue replace a setting's row through
        // CONFLICT_REPLACE.
        db.execSQL("CREATE TABLE " + TABLE_CONFIG + " (" + ID
                + col(R.string.tc_cfg_name, "TEXT NOT NULL UNIQUE") + col(R.string.tc_cfg_value, TEXT) + ")");

        // Seeded here so a new schedule entry of either kind finds a profile through
        // ProfileQuery.findFirst; only color_b receives the colour, as an ARGB int that the footer
        // bar uses as its background.
        db.insert(TABLE_PROFILE, null, defaultProfile(context.getString(R.string.text_Group), 0, 0xFF3F6FA8));
        db.insert(TABLE_PROFILE, null, defaultProfile(context.getString(R.string.text_AudioProfile), 1, 0xFFFF9800));
    }

    /** The built-in profile of a new database (type 0: it can't be deleted). */
    private ContentValues defaultProfile(String name, int isAudio, int color) {
        ContentValues cv = new ContentValues();
        cv.put(context.getString(R.string.tc_vp_name), name);
        cv.put(context.getString(R.string.tc_vp_type), 0);
        cv.put(context.getString(R.string.tc_vp_is4audiovol), isAudio);
        cv.put(context.getString(R.string.tc_vp_color_b), color);
        return cv;
    }

    /** Rows of a table as QueryRows; where and orderBy may be null. */
    public ArrayList<QueryRow> query(String table, String where, String[] args, String orderBy) {
        ArrayList<QueryRow> rows = new ArrayList<QueryRow>();
        String idCol = context.getString(R.string.tc_id);
        // A null column list returns every column, so each QueryRow carries the full row.
        Cursor c = getReadableDatabase().query(table, null, where, args, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                ContentValues cv = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, cv);
                // The id is read back from the tc_id column that each of these tables has.
                rows.add(new QueryRow(cv.getAsLong(idCol), cv));
            }
        } finally {
            c.close();
        }
        return rows;
    }

    /** One row by id, or empty ContentValues when there is none. */
    public ContentValues getRow(String table, long id) {
        ArrayList<QueryRow> rows = query(table, context.getString(R.string.tc_id) + "=?", new String[]{String.valueOf(id)}, null);
        // A missing id yields an empty ContentValues rather than null; callers test size() == 0.
        return rows.isEmpty() ? new ContentValues() : rows.get(0).getValues();
    }

    public long insertRow(String table, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return getWritableDatabase().insert(table, null, values);
    }

    public int updateRow(String table, long id, ContentValues values) {
        // Returns the count of rows changed: 0 when no row has that id, and at most 1 since the id
        // is the primary key.
        return getWritableDatabase().update(table, values, context.getString(R.string.tc_id) + "=?", new String[]{String.valueOf(id)});
    }

    public int deleteRow(String table, long id) {
        return getWritableDatabase().delete(table, context.getString(R.string.tc_id) + "=?", new String[]{String.valueOf(id)});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
