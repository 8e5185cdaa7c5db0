/*
 * Reads colors and color state lists from theme attributes and mixes colors. Lookups go through
 * ThemeAttributes to get a TypedValue, and resolveColorFromValue or resolveColorStateListFromValue
 * turns it into a color, using a resource reference when there is one and the inline data
 * otherwise. The mixing helpers build on ColorUtils, and blendViewColorAttrs joins both halves by
 * resolving two attributes on a view and blending them.
 */
package app.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

public class ThemeColors {

    @ColorInt
    public static int withAlpha(@ColorInt int color, @IntRange(from = 0, to = 255) int alpha) {
        int baseAlpha = Color.alpha(color);
        int adjustedAlpha = baseAlpha * alpha / 255;
        return ColorUtils.setAlphaComponent(color, adjustedAlpha);
    }

    @ColorInt
    public static int resolveColorAttr(@NonNull Context context,
                                       @AttrRes int attrRes,
                                       @ColorInt int defaultColor) {
        TypedValue value = ThemeAttributes.resolve(context, attrRes);
        // An unresolved attribute gives null here, which selects defaultColor.
        if (value != null) {
            return resolveColorFromValue(context, value);
        }
        return defaultColor;
    }

    @ColorInt
    public static int resolveColorAttrByName(Context context,
                                             @AttrRes int attrRes,
                                             String defaultColor) {

        // No null check follows, so the value from resolveRequired is converted as it is.
        TypedValue _defaultColor = ThemeAttributes.resolveRequired(context, attrRes, defaultColor);

        return resolveColorFromValue(context, _defaultColor);
    }

    @ColorInt
    public static int getViewColorAttr(@NonNull View view, @AttrRes int attrRes) {
        // There is no fallback color: the value from resolveRequiredForView is converted directly.
        TypedValue value = ThemeAttributes.resolveRequiredForView(view, attrRes);

        return resolveColorFromValue(view.getContext(), value);
    }

    @ColorInt
    public static int resolveViewColorAttr(@NonNull View view,
                                           @AttrRes int attrRes,
                                           @ColorInt int defaultColor) {
        return resolveColorAttr(view.getContext(), attrRes, defaultColor);
    }

    @NonNull
    public static ColorStateList resolveColorStateListAttr(@NonNull Context context,
                                                           @AttrRes int attrRes,
                                                           @NonNull ColorStateList defaultColor) {

        TypedValue value = ThemeAttributes.resolve(context, attrRes);
        // Falls back to defaultColor both when the attribute is unresolved and when the referenced
        // resource yields a null list.
        ColorStateList stateList = value != null ? resolveColorStateListFromValue(context, value)
                                                 : null;
        return stateList != null ? stateList : defaultColor;
    }

    public static boolean isLightColor(@ColorInt int color) {
        // Fully transparent 0 never counts as light; otherwise relative luminance above 0.5
        // decides, so white at 1.0 is light and black at 0.0 is not.
        return color != Color.TRANSPARENT && ColorUtils.calculateLuminance(color) > 0.5;
    }

    @ColorInt
    public static int compositeOverlay(@ColorInt int base, @ColorInt int overlay) {
        // ColorUtils.compositeColors takes the foreground first, so the arguments are swapped to
        // draw overlay on top of base.
        return ColorUtils.compositeColors(overlay, base);
    }

    @ColorInt
    public static int blendColors(@ColorInt int base,
                                  @ColorInt int overlay,
                                  @FloatRange(from = 0.0, to = 1.0) float amount) {

        // amount scales the overlay's own alpha: an opaque overlay with amount 0.4 gets
        // round(255*0.4) = 102 before it is composited over base.
        int alpha = Math.round(Color.alpha(overlay) * amount);
        int weighted = ColorUtils.setAlphaComponent(overlay, alpha);
        return compositeOverlay(base, weighted);
    }

    @ColorInt
    public static int blendViewColorAttrs(@NonNull View view,
                                          @AttrRes int baseAttr,
                                          @AttrRes int overlayAttr,
                                          @FloatRange(from = 0.0, to = 1.0) float amount) {

        int base = getViewColorAttr(view, baseAttr);
        int overlay = getViewColorAttr(view, overlayAttr);
        return blendColors(base, overlay, amount);
    }

    public static int resolveColorFromValue(@NonNull Context context, @NonNull TypedValue value) {
        // A non-zero resourceId means the attribute points at a color resource, which
        // ContextCompat loads; otherwise data holds the color inline.
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId)
                                     : value.data;
    }

    public static ColorStateList resolveColorStateListFromValue(@NonNull Context context,
                                                                @NonNull TypedValue value) {

        // An inline color is wrapped in a state list holding that single color.
        return value.resourceId != 0 ? ContextCompat.getColorStateList(context, value.resourceId)
                                     : ColorStateList.valueOf(value.data);
    }
}
