/*
 * Builds one AnimatorSet from the given animators plus a silent placeholder animator. The
 * placeholder lasts as long as the latest-ending child (its start delay plus its duration), and
 * all of them are started together.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AnimatorSetUtils {

    /**
     * Plays all of the supplied animations at the same duration simultaneously, starting all of them
     * immediately.
     */
    public static void playTogetherDelayed(
            @NonNull AnimatorSet animatorSet, @NonNull List<Animator> animators) {
        long maxDuration = 0;
        for (int i = 0, size = animators.size(); i < size; i++) {
            Animator animator = animators.get(i);
            // E.g. delays 100 and 0 with durations 200 and 250 give max(300, 250) = 300 ms for the
            // placeholder.
            maxDuration = Math.max(maxDuration, animator.getStartDelay() + animator.getDuration());
        }
        ValueAnimator emptyAnimator = ValueAnimator.ofInt(0, 0);
        emptyAnimator.setDuration(maxDuration);
        // Inserts into the caller's list, so that list must be modifiable and ends up one element
        // longer.
        animators.add(0, emptyAnimator);
        animatorSet.playTogether(animators);
    }
}
