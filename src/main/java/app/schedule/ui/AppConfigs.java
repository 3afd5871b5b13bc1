/*
 * Keeps the app's settings as name/value rows of DbHelper.TABLE_CONFIG. The constructor writes a
 * default for each listed setting that has no row yet, so later reads of those keys find a value.
 * getValue and putValue work on a DbHelper that the caller opens and closes, while getValues and
 * refresh open and close their own. putValue relies on the name column being UNIQUE, so a second
 * write to a key replaces its row. setLanguage changes the locale of the context's resources, not
 * any stored setting.
 */
package app.schedule.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;

import gmin.app.weekplan.schoolplan.lt.R;

import java.util.Locale;

import storage.FileShareHelper;

/**
 * The app's settings, kept as key/value rows of the config table. Creating an instance makes
 * sure every setting has its default.
 */
public class AppConfigs {

    private final Context context;

    public AppConfigs(Context context) {
        this.context = context;
        DbHelper db = new DbHelper(context);
        String[][] defaults = {
                {context.getString(R.string.appCfg_appRunState), "1"},
                {context.getString(R.string.appCfg_bcp_path), ""},
                {context.getString(R.string.appCfg_rmdToneName), context.getString(R.string.text_Default)},
                {context.getString(R.string.appCfg_rmdToneUriStr), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()},
                {context.getString(R.string.appCfg_rmdVolume), "5"},
                {context.getString(R.string.appCfg_alertPeriodMs), "5000"},
        };
        // Only missing keys get a default, so values the user has already changed survive each new
        // instance.
        for (String[] kv : defaults) {
            if (getValue(context, db, kv[0]) == null)
                putValue(context, db, kv[0], kv[1]);
        }
        db.close();
    }

    /** Shows the app's texts in the given language. */
    public void setLanguage(String language) {
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(new Locale(language));
        // Strings read from these resources after this call use the new locale.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** The stored value of a setting, or null when it has none. */
    public static String getValue(Context context, DbHelper db, String key) {
        // The name column is UNIQUE, so the loop sees at most one row and returns its value on the
        // first pass.
        for (QueryRow row : db.query(DbHelper.TABLE_CONFIG, context.getString(R.string.tc_cfg_name) + "=?", new String[]{key}, null))
            return row.getValues().getAsString(context.getString(R.string.tc_cfg_value));
        return null;
    }

    /** All settings, key to value. */
    public static ContentValues getValues(Context context) {
        DbHelper db = new DbHelper(context);
        ContentValues values = new ContentValues();
        for (QueryRow row : db.query(DbHelper.TABLE_CONFIG, null, null, null))
            values.put(row.getValues().getAsString(context.getString(R.string.tc_cfg_name)),
                    row.getValues().getAsString(context.getString(R.string.tc_cfg_value)));
        db.close();
        return values;
    }

    public static void putValue(Context context, DbHelper db, String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put(context.getString(R.string.tc_cfg_name), key);
        cv.put(context.getString(R.string.tc_cfg_value), value);
        // With CONFLICT_REPLACE, a row whose name clashes is deleted and the new one inserted, so
        // writing an existing key overwrites it (the row gets a new id) instead of failing.
        db.getWritableDatabase().insertWithOnConflict(DbHelper.TABLE_CONFIG, null, cv,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Takes the folder chosen through FileShareHelper as the backup and report folder. */
    public static void refresh(Context context) {
        String path = FileShareHelper.getFolderPath(context);
        // Without a chosen folder, the stored path is left as it is.
        if (path == null) return;
        DbHelper db = new DbHelper(context);
        putValue(context, db, context.getString(R.string.appCfg_bcp_path), path);
        db.close();
    }
}
