package com.torbetra.core.animation;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

public final class AdToolbarAnimator$7 implements ValueAnimator.AnimatorUpdateListener {
    final AdToolbarAnimator owner;
    final AdView adView;

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, or this cast throws.
        int animatedValue = ((Integer) animation.getAnimatedValue()).intValue();
        // Plain ViewGroup.LayoutParams, so any parent layout type works.
        ViewGroup.LayoutParams params = this.adView.getLayoutParams();
        params.height = animatedValue;
        // A new height only takes effect after requestLayout.
        this.adView.requestLayout();
    }

    public AdToolbarAnimator$7 (AdToolbarAnimator owner, AdView adView) {
        this.owner = owner;
        this.adView = adView;
    }
}
