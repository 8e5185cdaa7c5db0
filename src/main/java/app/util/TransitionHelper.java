/*
 * Static pass-through returning the list from transition.getTargetTypes() unchanged.
 */
package app.util;

import android.transition.Transition;

import java.util.List;

public final class TransitionHelper {

    public static List getTargetTypes(Transition transition) {
        return transition.getTargetTypes();
    }
}
