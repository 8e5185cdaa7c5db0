/*
 * Reports whether an Android ShortcutInfo is cached by delegating to ShortcutInfo.isCached.
 */
package app.util;

import android.content.pm.ShortcutInfo;

public final class ShortcutCacheChecker
{
    
    public static boolean isCached(final ShortcutInfo shortcutInfo) {
        return shortcutInfo.isCached();
    }
}
