/*
 * Returns an accessibility window's title through a static helper that calls
 * AccessibilityWindowInfo.getTitle directly.
 */
package app.util;

import android.view.accessibility.AccessibilityWindowInfo;

public final class WindowInfos {
    public static CharSequence getWindowTitle(AccessibilityWindowInfo accessibilityWindowInfo) {
        return accessibilityWindowInfo.getTitle();
    }

}
