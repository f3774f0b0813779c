package com.torbetra.core.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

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
     * Duration for the show and hide animators.
     */
    public int animationDuration = 600;

    public AdToolbarAnimator (AdRequest request) {
        this.adRequest = request;
    }

    /**
     * Shrinks the toolbar from its height to collapsedHeight, then hides it.
     */
    public final void hideToolbar (Toolbar toolbar) {
        expandedHeight = toolbar.getHeight();
        hideAnimator = animate(expandedHeight, collapsedHeight,
                new AdToolbarAnimator$1(this, toolbar), new AdToolbarAnimator$2(this, toolbar));
    }

    /**
     * Shows the toolbar and grows it from collapsedHeight to its full height.
     */
    public final void showToolbar (Toolbar toolbar) {
        expandedHeight = measureHeight(toolbar);
        showAnimator = animate(collapsedHeight, expandedHeight,
                new AdToolbarAnimator$3(this, toolbar), new AdToolbarAnimator$4(this, toolbar));
    }

    /**
     * Shrinks the banner from its height to collapsedHeight, then hides it.
     */
    public final void hideAdView (AdView adView) {
        expandedHeight = adView.getHeight();
        hideAnimator = animate(expandedHeight, collapsedHeight,
                new AdToolbarAnimator$5(this, adView), new AdToolbarAnimator$6(this, adView));
    }

    /**
     * Shows the banner, grows it from collapsedHeight to its full height and then reloads the ad.
     */
    public final void showAdView (AdView adView) {
        adView.setVisibility(View.VISIBLE);
        expandedHeight = measureHeight(adView);
        showAnimator = animate(collapsedHeight, expandedHeight,
                new AdToolbarAnimator$7(this, adView), new AdToolbarAnimator$8(this, adView));
    }

    /**
     * Starts an animator from one height to another over animationDuration with the given
     * listeners.
     */
    private ValueAnimator animate (int from, int to,
                                   ValueAnimator.AnimatorUpdateListener update,
                                   Animator.AnimatorListener end) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(update);
        animator.addListener(end);
        animator.start();
        return animator;
    }

    /**
     * Returns the height the view takes when nothing limits it, which a hidden view's own
     * height (collapsedHeight) no longer tells.
     */
    private static int measureHeight (View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        return view.getMeasuredHeight();
    }
}
