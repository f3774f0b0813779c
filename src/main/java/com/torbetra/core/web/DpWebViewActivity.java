/*
 * Shows one site page in a WebView. getPageUrl reads the target from the current Intent's extras
 * and prepends a Hindi or default base URL unless the external flag is set; loadPage then
 * configures the WebView and loads the result. A new Intent goes through the same two steps. The
 * back key walks WebView history before leaving, JavaScript is turned off while paused and back on
 * when resumed, and each resume reports a screen view through appTracker.
 */
package com.torbetra.core.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.torbetra.core.main.DpBaseActivity;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.settings.Settings;
import com.jalrovio.drikastrolib.util.url.UrlBuilder;
import com.google.android.gms.analytics.HitBuilders;

/**
 * <p>Activity shows a web page in a WebView.
 */
public class DpWebViewActivity extends DpBaseActivity {

    private WebView webView;
    private UrlBuilder urlBuilder;
    /**
     * Shown only for external pages and hidden by the chrome client once progress reaches 100.
     */
    ProgressBar progressBar;

    private final class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap pageBitmap) {
            super.onPageStarted(view, url, pageBitmap);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            // Keep the navigation inside this WebView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                view.loadUrl(request.getUrl().toString());
            } else {
                view.loadUrl(request.toString());
            }
            // Returning true tells the WebView the navigation is handled here, since loadUrl above
            // has already started it in the same view.
            return true;
        }
    }

    private void loadPage(String pageUrl) {

        // Runs again on every new Intent, so the client and settings are reapplied before each
        // load.
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.loadUrl(pageUrl);
    }

    private String getPageUrl() {
        String urlToLoad = null;
        String baseUrl = null;
        Bundle intentExtras = getIntent().getExtras();

        // Language code "hi" in any letter case chooses the Hindi site; every other language uses
        // the default site.
        if (Settings.getLanguage().equalsIgnoreCase("hi")) {
            baseUrl = "https://hi.calendar-site.example";
        } else {
            baseUrl = "https://www.calendar-site.example";
        }

        // Without extras the method returns null.
        if(intentExtras != null) {

            // A missing flag reads as false, so the stored URL is then treated as a path relative
            // to the base URL.
            boolean isUrlExternal = intentExtras.getBoolean("kDpExternalUrlFlag");
            urlToLoad = intentExtras.getString("kDpWebPageUrl");

            if(isUrlExternal) {
                // We don't need to append the base URL.
                progressBar = (ProgressBar) findViewById(R.id.progress_bar);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(100);
                progressBar.setScaleY(0.7f);
                // The progress listener is only installed for external URLs; internal pages load
                // without a visible bar.
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int currentProgress) {
                        progressBar.setProgress(currentProgress);
                        if (currentProgress >= 100) {
                            progressBar.setVisibility(View.GONE);
                        }
                        super.onProgressChanged(view, currentProgress);
                    }
                });
                progressBar.setProgress(0);
            } else {
                // Plain concatenation, so the stored path must already begin with whatever
                // separator is needed after the base URL.
                urlToLoad = baseUrl + urlToLoad;
            }
        }

        return urlToLoad;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview_page);
        setupAdView();
        updateHeaderImages(null);

        // webView must be found before getPageUrl runs, because getPageUrl attaches a chrome
        // client to it for external pages.
        webView = (WebView) findViewById(R.id.webview_site_page);
        urlBuilder = UrlBuilder.getInstance(this.getApplicationContext());

        String pageUrl = getPageUrl();
        loadPage(pageUrl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu has no items of its own.
        return true;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // Back steps through page history while there is any, and only then falls through to the
        // default behavior.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {

            webView.goBack();
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // setIntent must come first so getPageUrl reads the new extras rather than those from the
        // original launch.
        setIntent(newIntent);

        String pageUrl = getPageUrl();
        loadPage(pageUrl);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // JavaScript stays off while paused; a failure is only logged so pausing carries on.
            webView.getSettings().setJavaScriptEnabled(false);
        } catch(Exception e) {
            Log.e("exception", "onPause", e);
        }
    }

    @Override
    public void onResume() {
        try {
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
            Log.e("exception", "onResume", e);
        } finally {
            // super.onResume sits in finally so the required lifecycle call happens even if
            // re-enabling JavaScript throws.
            super.onResume();
        }
        // Sets the screen name on the tracker and then sends a screen-view hit, so each resume
        // counts as one view.
        appTracker.set("&cd", getString(R.string.analytics_screen_web_view));
        appTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
