/*
 * Scroll listener that hides a floating action button while a list shows its last item and shows
 * it again when scrolled away. onScroll does all the work, and onScrollStateChanged ignores state
 * changes.
 */
package com.torbetra.core.widget;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.AbsListView;

/**
 * Hides the Floating Action Button when the list is scrolled to its end and shows it again otherwise.
 */
public final class FabScrollListener implements AbsListView.OnScrollListener {
    final WidgetBroadcaster broadcaster;
    final FloatingActionButton button;

    /**
     * Constructor for initializing broadcaster and button.
     *
     * @param broadcaster The broadcaster.
     * @param button The floating action button to show or hide.
     */
    public FabScrollListener(
            final WidgetBroadcaster broadcaster,
            final FloatingActionButton button
    ) {
        this.broadcaster = broadcaster;
        this.button = button;
    }

    @Override
    public void onScrollStateChanged(
            final AbsListView view,
            final int state) {
    }

    @Override
    public void onScroll(
            final AbsListView view,
            final int firstVisibleItem,
            final int visibleItemCount,
            final int totalItemCount
    ) {
        // The list is at its end when the visible range reaches the total; for example, first 10
        // plus 5 visible equals total 15, so the button hides. A list whose items all fit on
        // screen (visible equal to total) never counts as scrolled to the end, so the button stays
        // shown.
        if ((firstVisibleItem + visibleItemCount == totalItemCount) &&
                (visibleItemCount != totalItemCount)) {
            // Visibility is changed only when it differs, so the many onScroll calls do not set
            // the same value over and over.
            if (View.VISIBLE == button.getVisibility()) {
                button.setVisibility(View.GONE);
            }
        } else {
            if (View.GONE == button.getVisibility()) {
                button.setVisibility(View.VISIBLE);
            }
        }
    }
}
