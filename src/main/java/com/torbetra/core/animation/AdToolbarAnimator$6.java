package com.torbetra.core.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.gms.ads.AdView;

/**
 * Sets the ad view to GONE when the collapse finishes, so it stops taking space; null is skipped.
 */
public final class AdToolbarAnimator$6 extends AnimatorListenerAdapter {
    final AdToolbarAnimator instance;
    final AdView adView;

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        if (this.adView != null) {
            // hide the ad view once the animation ends
            this.adView.setVisibility(8);
        }
    }

    public AdToolbarAnimator$6 (AdToolbarAnimator instance, AdView adView) {
        this.instance = instance;
        this.adView = adView;
    }
}
