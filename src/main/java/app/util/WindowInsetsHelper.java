/*
 * Static forwarders to WindowInsets. For a type mask they return insets that either include hidden
 * bars or count only visible ones, and they report whether the insets were consumed.
 */
package app.util;

import android.graphics.Insets;
import android.view.WindowInsets;

public final class WindowInsetsHelper {
  public static Insets getInsetsIgnoringVisibility(WindowInsets windowInsets, int typeMask) {
    return windowInsets.getInsetsIgnoringVisibility(typeMask);
  }

  public static Insets getInsetsByType(WindowInsets windowInsets, int typeMask) {
    return windowInsets.getInsets(typeMask);
  }

  public static boolean isInsetsConsumed(WindowInsets insets) {
    return insets.isConsumed();
  }
}
