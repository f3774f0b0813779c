/*
 * Checks the floating button on the main screen: a first tap hides the toolbar and the ad banner,
 * and a second tap shows them again at their earlier heights. After each tap pastAnimation
 * advances the main looper 700 ms, so the animation has ended before the views are checked. The
 * banner must be loaded once more after it is shown again.
 */
package com.torbetra.core.animation;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.jalrovio.choghadiya.AppTestSupport;
import com.jalrovio.choghadiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating button hides toolbar and banner, and a second tap shows them again. */
@RunWith(RobolectricTestRunner.class)
public class AdToolbarAnimatorTest {

    @Test
    public void fabHidesAndShowsToolbarAndBanner() throws Exception {
        AppTestSupport.savedCity();
        Activity activity = AppTestSupport.startMain().get();
        View toolbar = activity.findViewById(R.id.toolbar);
        AdView banner = (AdView) activity.findViewById(R.id.admob_adunit);
        View fab = activity.findViewById(R.id.fab_jalrovio_app);
        int toolbarHeight = toolbar.getHeight();
        int bannerHeight = banner.getHeight();
        // Both views must be laid out with nonzero heights, or the later height checks would prove
        // nothing.
        assertTrue(toolbarHeight > 0 && bannerHeight > 0);

        fab.performClick();
        pastAnimation();
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(View.GONE, banner.getVisibility());

        // The log is cleared so that only banner loads after the second tap are counted.
        ShadowLog.reset();
        fab.performClick();
        pastAnimation();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(toolbarHeight, toolbar.getHeight());
        assertEquals(bannerHeight, banner.getHeight());
        // The banner is loaded again once shown.
        assertEquals(1, ShadowLog.getLogsForTag("AdView").stream()
                .filter(item -> item.msg.contains("loaded")).count());
    }

    private static void pastAnimation() {
        // idleFor runs every task due within that time on the paused main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }
}
