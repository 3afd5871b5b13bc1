// Stand-in for the system's document storage (Android's ExternalStorageProvider, authority
// "com.android.externalstorage.documents"), which the document pickers hand out Uris of. Robolectric
// has no such provider; tests register this one (Robolectric.setupContentProvider) so that the
// app's ContentResolver calls on picked documents reach real files. Document ids are
// "<volume>:<relative path>", the volume "primary" being the external storage directory.
package com.android.externalstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

public class ExternalStorageProvider extends ContentProvider {

    public static final String AUTHORITY = "com.android.externalstorage.documents";

    /** The file a document id stands for. */
    public static File getFileForDocId(String docId) {
        int split = docId.indexOf(':');
        String volume = docId.substring(0, split);
        File root = "primary".equals(volume) ? Environment.getExternalStorageDirectory()
                : new File("/storage/" + volume);
        return new File(root, docId.substring(split + 1));
    }

    private static File fileOf(Uri uri) {
        return getFileForDocId(DocumentsContract.getDocumentId(uri));
    }

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileOf(uri);
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        if (file.exists()) cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override public String getType(Uri uri) { return "application/octet-stream"; }
    @Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException(); }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { throw new UnsupportedOperationException(); }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { throw new UnsupportedOperationException(); }
}
