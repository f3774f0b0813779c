package com.torbetra.core.animation;

import android.animation.ValueAnimator;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;

// Applies the animated height to the toolbar
public final class AdToolbarAnimator$1 implements ValueAnimator.AnimatorUpdateListener {
    final AdToolbarAnimator owner;
    final Toolbar toolbar;

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, as ValueAnimator.ofInt does; any other value
        // type makes this cast throw.
        int animatedValue = ((Integer) animation.getAnimatedValue()).intValue();
        // The toolbar must sit directly in an AppBarLayout, otherwise this cast fails.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) this.toolbar.getLayoutParams();
        params.height = animatedValue;
        // Changing params.height alone does not relayout the toolbar.
        this.toolbar.requestLayout();
    }

    public AdToolbarAnimator$1 (AdToolbarAnimator owner, Toolbar toolbar) {
        this.owner = owner;
        this.toolbar = toolbar;
    }
}
