package app.util;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

public final class ShortcutHelper2 {
  /**
   * Forwards directly; any API-level check is left to the caller.
   */
  public static Intent createResultIntent(ShortcutManager shortcutManager, ShortcutInfo shortcutInfo) {
    return shortcutManager.createShortcutResultIntent(shortcutInfo);
  }
}
