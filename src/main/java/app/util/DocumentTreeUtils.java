/*
 * Reads the tree document ID from a document-tree URI through DocumentsContract.
 */
package app.util;

import android.net.Uri;
import android.provider.DocumentsContract;

public final class DocumentTreeUtils {
    public static String treeDocumentId(Uri treeUri) {
        return DocumentsContract.getTreeDocumentId(treeUri);
    }
}
