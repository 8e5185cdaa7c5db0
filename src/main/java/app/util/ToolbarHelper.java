/*
 * Static accessor for the top title margin of a framework Toolbar.
 */
package app.util;

import android.widget.Toolbar;

public final class ToolbarHelper {
    public static int getTitleMarginTop(Toolbar toolbar) {
        return toolbar.getTitleMarginTop();
    }
}
