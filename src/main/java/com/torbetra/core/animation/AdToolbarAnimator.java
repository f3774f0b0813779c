package com.torbetra.core.animation;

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
        hideAnimator = ValueAnimator.ofInt(expandedHeight, collapsedHeight);
        hideAnimator.setDuration(animationDuration);
        hideAnimator.addUpdateListener(new AdToolbarAnimator$1(this, toolbar));
        hideAnimator.addListener(new AdToolbarAnimator$2(this, toolbar));
        hideAnimator.start();
    }

    /**
     * Shows the toolbar and grows it from collapsedHeight to its full height.
     */
    public final void showToolbar (Toolbar toolbar) {
        expandedHeight = measureHeight(toolbar);
        showAnimator = ValueAnimator.ofInt(collapsedHeight, expandedHeight);
        showAnimator.setDuration(animationDuration);
        showAnimator.addUpdateListener(new AdToolbarAnimator$3(this, toolbar));
        showAnimator.addListener(new AdToolbarAnimator$4(this, toolbar));
        showAnimator.start();
    }

    /**
     * Shrinks the banner from its height to collapsedHeight, then hides it.
     */
    public final void hideAdView (AdView adView) {
        expandedHeight = adView.getHeight();
        hideAnimator = ValueAnimator.ofInt(expandedHeight, collapsedHeight);
        hideAnimator.setDuration(animationDuration);
        hideAnimator.addUpdateListener(new AdToolbarAnimator$5(this, adView));
        hideAnimator.addListener(new AdToolbarAnimator$6(this, adView));
        hideAnimator.start();
    }

    /**
     * Shows the banner, grows it from collapsedHeight to its full height and then reloads the ad.
     */
    public final void showAdView (AdView adView) {
        adView.setVisibility(View.VISIBLE);
        expandedHeight = measureHeight(adView);
        showAnimator = ValueAnimator.ofInt(collapsedHeight, expandedHeight);
        showAnimator.setDuration(animationDuration);
        showAnimator.addUpdateListener(new AdToolbarAnimator$7(this, adView));
        showAnimator.addListener(new AdToolbarAnimator$8(this, adView));
        showAnimator.start();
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
