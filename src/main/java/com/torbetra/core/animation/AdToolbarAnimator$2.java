package com.torbetra.core.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.Toolbar;

/**
 * Sets the toolbar to GONE when the collapse finishes, so it stops taking space; a null toolbar is
 * skipped.
 */
public final class AdToolbarAnimator$2 extends AnimatorListenerAdapter {
    final AdToolbarAnimator instance;
    final Toolbar toolbar;

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        if (this.toolbar != null) {
            // hide the toolbar once the animation ends
            this.toolbar.setVisibility(8);
        }
    }

    public AdToolbarAnimator$2 (AdToolbarAnimator instance, Toolbar toolbar) {
        this.instance = instance;
        this.toolbar = toolbar;
    }
}
