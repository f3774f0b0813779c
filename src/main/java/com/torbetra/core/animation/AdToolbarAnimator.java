package com.torbetra.core.animation;

import android.animation.ValueAnimator;

import com.google.android.gms.ads.AdRequest;

/**
 * Holds the ad request that the listener in AdToolbarAnimator$8 reuses to reload the banner once
 * its animation ends.
 */
public final class AdToolbarAnimator {
    public int collapsedHeight;
    public int expandedHeight;

    AdRequest adRequest;
    public ValueAnimator showAnimator;
    public ValueAnimator hideAnimator;
    /**
     * Duration for the show and hide animators; nothing in this class applies it.
     */
    public int animationDuration = 600;

    public AdToolbarAnimator (AdRequest request) {
        this.adRequest = request;
    }
}
