package storage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import java.io.File;

/**
 * The folder the user chose through the system's document picker (backups, reports) and the
 * files picked from it. The folder's tree Uri is kept in the SharedPreferences {@link #PREFS}
 * under {@link #KEY_FOLDER_URI}, with a persisted read/write permission on it.
 */
public class FileShareHelper {

    public static final String PREFS = "storage.FileShareHelper";
    public static final String KEY_FOLDER_URI = "folderTreeUri";

    private static final int RW = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

    /** True when a folder is stored and its persisted read/write permission is still held. */
    public boolean hasFolderAccess(Context context) {
        Uri folder = getFolderUri(context);
        if (folder == null) return false;
        for (UriPermission p : context.getContentResolver().getPersistedUriPermissions()) {
            if (p.getUri().equals(folder) && p.isReadPermission() && p.isWritePermission()) return true;
        }
        return false;
    }

    /** Opens the system folder picker; the result comes back with request code 17032. */
    public void chooseFolder(Activity activity) {
        activity.startActivityForResult(folderPicker(), 17032);
    }

    /** Same picker, request code 17033: the backup runs once the folder is saved. */
    public void chooseFolderForBackup(Activity activity) {
        activity.startActivityForResult(folderPicker(), 17033);
    }

    /** Opens the system file picker (in startFolder when given) for a backup zip; request code 17034. */
    public void chooseRestoreFile(Activity activity, Uri startFolder) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        if (startFolder != null && Build.VERSION.SDK_INT >= 26)
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, startFolder);
        activity.startActivityForResult(intent, 17034);
    }

    private Intent folderPicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(RW | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        return intent;
    }

    /** Keeps the folder the picker returned and takes a persisted read/write permission on it. */
    public void saveFolder(Activity activity, Intent data) {
        Uri treeUri = data.getData();
        activity.getContentResolver().takePersistableUriPermission(treeUri, RW);
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_FOLDER_URI, treeUri.toString()).commit();
    }

    /** Tree Uri of the chosen folder, or null when none was chosen. */
    public Uri getFolderUri(Context context) {
        String s = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_FOLDER_URI, null);
        return s == null ? null : Uri.parse(s);
    }

    /**
     * File system path of the chosen folder (what AppConfigs.refresh stores as the backup path),
     * or null when none was chosen. Document id "primary:Dir/Sub" is the external storage
     * directory's Dir/Sub, "ABCD-1234:Dir" is /storage/ABCD-1234/Dir.
     */
    public static String getFolderPath(Context context) {
        Uri treeUri = new FileShareHelper().getFolderUri(context);
        if (treeUri == null) return null;
        String docId = DocumentsContract.getTreeDocumentId(treeUri);
        int split = docId.indexOf(':');
        String volume = docId.substring(0, split);
        File root = "primary".equals(volume) ? Environment.getExternalStorageDirectory()
                : new File("/storage/" + volume);
        return new File(root, docId.substring(split + 1)).getAbsolutePath();
    }

    /** The document the file picker returned. */
    public Uri getPickedFileUri(Activity activity, Intent data) {
        return data.getData();
    }

    /** Display name of a picked document (its last path segment when the storage gives none). */
    public String getFileName(Context context, Uri uri) {
        String name = uri.getLastPathSegment();
        ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) name = c.getString(0);
            c.close();
        }
        return name;
    }

    /** Uri of a file written into dirPath, for the app's own viewer. */
    public Uri getFileUri(Context context, String dirPath, String fileName) {
        return Uri.fromFile(new File(dirPath, fileName));
    }
}
