// Stand-in for androidx.documentfile.provider.DocumentFile (AndroidX DocumentFile): a document of
// the system's document storage, backed by the real files the document ids stand for (see
// com.android.externalstorage.ExternalStorageProvider).
package androidx.documentfile.provider;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.android.externalstorage.ExternalStorageProvider;

public class DocumentFile {

    private final Uri treeUri;
    private final String docId;

    private DocumentFile(Uri treeUri, String docId) {
        this.treeUri = treeUri;
        this.docId = docId;
    }

    /** The folder a tree Uri grants. */
    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        return new DocumentFile(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
    }

    /** The child of that name, or null when there is none. */
    public DocumentFile findFile(String name) {
        String childId = docId + "/" + name;
        if (!ExternalStorageProvider.getFileForDocId(childId).exists()) return null;
        return new DocumentFile(treeUri, childId);
    }

    /** The document Uri (under the tree). */
    public Uri getUri() {
        return DocumentsContract.buildDocumentUriUsingTree(treeUri, docId);
    }
}
