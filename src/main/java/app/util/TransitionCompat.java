/*
 * A static helper that returns the target names list of the given Transition.
 */
package app.util;

import android.transition.Transition;

import java.util.List;

public final class TransitionCompat {
    public static List getTransitionTargetNames(Transition transition) {
        return transition.getTargetNames();
    }
}
