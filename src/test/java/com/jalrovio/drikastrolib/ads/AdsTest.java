/*
 * Checks through Robolectric's captured logs that the main screen's banner loads and shows unless
 * Settings marks the app ads-free. It also checks that switching weekday tabs shows an
 * interstitial on every fourth change while ads are on. The logged helper searches one tag's log
 * entries for a substring, so these checks depend on the exact log texts that the ad and tracker
 * code write.
 */
package com.jalrovio.drikastrolib.ads;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.jalrovio.choghadiya.AppTestSupport;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.settings.Settings;
import com.torbetra.core.views.muhurta.MuhurtaPagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The banner and the interstitial of the main screen, and the paid state that stops them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void bannerShowsLoadedUnlessPaid() throws Exception {
        AppTestSupport.savedCity();
        AdView banner = (AdView) AppTestSupport.startMain().get().findViewById(R.id.admob_adunit);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(logged("AdView", "loaded banner ad"));
        // The main screen's day page sends its screen view to the tracker.
        assertTrue(logged("Tracker", "&cd=" + banner.getContext().getString(R.string.analytics_screen_choghadiya)));

        // The second start uses a freshly saved city with ads-free set, and the log is cleared
        // first so that the earlier banner's load message cannot satisfy the check.
        AppTestSupport.savedCity();
        Settings.setAdsFree(true);
        ShadowLog.clear();
        banner = (AdView) AppTestSupport.startMain().get().findViewById(R.id.admob_adunit);
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(logged("AdView", "loaded banner ad"));
    }

    @Test
    public void everyFourthTabChangeShowsInterstitial() throws Exception {
        AppTestSupport.savedCity();
        // refreshCount is static, so it survives from test to test in one JVM; it is reset to 0 by
        // reflection so that changes 4 and 8 really are the fourth and eighth.
        Field refreshCount = MuhurtaPagerFragment.class.getDeclaredField("refreshCount");
        refreshCount.setAccessible(true);
        refreshCount.setInt(null, 0);
        Activity activity = AppTestSupport.startMain().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout_weekdays);
        // Shows are expected only at changes 4 and 8; ads-free is set before change 9, so change
        // 12, the next fourth change, must show nothing.
        for (int change = 1; change <= 12; change++) {
            if (change == 9) {
                Settings.setAdsFree(true);
            }
            ShadowLog.reset();
            // Moving to (position + 1) % 7 always picks a different tab, wrapping from 6 to 0, so
            // every pass is a real change.
            tabs.getTabAt((tabs.getSelectedTabPosition() + 1) % 7).select();
            AppTestSupport.idle();
            assertEquals("tab change " + change, change == 4 || change == 8,
                    logged("InterstitialAd", "showed"));
        }
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
