/*
 * Wraps ActivityOptions.makeSceneTransitionAnimation in a static helper that passes the activity
 * and shared-element pairs straight through.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.util.Pair;

public final class ActivityTransitions {

    public static ActivityOptions makeSceneTransition(Activity activity, Pair[] pairs) {
        return ActivityOptions.makeSceneTransitionAnimation(activity, pairs);
    }

}
