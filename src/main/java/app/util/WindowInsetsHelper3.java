package app.util;

import android.view.WindowInsets;

public final class WindowInsetsHelper3 {
    public static boolean isInsetsConsumed(WindowInsets insets) {
        return insets.isConsumed();
    }
}
