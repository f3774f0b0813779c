package com.torbetra.core.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.gms.ads.AdView;

/**
 * Reloads the banner with the owner's stored request when the animation ends; unlike the other
 * listeners, it has no null check.
 */
public final class AdToolbarAnimator$8 extends AnimatorListenerAdapter {
    final AdToolbarAnimator instance;
    final AdView adView;

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        this.adView.loadAd(this.instance.adRequest);
    }

    public AdToolbarAnimator$8 (AdToolbarAnimator instance, AdView adView) {
        this.instance = instance;
        this.adView = adView;
    }
}
