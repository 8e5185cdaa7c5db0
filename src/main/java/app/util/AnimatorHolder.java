/*
 * Holds one animator and cancels the previous one whenever a new one is set.
 */
package app.util;

import android.animation.Animator;

import androidx.annotation.Nullable;

/**
 * Encapsulates an animator.
 */

public class AnimatorHolder {

    @Nullable
    public Animator animator;

    public void clearAnimator() {
        // Drops the reference only; a running animator is not cancelled here.
        animator = null;
    }

    public void setAnimator(Animator animator) {
        cancelAnimator();
        this.animator = animator;
    }

    public void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
        }
    }
}
