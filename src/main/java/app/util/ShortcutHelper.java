/*
 * Forwards three calls unchanged to ShortcutManager and ShortcutInfo.Builder.
 * removeLongLivedShortcuts and setLongLived need Android API 30 and createShortcutResultIntent
 * needs API 26, so callers must check the device level before calling.
 */
package app.util;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import java.util.List;

public final class ShortcutHelper {

    public static void removeLongLivedShortcuts(ShortcutManager shortcutManager, List shortcutIds) {
        shortcutManager.removeLongLivedShortcuts(shortcutIds);
    }

    public static Intent createResultIntent(ShortcutManager shortcutManager, ShortcutInfo shortcutInfo) {
        return shortcutManager.createShortcutResultIntent(shortcutInfo);
    }

    public static ShortcutInfo.Builder setLongLived(ShortcutInfo.Builder builder, boolean longLived) {
        return builder.setLongLived(longLived);
    }
}
