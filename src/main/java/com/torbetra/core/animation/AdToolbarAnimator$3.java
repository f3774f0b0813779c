package com.torbetra.core.animation;

import android.animation.ValueAnimator;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;

// Applies the animated height to the toolbar
public final class AdToolbarAnimator$3 implements ValueAnimator.AnimatorUpdateListener {
    final AdToolbarAnimator owner;
    final Toolbar toolbar;

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values; any other value type makes this cast throw
        // ClassCastException.
        int animatedValue = ((Integer) animation.getAnimatedValue()).intValue();
        // The toolbar must be a direct child of an AppBarLayout, otherwise this cast fails.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) this.toolbar.getLayoutParams();
        params.height = animatedValue;
        // Without requestLayout the new height would not take effect until some later layout pass.
        this.toolbar.requestLayout();
    }

    public AdToolbarAnimator$3 (AdToolbarAnimator owner, Toolbar toolbar) {
        this.owner = owner;
        this.toolbar = toolbar;
    }
}
