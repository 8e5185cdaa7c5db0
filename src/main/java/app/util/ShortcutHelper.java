package app.util;

import android.content.pm.ShortcutManager;

import java.util.List;

public final class ShortcutHelper {

    /**
     * Passes straight through; shortcutIds is a raw List, so element types are not checked here.
     */
    public static void removeLongLivedShortcuts(ShortcutManager sm, List shortcutIds) {
        sm.removeLongLivedShortcuts(shortcutIds);
    }

}
