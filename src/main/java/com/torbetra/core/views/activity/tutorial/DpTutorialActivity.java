/*
 * Shows a bundled HTML tutorial page in a transparent WebView below the shared toolbar and ad
 * banner, and reports a screen view to analytics each time the activity comes to the foreground.
 */
package com.torbetra.core.views.activity.tutorial;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.torbetra.core.main.DpBaseActivity;
import com.jalrovio.choghadiya.R;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Displays app tutorial.
 *
 */

public class DpTutorialActivity extends DpBaseActivity {

    /* Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /* Initial setup. */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_info);
        setupAdView();
        updateToolbar(null);

        /* Get choghadiya html info. */
        WebView webView = (WebView) findViewById(R.id.webview_choghadiya_info);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // The page is read from the app's packaged assets folder, so it needs no network access.
        webView.loadUrl("file:///android_asset/choghadiya_info.html");
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the screen name on the tracker before sending means this screen-view hit, and
        // any later hit from the same tracker, carries this screen's name.
        appTracker.set(
                "&cd", getString(R.string.analytics_screen_app_choghadiya_info));
        appTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
