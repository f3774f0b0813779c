/*
 * Closes the navigation drawer and opens the in-app web view on the path "/" as resolved by
 * UrlBuilder.
 */
package com.torbetra.core.main;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.torbetra.core.web.DpWebViewActivity;
import com.jalrovio.drikastrolib.util.url.UrlBuilder;

/**
 * Shows the attribution page when clicked.
 *
 */

final class AttributionClickListener implements View.OnClickListener {
    final NavDrawerActivity activity;
    final DrawerLayout drawerLayout;

    AttributionClickListener(NavDrawerActivity activity, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
    }

    @Override
    public final void onClick(View v) {
        drawerLayout.closeDrawer(GravityCompat.START);
        UrlBuilder urlBuilder = UrlBuilder.getInstance(activity.getApplicationContext());
        String urlPath = urlBuilder.buildUrl("/");
        Intent webIntent = new Intent(activity.getApplicationContext(),
                DpWebViewActivity.class);
        webIntent.putExtra("kDpWebPageUrl", urlPath);
        // With CLEAR_TOP, a web view activity already in the task is brought forward and anything
        // above it is closed, so no second copy is stacked.
        webIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(webIntent);
    }
}
