/*
 * Static wrapper that returns insets.consumeDisplayCutout() for the given WindowInsets.
 */
package app.util;

import android.view.WindowInsets;

public final class InsetsHelper {

    public static WindowInsets consumeDisplayCutout(WindowInsets insets) {
        return insets.consumeDisplayCutout();
    }
}
