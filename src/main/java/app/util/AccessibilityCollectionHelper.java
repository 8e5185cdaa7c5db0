/*
 * Returns the selection mode of an accessibility collection by delegating directly to
 * CollectionInfo.getSelectionMode.
 */
package app.util;

import android.view.accessibility.AccessibilityNodeInfo.CollectionInfo;

public final class AccessibilityCollectionHelper {

    public static int getSelectionMode(CollectionInfo collectionInfo) {
        return collectionInfo.getSelectionMode();
    }
}
