/*
 * Builds a Context that applies a materialThemeOverlay style to a view while keeping the view's
 * own theme attribute on top. createThemedContext reads the overlay through readOverlayResId and
 * wraps the context in a ContextThemeWrapper for it. It then reapplies the theme found by
 * readThemeResId with force set, so that theme's values overwrite the overlay's. Each reader
 * recycles its TypedArray before returning.
 */
package app.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;

public class ThemeOverlayUtils {

    /**
     * Index 0 is the platform android:theme and index 1 is the app theme attribute; readThemeResId
     * depends on this order.
     */
    public static final int[] themeAttrs = {android.R.attr.theme, AttrIds.theme};
    public static final int[] overlayAttrs = {AttrIds.materialThemeOverlay};

    @StyleRes
    public static int readThemeResId(@NonNull Context context, AttributeSet attributeSet) {
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, themeAttrs);
        int attributeValue = attributes.getResourceId(0, 0);
        int xmlAttributeValue = attributes.getResourceId(1, 0);
        attributes.recycle();
        // A nonzero platform value wins: for example, platform 0 with app value X yields X, and 0
        // for both yields 0.
        return attributeValue != 0 ? attributeValue : xmlAttributeValue;
    }

    @StyleRes
    public static int readOverlayResId(
            @NonNull Context context,
            @Nullable AttributeSet attributeSet,
            @AttrRes int defStyleAttr,
            @StyleRes int defStyleRes) {
        TypedArray attributes =
                context.obtainStyledAttributes(attributeSet, overlayAttrs, defStyleAttr, defStyleRes);
        int resourceId = attributes.getResourceId(0, 0);
        attributes.recycle();
        return resourceId;
    }

    @NonNull
    public static Context createThemedContext(
            @NonNull Context context,
            @Nullable AttributeSet attributeSet,
            @AttrRes int defStyleAttr,
            @StyleRes int defStyleRes) {
        boolean z;
        int readOverlayResId = readOverlayResId(context, attributeSet, defStyleAttr, defStyleRes);
        // When the context is already a wrapper built with this same overlay, it is returned
        // unwrapped, so repeated calls do not nest identical wrappers.
        if (context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId() == readOverlayResId) {
            z = true;
        } else {
            z = false;
        }
        if (readOverlayResId == 0 || z) {
            return context;
        }
        Context contextThemeWrapper = new ContextThemeWrapper(context, readOverlayResId);
        // The theme is read from the original context and attribute set, not from the new wrapper.
        int readThemeResId = readThemeResId(context, attributeSet);
        if (readThemeResId != 0) {
            contextThemeWrapper.getTheme().applyStyle(readThemeResId, true);
        }
        return contextThemeWrapper;
    }
}
