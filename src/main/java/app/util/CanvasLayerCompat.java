/*
 * Gives callers one way to save an alpha layer on any API level. Its result is the save count the
 * canvas returns, which is later passed to restoreToCount.
 */
package app.util;

import android.graphics.Canvas;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Calls {@link Canvas#saveLayerAlpha}, passing all save flags up to API 21.
 */
@RestrictTo(value = RestrictTo.Scope.LIBRARY_GROUP)
public class CanvasLayerCompat {
    public static int saveLayerAlphaCompat(@NonNull final Canvas canvas, final float left,
                                           final float top, final float right, final float bottom, final int alpha) {
        // Above API 21 the two-argument flag-free overload is used. At API 21 and below,
        // ALL_SAVE_FLAG is passed explicitly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
        }
        return canvas.saveLayerAlpha(left, top, right, bottom, alpha, Canvas.ALL_SAVE_FLAG);
    }
}
// end of class
