package app.util;

import android.graphics.Insets;
import android.view.WindowInsets;

public final class WindowInsetsHelper {
    /**
     * Wraps WindowInsets.getInsets(int), which exists from API level 30 onward.
     */
    public static Insets getInsetsByType(WindowInsets windowInsets, int typeMask) {
        return windowInsets.getInsets(typeMask);
    }
}
