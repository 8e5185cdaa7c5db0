/*
 * Sets up view elevation behaviour on API 21 and later. It can give a view a bounds-based outline,
 * a state list animator that lifts the view to a given elevation, or a state list animator loaded
 * from the stateListAnimator style attribute. Each method acts only on the view passed in, and no
 * state is kept beyond the attribute array.
 */
package app.util;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

@RequiresApi(21)
public class ViewElevationHelper {
    /**
     * A single-attribute array, so index 0 in the obtained TypedArray is stateListAnimator.
     */
    public static final int[] stateListAnimatorAttrs = { android.R.attr.stateListAnimator };

    public static void setBoundsOutline(@NonNull final View view) {
        view.setOutlineProvider(ViewOutlineProvider.BOUNDS);
    }

    public static void applyElevation(@NonNull final View view, final float elevation) {
        // A single duration from resources is shared by both animated transitions.
        final int integer = view.getResources().getInteger(IntegerIds.app_bar_elevation_anim_duration);
        final StateListAnimator stateListAnimator = new StateListAnimator();
        // First state: enabled and liftable but not lifted. The minus sign requires state_lifted
        // to be absent, and this state animates elevation to 0.
        final int[] array = new int[3];
        array[0] = android.R.attr.state_enabled;
        array[1] = AttrIds.state_liftable;
        array[2] = -AttrIds.state_lifted;
        stateListAnimator.addState(array, ObjectAnimator.ofFloat(view, "elevation", new float[] { 0.0f }).setDuration((long)integer));
        // States are matched in order, so this entry applies only when the first one did not. For
        // example, an enabled and lifted view, or an enabled view that is not liftable, animates
        // to the given elevation.
        stateListAnimator.addState(new int[] { android.R.attr.state_enabled }, ObjectAnimator.ofFloat(view, "elevation", new float[] { elevation }).setDuration((long)integer));
        // The empty state set is the fallback for disabled views, dropping elevation to 0 at once
        // with zero duration.
        stateListAnimator.addState(new int[0], ObjectAnimator.ofFloat(view, "elevation", new float[] { 0.0f }).setDuration(0L));
        view.setStateListAnimator(stateListAnimator);
    }

    public static void loadStateListAnimator(@NonNull final View view, final AttributeSet set, final int defStyleAttr, final int defStyleRes) {
        final Context context = view.getContext();
        final TypedArray attributes = StyledAttributes.obtainStyledAttributes(context, set, ViewElevationHelper.stateListAnimatorAttrs, defStyleAttr, defStyleRes);
        try {
            // Without a value in the attributes, the view keeps its current animator.
            if (attributes.hasValue(0)) {
                view.setStateListAnimator(AnimatorInflater.loadStateListAnimator(context, attributes.getResourceId(0, 0)));
            }
        }
        finally {
            // Recycled in finally, even if inflating the animator throws.
            attributes.recycle();
        }
    }
}
