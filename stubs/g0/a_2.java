// Stand-in for androidx.documentfile.provider.DocumentFile (obfuscated g0.a): a document of the
// system's document storage. g = fromTreeUri, f = findFile, i = getUri. Backed by the real files
// the document ids stand for (see com.android.externalstorage.ExternalStorageProvider).
package g0;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.android.externalstorage.ExternalStorageProvider;

public class a_2 {

    private final Uri treeUri;
    private final String docId;

    private a_2(Uri treeUri, String docId) {
        this.treeUri = treeUri;
        this.docId = docId;
    }

    /** fromTreeUri: the folder a tree Uri grants. */
    public static a_2 g(Context context, Uri treeUri) {
        return new a_2(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
    }

    /** findFile: the child of that name, or null when there is none. */
    public a_2 f(String name) {
        String childId = docId + "/" + name;
        if (!ExternalStorageProvider.getFileForDocId(childId).exists()) return null;
        return new a_2(treeUri, childId);
    }

    /** getUri: the document Uri (under the tree). */
    public Uri i() {
        return DocumentsContract.buildDocumentUriUsingTree(treeUri, docId);
    }
}
