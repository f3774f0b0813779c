package com.torbetra.core.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.Toolbar;

/**
 * Sets the toolbar to VISIBLE as the animation starts, so the growth is seen from the first frame.
 */
public final class AdToolbarAnimator$4 extends AnimatorListenerAdapter {
    final AdToolbarAnimator instance;
    final Toolbar toolbar;

    @Override
    public final void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
        if (this.toolbar != null) {
            // show the toolbar immediately on animation start
            this.toolbar.setVisibility(0);
        }
    }

    public AdToolbarAnimator$4 (AdToolbarAnimator instance, Toolbar toolbar) {
        this.instance = instance;
        this.toolbar = toolbar;
    }
}
