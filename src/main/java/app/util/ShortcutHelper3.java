package app.util;

import android.content.pm.ShortcutInfo;

public final class ShortcutHelper3 {
   /**
    * Sets the long-lived flag and returns the same builder for chaining.
    */
   public static ShortcutInfo.Builder setLongLived(ShortcutInfo.Builder builder , boolean longLived) {
      return builder .setLongLived(longLived);
   }
}
