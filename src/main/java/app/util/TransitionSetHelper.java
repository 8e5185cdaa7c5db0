/*
 * Returns the child transition at the given index through the platform getTransitionAt.
 */
package app.util;

import android.transition.Transition;
import android.transition.TransitionSet;

public final class TransitionSetHelper {
    public static Transition getTransitionAt(TransitionSet transitionSet, int index) {
        return transitionSet.getTransitionAt(index);
    }
}
