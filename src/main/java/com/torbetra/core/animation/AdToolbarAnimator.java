/*
 * Animates the height of a toolbar or an ad banner between collapsedHeight and a full height,
 * hiding the view when a shrink ends and, for the banner, reloading the ad when a grow ends. Each
 * public show or hide method records the full height in expandedHeight, then passes the start and
 * end values to animate. animate builds an integer ValueAnimator and pairs it with one update
 * listener and one start or end listener. The update listeners write each animated value into the
 * view's layout height and request a layout, while the start and end listeners change visibility
 * or load the ad. The AdRequest given to the constructor is kept and reused for every reload.
 */
package com.torbetra.core.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Holds the ad request that ShowAdViewEndListener reuses to reload the banner once
 * its animation ends.
 */
public final class AdToolbarAnimator {
    /**
     * Height that every animation shrinks to or grows from. As an int field it is 0 until a caller
     * sets it, so by default a hidden view ends with zero height.
     */
    public int collapsedHeight;
    /**
     * Full height from the last call, overwritten by every show or hide. Hide methods take the
     * view's current laid-out height, and show methods measure it.
     */
    public int expandedHeight;

    /**
     * Package-private so ShowAdViewEndListener can read it through its instance field when a grow
     * animation ends.
     */
    AdRequest adRequest;
    /**
     * Latest grow animator. Each show call replaces the reference, so it only points to the most
     * recent one.
     */
    public ValueAnimator showAnimator;
    /**
     * Latest shrink animator. Each hide call replaces the reference, so it only points to the most
     * recent one.
     */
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
        // getHeight is read before the animation starts, so it gives the laid-out size. For
        // example, at 168 px with collapsedHeight 0, the toolbar shrinks from 168 to 0.
        expandedHeight = toolbar.getHeight();
        hideAnimator = animate(expandedHeight, collapsedHeight,
                new HideToolbarUpdateListener(this, toolbar),
                new HideToolbarEndListener(this, toolbar));
    }

    /**
     * Shows the toolbar and grows it from collapsedHeight to its full height.
     */
    public final void showToolbar (Toolbar toolbar) {
        // The toolbar is made visible only when the animation starts, so its own height may still
        // be collapsed here. Measuring asks for the size it wants instead.
        expandedHeight = measureHeight(toolbar);
        showAnimator = animate(collapsedHeight, expandedHeight,
                new ShowToolbarUpdateListener(this, toolbar),
                new ShowToolbarStartListener(this, toolbar));
    }

    /**
     * Shrinks the banner from its height to collapsedHeight, then hides it.
     */
    public final void hideAdView (AdView adView) {
        expandedHeight = adView.getHeight();
        hideAnimator = animate(expandedHeight, collapsedHeight,
                new HideAdViewUpdateListener(this, adView),
                new HideAdViewEndListener(this, adView));
    }

    /**
     * Shows the banner, grows it from collapsedHeight to its full height and then reloads the ad.
     */
    public final void showAdView (AdView adView) {
        // Unlike the toolbar path, the banner is made visible before measuring, so it is already
        // visible when the first animated height is applied.
        adView.setVisibility(View.VISIBLE);
        expandedHeight = measureHeight(adView);
        showAnimator = animate(collapsedHeight, expandedHeight,
                new ShowAdViewUpdateListener(this, adView),
                new ShowAdViewEndListener(this, adView));
    }

    /**
     * Starts an animator from one height to another over animationDuration with the given
     * listeners.
     */
    private ValueAnimator animate (int from, int to,
                                   ValueAnimator.AnimatorUpdateListener update,
                                   Animator.AnimatorListener end) {
        // ofInt yields Integer values, which is why every update listener casts getAnimatedValue
        // to Integer. With the default accelerate-decelerate interpolator, a run from 168 to 0 is
        // at about 84 halfway through the 600 ms.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(update);
        // The listener is added before start so that onAnimationStart can still reach
        // ShowToolbarStartListener.
        animator.addListener(end);
        animator.start();
        return animator;
    }

    /**
     * Returns the height the view takes when nothing limits it, which a hidden view's own
     * height (collapsedHeight) no longer tells.
     */
    private static int measureHeight (View view) {
        // An UNSPECIFIED spec ignores its size argument, so the 0 here puts no limit on the
        // result.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // measure overwrites the view's measured size until the next layout pass, but it does not
        // change getHeight.
        view.measure(unspecified, unspecified);
        return view.getMeasuredHeight();
    }

    // Applies the animated height to the toolbar
    static final class HideToolbarUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        final AdToolbarAnimator owner;
        final Toolbar toolbar;

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            // The cast matches the Integer values produced by ValueAnimator.ofInt in animate.
            int animatedValue = ((Integer) animation.getAnimatedValue()).intValue();
            // The cast requires the toolbar's parent to be an AppBarLayout. Layout params from any
            // other parent throw ClassCastException.
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) this.toolbar.getLayoutParams();
            // Changing params alone does not resize the view. requestLayout schedules the pass
            // that applies the new height on each frame.
            params.height = animatedValue;
            this.toolbar.requestLayout();
        }

        HideToolbarUpdateListener (AdToolbarAnimator owner, Toolbar toolbar) {
            this.owner = owner;
            this.toolbar = toolbar;
        }
    }

    /**
     * Makes the toolbar GONE after the shrink. Animator also calls onAnimationEnd after a cancel,
     * so a cancelled shrink still hides the toolbar.
     */
    static final class HideToolbarEndListener extends AnimatorListenerAdapter {
        final AdToolbarAnimator instance;
        final Toolbar toolbar;

        @Override
        public final void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            if (this.toolbar != null) {
                // hide the toolbar once the animation ends
                this.toolbar.setVisibility(View.GONE);
            }
        }

        HideToolbarEndListener (AdToolbarAnimator instance, Toolbar toolbar) {
            this.instance = instance;
            this.toolbar = toolbar;
        }
    }

    // Applies the animated height to the toolbar
    static final class ShowToolbarUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        final AdToolbarAnimator owner;
        final Toolbar toolbar;

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            int animatedValue = ((Integer) animation.getAnimatedValue()).intValue();
            // Same steps as HideToolbarUpdateListener, including the requirement that the parent
            // be an AppBarLayout.
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) this.toolbar.getLayoutParams();
            params.height = animatedValue;
            this.toolbar.requestLayout();
        }

        ShowToolbarUpdateListener (AdToolbarAnimator owner, Toolbar toolbar) {
            this.owner = owner;
            this.toolbar = toolbar;
        }
    }

    /**
     * Uses onAnimationStart rather than onAnimationEnd so the toolbar is visible while it grows
     * from collapsedHeight.
     */
    static final class ShowToolbarStartListener extends AnimatorListenerAdapter {
        final AdToolbarAnimator instance;
        final Toolbar toolbar;

        @Override
        public final void onAnimationStart(Animator animator) {
            super.onAnimationStart(animator);
            if (this.toolbar != null) {
                // show the toolbar immediately on animation start
                this.toolbar.setVisibility(View.VISIBLE);
            }
        }

        ShowToolbarStartListener (AdToolbarAnimator instance, Toolbar toolbar) {
            this.instance = instance;
            this.toolbar = toolbar;
        }
    }

    /**
     * Works with any parent, since it only sets the height on the base ViewGroup.LayoutParams.
     */
    static final class HideAdViewUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        final AdToolbarAnimator owner;
        final AdView adView;

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            int animatedValue = ((Integer) animation.getAnimatedValue()).intValue();
            ViewGroup.LayoutParams params = this.adView.getLayoutParams();
            params.height = animatedValue;
            this.adView.requestLayout();
        }

        HideAdViewUpdateListener (AdToolbarAnimator owner, AdView adView) {
            this.owner = owner;
            this.adView = adView;
        }
    }

    /**
     * Makes the banner GONE after the shrink. This also happens after a cancel, because
     * onAnimationEnd follows onAnimationCancel.
     */
    static final class HideAdViewEndListener extends AnimatorListenerAdapter {
        final AdToolbarAnimator instance;
        final AdView adView;

        @Override
        public final void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            if (this.adView != null) {
                // hide the ad view once the animation ends
                this.adView.setVisibility(View.GONE);
            }
        }

        HideAdViewEndListener (AdToolbarAnimator instance, AdView adView) {
            this.instance = instance;
            this.adView = adView;
        }
    }

    /**
     * Applies the growing height in the same way HideAdViewUpdateListener applies the shrinking
     * one.
     */
    static final class ShowAdViewUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        final AdToolbarAnimator owner;
        final AdView adView;

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            int animatedValue = ((Integer) animation.getAnimatedValue()).intValue();
            ViewGroup.LayoutParams params = this.adView.getLayoutParams();
            params.height = animatedValue;
            this.adView.requestLayout();
        }

        ShowAdViewUpdateListener (AdToolbarAnimator owner, AdView adView) {
            this.owner = owner;
            this.adView = adView;
        }
    }

    /**
     * Reloads the banner with the stored request once growth ends. This also runs after a cancel,
     * so a cancelled grow still triggers a load.
     */
    static final class ShowAdViewEndListener extends AnimatorListenerAdapter {
        final AdToolbarAnimator instance;
        final AdView adView;

        @Override
        public final void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            this.adView.loadAd(this.instance.adRequest);
        }

        ShowAdViewEndListener (AdToolbarAnimator instance, AdView adView) {
            this.instance = instance;
            this.adView = adView;
        }
    }
}
