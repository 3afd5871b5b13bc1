package app.schedule.ui;

import android.content.ContentValues;
import android.content.Context;

import gmin.app.weekplan.schoolplan.lt.R;

import java.util.ArrayList;

/**
 * Group and audio-volume profiles.
 */
public class ProfileQuery {

    public static ContentValues getProfile(long id, Context context, DbHelper db) {
        return db.getRow(DbHelper.TABLE_PROFILE, id);
    }

    /** The first profile stored of one kind (isAudio 0: groups, 1: audio-volume profiles), which a new schedule entry starts with. */
    public static ContentValues findFirst(int isAudio, Context context, DbHelper db) {
        ArrayList<QueryRow> rows = db.query(DbHelper.TABLE_PROFILE, context.getString(R.string.tc_vp_is4audiovol) + "=?",
                new String[]{String.valueOf(isAudio)}, context.getString(R.string.tc_id));
        return rows.isEmpty() ? new ContentValues() : rows.get(0).getValues();
    }

    /** Profiles of one kind (isAudio 0: groups, 1: audio-volume profiles), by name. */
    public static ArrayList<QueryRow> getProfiles(int isAudio, Context context, DbHelper db) {
        return db.query(DbHelper.TABLE_PROFILE, context.getString(R.string.tc_vp_is4audiovol) + "=?",
                new String[]{String.valueOf(isAudio)}, context.getString(R.string.tc_vp_name));
    }

    public static long insertProfile(ContentValues values, Context context, DbHelper db) {
        return db.insertRow(DbHelper.TABLE_PROFILE, values);
    }

    public static int updateProfile(long id, ContentValues values, Context context, DbHelper db) {
        return db.updateRow(DbHelper.TABLE_PROFILE, id, values);
    }

    /** Deletes a profile and the schedule entries that use it. */
    public static int deleteProfile(long id, Context context, DbHelper db) {
        db.getWritableDatabase().delete(DbHelper.TABLE_SCHEDULE, context.getString(R.string.tc_sch_profile_id) + "=?",
                new String[]{String.valueOf(id)});
        return db.deleteRow(DbHelper.TABLE_PROFILE, id);
    }
}
