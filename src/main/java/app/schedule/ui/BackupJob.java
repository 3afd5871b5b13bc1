package app.schedule.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.LocalFileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import gmin.app.weekplan.schoolplan.lt.R;
import storage.FileShareHelper;

/**
 * Backup and restore of the app's data: the SQLite database file in a zip named
 * yyyyMMdd_HHmmss + R.string.text_bcp_zipFileSuffix, AES-encrypted with the backup password
 * (SharedPreferences R.string.appBackupPass_shPrefName) when one is set.
 */
public class BackupJob {

    /** Tables a restore replaces with the backup's rows: all of them. */
    public static final String[] restoreType = {DbHelper.TABLE_SCHEDULE, DbHelper.TABLE_PROFILE,
            DbHelper.TABLE_TODO, DbHelper.TABLE_HISTORY, DbHelper.TABLE_CONFIG};

    private static char[] password(Context ctx) {
        String pass = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE)
                .getString(ctx.getString(R.string.appBackupPass_shPrefName), "");
        return pass.isEmpty() ? null : pass.toCharArray();
    }

    /** Writes the backup zip into folder bcpPath; returns its path, or null when it failed. */
    public static String backup(String bcpPath, Activity act, DbHelper db) {
        try {
            // fold a write-ahead log into the database file before it is copied
            Cursor c = db.getWritableDatabase().rawQuery("PRAGMA wal_checkpoint(FULL)", null);
            c.moveToFirst();
            c.close();

            File dir = new File(bcpPath);
            dir.mkdirs();
            String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
                    + act.getString(R.string.text_bcp_zipFileSuffix);
            File zip = new File(dir, name);
            zip.delete();

            char[] pass = password(act);
            ZipParameters params = new ZipParameters();
            if (pass != null) {
                params.setEncryptFiles(true);
                params.setEncryptionMethod(EncryptionMethod.AES);
                params.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
            }
            ZipFile zipFile = new ZipFile(zip, pass);
            zipFile.addFile(act.getDatabasePath(db.getDatabaseName()), params);
            zipFile.close();
            return zip.getAbsolutePath();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Reads the database out of the backup zip zipUri (with the backup password) and, unless
     * checkOnly, replaces the rows of the given tables with the backup's. False when the zip cannot
     * be read (wrong file or password) or holds no such database; the data is then unchanged.
     */
    public static boolean restore(boolean checkOnly, String[] tables, Uri zipUri, Activity act, DbHelper db) {
        File tmp = new File(act.getCacheDir(), "restore.db");
        try {
            boolean found = false;
            try (InputStream in = act.getContentResolver().openInputStream(zipUri);
                 ZipInputStream zin = new ZipInputStream(in, password(act))) {
                LocalFileHeader entry;
                while (!found && (entry = zin.getNextEntry()) != null) {
                    if (!entry.getFileName().equals(db.getDatabaseName())) continue;
                    try (OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = zin.read(buf)) > 0) out.write(buf, 0, n);
                    }
                    found = true;
                }
            }
            if (!found) return false;

            SQLiteDatabase src = SQLiteDatabase.openDatabase(tmp.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            SQLiteDatabase dst = db.getWritableDatabase();
            dst.beginTransaction();
            try {
                for (String table : tables) {
                    Cursor rows = src.query(table, null, null, null, null, null, null);
                    if (!checkOnly) dst.delete(table, null, null);
                    while (!checkOnly && rows.moveToNext()) {
                        ContentValues cv = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(rows, cv);
                        dst.insertOrThrow(table, null, cv);
                    }
                    rows.close();
                }
                dst.setTransactionSuccessful();
            } finally {
                dst.endTransaction();
                src.close();
            }
            // the backup path stays the folder chosen on this device
            if (!checkOnly && new FileShareHelper().hasFolderAccess(act)) AppConfigs.refresh(act);
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            tmp.delete();
        }
    }
}
