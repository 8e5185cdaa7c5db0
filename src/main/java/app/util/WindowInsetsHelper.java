package app.util;

import android.graphics.Insets;
import android.view.WindowInsets;

public final class WindowInsetsHelper {
  /**
   * Forwards directly; any API-level check is left to the caller.
   */
  public static Insets getInsetsIgnoringVisibility(WindowInsets windowInsets, int typeMask) {
    return windowInsets.getInsetsIgnoringVisibility(typeMask);
  }
}
