/*
 * Activity that, in onCreate, migrates stored preferences when the installed version code differs
 * from the stored one, then sets up settings, locale, theme, in-app billing and the analytics
 * tracker. setupToolbar, setupAdView and updateHeaderImages are left for a caller to invoke; they
 * wire the toolbar, the banner and the language-specific logos. The options menu shows a
 * remove-ads item whose title and colour follow the ads-free flag. Selecting that item builds a
 * subscription choice dialog whose listener is the billing helper, and billing activity results go
 * to the helper's IabHelper first. onDestroy releases the banner, the receiver and the IabHelper,
 * deferring disposal while an async billing operation runs.
 */
package com.torbetra.core.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.billing.SubscriptionDialog;
import com.billing.SubscriptionDialog$1;
import com.billing.util.IabHelper;
import com.billing.util.IabHelper$1;
import com.billing.util.IabResult;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.app.DaApplication;
import com.jalrovio.drikastrolib.geo.DaCityAddActivity;
import com.jalrovio.drikastrolib.geo.DaCitySearchActivity;
import com.jalrovio.drikastrolib.jni.Location2;
import com.jalrovio.drikastrolib.util.theme.ThemeDrawables;
import com.torbetra.core.main.version.AppVersionTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

/**
 * Its protected fields are filled at different times. onCreate sets appSettings, themeManager,
 * versionUpgrader, billingHelper and appTracker; setupToolbar sets toolbar and actionBarSize;
 * setupAdView sets adView.
 */
public class DpBaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate and used in setupToolbar's long-click handler to resolve the popup
     * theme, so onCreate must run before that handler fires.
     */
    protected ThemeDrawables themeManager;
    /**
     * Pixel height from the theme's actionBarSize attribute; for example, 56 dp at density 3.0
     * gives 168. It stays 0 if setupToolbar never resolves it.
     */
    protected int actionBarSize;
    protected com.jalrovio.drikastrolib.settings.Settings appSettings;
    /**
     * Created in onCreate. onActivityResult, onDestroy and the remove-ads item all dereference it,
     * so onCreate must run first.
     */
    protected com.billing.SubscriptionDialog billingHelper;
    /**
     * Stays null on first launch or when the layout lacks the ad unit, which is why onResume and
     * onDestroy check it.
     */
    protected AdView adView;
    protected Toolbar toolbar;
    protected AppVersionTracker versionUpgrader;
    protected Tracker appTracker;

    /**
     * Replaces the item's title with a bold, coloured copy of primaryString. Both spans cover the
     * whole text, for example 0 to 4 for a four-character title. The item must exist in the menu,
     * because a null item throws on setTitle.
     */
    private static void applyTitleStyle (MenuItem item,
                                         String primaryString,
                                         int secondaryColor) {
        SpannableString styledText = new SpannableString (primaryString);
        int indices = styledText.length ();
        styledText.setSpan (new StyleSpan (Typeface.BOLD), 0, indices,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        styledText.setSpan (new ForegroundColorSpan (secondaryColor), 0, indices, 0);
        item.setTitle (styledText);
    }

    /**
     * Refreshes the remove-ads title first and then styles the exit item red, so the menu must
     * hold both action_remove_ads and action_exit_app.
     */
    public final void setExitMenuTitle (Menu menu) {
        setRemoveAdsTitle (menu);
        applyTitleStyle (menu.findItem (R.id.action_exit_app),
                         getString (R.string.action_exit_app),
                         ContextCompat.getColor (getApplicationContext (), R.color.theme_classic_red_primary));
    }

    // Sets the localized app logo in the navigation header and the toolbar.
    protected final void updateHeaderImages (View parent) {
        // Any language code other than gu or hi, including en, falls to the English images. A null
        // code throws NullPointerException in a String switch.
        int navViewIconId;
        int toolbarIconId;

        switch (com.jalrovio.drikastrolib.settings.Settings.getLanguage ()) {
            case "gu":
                navViewIconId = R.mipmap.logo_navidrawer_header_gu;
                toolbarIconId = R.mipmap.appbar_title_gu;
                break;

            case "hi":
                navViewIconId = R.mipmap.logo_navidrawer_header_hi;
                toolbarIconId = R.mipmap.appbar_title_hi;
                break;

            case "en":
            default:
                navViewIconId = R.mipmap.logo_navidrawer_header_en;
                toolbarIconId = R.mipmap.appbar_title_en;

                break;
        }

        // Configure the navigation header's image.
        if (parent != null) {
            // The lookup expects the header image inside parent, and a missing view throws on
            // setImageResource.
            ImageView headerIcon =
                    (ImageView) parent.findViewById (R.id.imageview_navigation_header);
            headerIcon.setImageResource (navViewIconId);
        }

        // Configure Toolbar's image.
        ImageView headerIcon = (ImageView) findViewById (R.id.image_app_name_icon);
        // This runs whatever parent is, so the activity's own layout must contain
        // image_app_name_icon.
        headerIcon.setImageResource (toolbarIconId);
    }

    public final void setRemoveAdsTitle (Menu menu) {
        // An ads-free user gets a green subscription label and everyone else a red remove-ads
        // label.
        MenuItem item = menu.findItem (R.id.action_remove_ads);

        if (com.jalrovio.drikastrolib.settings.Settings.isAdsFree ())
            applyTitleStyle (item,
                             getString (R.string.action_ads_free_subscription),
                             ContextCompat.getColor (getApplicationContext (),
                                            R.color.theme_green_primary_dark));
        else
            applyTitleStyle (item,
                             getString (R.string.action_remove_ads),
                             ContextCompat.getColor (getApplicationContext (),
                                            R.color.theme_classic_red_primary));
    }

    /**
     * Shows and loads the banner ad, or hides it for ads-free users.
     */
    protected final void setupAdView () {
        // On first launch nothing runs, so adView is left as it was: null unless it was set
        // earlier.
        if (!com.jalrovio.drikastrolib.settings.Settings.isFirstLaunch ()) {
            adView = (AdView) findViewById (R.id.admob_adunit);

            // A layout without the ad unit leaves adView null, which onResume and onDestroy
            // tolerate.
            if (adView != null)
                if (!com.jalrovio.drikastrolib.settings.Settings.isAdsFree ()) {
                    adView.setVisibility (View.VISIBLE);

                    // A new default request is built on each call and is not kept.
                    AdRequest adRequest = new AdRequest.Builder ()
                            .build ();

                    // Start loading the ad in the background.
                    adView.loadAd (adRequest);
                } else
                    adView.setVisibility (View.GONE);
        }
    }

    // Sets up a custom app toolbar
    protected final void setupToolbar () {
        // The layout must contain R.id.toolbar. The listener is set on it right away, so a missing
        // toolbar throws here.
        toolbar = (Toolbar) findViewById (R.id.toolbar);

        // Register a long-click listener against the toolbar
        toolbar.setOnLongClickListener (
                new View.OnLongClickListener () {
                    @Override
                    public final boolean onLongClick (final View v) {
                        // The value from resolveThemeColor is used as the popup's theme, so the
                        // shortcut menu follows the current app theme.
                        int themePopupMenuStyle =
                                themeManager.resolveThemeColor (R.attr.popupMenuStyle);
                        ContextThemeWrapper themeWrapper =
                                new ContextThemeWrapper (getBaseContext (),
                                                         themePopupMenuStyle);
                        // Anchored to the long-pressed view, which is the toolbar itself.
                        PopupMenu shortcutMenu = new PopupMenu (themeWrapper, v);
                        shortcutMenu.getMenuInflater ().inflate (R.menu.app_geo_shortcuts,
                                                                 shortcutMenu.getMenu ());
                        shortcutMenu.setOnMenuItemClickListener (
                                new PopupMenu.OnMenuItemClickListener () {
                                    @Override
                                    public final boolean onMenuItemClick (MenuItem item) {
                                        // Only the two city items are handled. Any other id
                                        // returns false, so the click passes on.
                                        boolean handled = false;

                                        switch (item.getItemId ()) {
                                            case R.id.action_search_city:
                                                Intent searchIntent =
                                                        new Intent (
                                                                getApplicationContext (),
                                                                DaCitySearchActivity.class);
                                                startActivity (searchIntent);
                                                handled = true;

                                                break;

                                            case R.id.action_add_city:
                                                Intent addIntent =
                                                        new Intent (getApplicationContext (),
                                                                    DaCityAddActivity.class);
                                                startActivity (addIntent);
                                                handled = true;

                                                break;
                                        }

                                        return handled;
                                    }
                                });
                        shortcutMenu.show ();

                        // Returning true consumes the long press, so no further long-click
                        // handling runs.
                        return true;
                    }
                });

        // calculate preferred height of this action-bar
        TypedValue tv = new TypedValue ();
        // complexToDimensionPixelSize converts the resolved dimension to pixels; for example, 56
        // dp at density 3.0 gives 168. If the attribute does not resolve, actionBarSize keeps its
        // old value.
        if (getTheme ().resolveAttribute (android.R.attr.actionBarSize, tv, true))
            actionBarSize = TypedValue.complexToDimensionPixelSize (tv.data,
                    getResources ().getDisplayMetrics ());

        // The title is hidden because the toolbar shows the app-name image set by
        // updateHeaderImages.
        setSupportActionBar (toolbar);
        if (getSupportActionBar () != null)
            getSupportActionBar ().setDisplayShowTitleEnabled (false);
    }

    // Hook for subclasses; does nothing here.
    public void onToolbarSetup () {
    }

    @Override
    protected void onActivityResult (int requestCode,
                                     int resultCode,
                                     Intent data) {
        // A null iabHelper means billing was never set up or was cleared in onDestroy, and the
        // result then goes straight to the superclass. Otherwise only results the helper does not
        // claim reach the superclass.
        if (billingHelper.iabHelper == null)
            // billing helper not initialized
            super.onActivityResult (requestCode, resultCode, data);
        else
        if (!billingHelper.iabHelper.handleActivityResult (requestCode, resultCode, data))
            // not handled, so handle it ourselves
            super.onActivityResult (requestCode, resultCode, data);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        // Register an instance of the Version-Control manager during activity
        // initialization.
        versionUpgrader = new AppVersionTracker (this);

        // Migrate stored settings when the installed version code has changed.
        // Runs once per version change, because the new code is always written back below.
        if (versionUpgrader.storedVersionCode != versionUpgrader.versionCode) {
            // The absence of the first-launch key is treated as a fresh install, which gets no
            // migration but still has its version recorded below.
            String firstLaunchKey =
                    versionUpgrader.context.getResources ().getString (R.string.key_sp_first_launch);

            if (!versionUpgrader.preferences.contains (firstLaunchKey))
                Log.d ("AlmanacCore",
                       "fresh installation of Sample Almanac noted. Proceeding without any upgrade...");
            else if (versionUpgrader.storedVersionCode <= 3) {
                // Only stored version codes of 3 or lower get the geo migration. A change from
                // version 4 or later only records the new version.
                com.jalrovio.drikastrolib.upgrade.LegacyUpgrade.prepare ();

                // These resource strings name the old individual preference keys and the single
                // key that the serialized location is written to.
                String dpIdKey = versionUpgrader.context.getResources ().getString (R.string.key_sp_geo_dpid);
                String cityKey = versionUpgrader.context.getResources ().getString (R.string.key_sp_geo_city);
                String stateKey = versionUpgrader.context.getResources ().getString (R.string.key_sp_geo_state);
                String countryKey = versionUpgrader.context.getResources ().getString (R.string.key_sp_geo_country);
                String latitudeKey = versionUpgrader.context.getResources ().getString (R.string.key_sp_geo_latitude);
                String longitudeKey = versionUpgrader.context.getResources ().getString (R.string.key_sp_geo_longitude);
                String elevationKey = versionUpgrader.context.getResources ().getString (R.string.key_sp_geo_elevation);
                String olsonTzKey = versionUpgrader.context.getResources ().getString (R.string.key_sp_geo_olsontz);
                String tzOffsetKey = versionUpgrader.context.getResources ().getString (R.string.key_sp_geo_tzoffset);
                String geoDataKey = versionUpgrader.context.getResources ().getString (R.string.key_sp_geo_data);

                // Called for its effect before the static getLocation; the returned instance is
                // not kept.
                com.jalrovio.drikastrolib.settings.Settings.getInstance (versionUpgrader.context);
                Location2 location = com.jalrovio.drikastrolib.settings.Settings.getLocation ();
                // Each old value is copied into the location, and a fixed default is used whenever
                // its key is absent.
                location.cityId = versionUpgrader.preferences.getInt (dpIdKey, 8633);
                location.latitude = versionUpgrader.preferences.getFloat (latitudeKey, 23.18333F);
                location.longitude = versionUpgrader.preferences.getFloat (longitudeKey, 75.76667F);
                location.altitude = versionUpgrader.preferences.getFloat (elevationKey, 491.0F);
                location.timezoneOffset = versionUpgrader.preferences.getFloat (tzOffsetKey, 5.5F);
                location.timezone = versionUpgrader.preferences.getString (olsonTzKey, "Asia/Kolkata");
                location.city = versionUpgrader.preferences.getString (cityKey, "Ujjain");
                location.state = versionUpgrader.preferences.getString (stateKey, "Madhya Pradesh");
                location.country = versionUpgrader.preferences.getString (countryKey, "India");

                // The whole location is stored as one serialized string under geoDataKey. apply
                // writes it to disk in the background.
                String geoData = location.serialize ();
                SharedPreferences.Editor editor = versionUpgrader.preferences.edit ();
                editor.putString (geoDataKey, geoData);
                editor.apply ();
                Log.d ("AlmanacCore", "geo settings " + geoData + " migrated successfully...");
                Log.d ("AlmanacCore",
                       "successfully upgraded version 1.0.0 of Choghadiya to " + versionUpgrader.versionCode);
            }

            // Remember the current version
            SharedPreferences.Editor editor = versionUpgrader.preferences.edit ();
            editor.putInt (versionUpgrader.context.getResources ().getString (R.string.key_sp_version_code_intval),
                           versionUpgrader.versionCode);
            editor.putString (versionUpgrader.context.getResources ().getString (R.string.key_sp_version_code),
                              versionUpgrader.versionName);
            editor.apply ();
        }

        // Initialize user settings and themes for the base activity.
        appSettings = com.jalrovio.drikastrolib.settings.Settings.getInstance (this);
        com.jalrovio.drikastrolib.settings.Settings.applyLocale (getBaseContext ());

        themeManager = new ThemeDrawables (this);

        // Theme needs to be set before content view is set for the theme application
        // to take effect.
        String themeStyle = "DpAppTheme." + com.jalrovio.drikastrolib.settings.Settings.getTheme ();
        // The style name is built from the theme setting; for example, Classic gives
        // DpAppTheme.Classic. getIdentifier returns 0 when no style has that name.
        int themeId = themeManager.context.getResources ().getIdentifier (themeStyle, "style",
                                                                          themeManager.context.getPackageName ());
        themeManager.context.setTheme (themeId);

        // A new helper is created on every onCreate, and its iabHelper field is filled just below.
        billingHelper = new com.billing.SubscriptionDialog (this);

        // Set up in-app billing.
        SubscriptionDialog billing = billingHelper;
        // The IabHelper is built from the helper's own context and publicKey.
        billing.iabHelper = new IabHelper (billing.context, billing.publicKey);
        IabHelper iabHelper = billing.iabHelper;
        iabHelper.checkNotDisposed ();
        iabHelper.debugLogging = true;

        IabHelper.SetupFinishedListener setupListener = new SubscriptionDialog$1 (billing);
        iabHelper.checkNotDisposed ();
        // Setup runs once per IabHelper, so a second setup on the same instance throws.
        if (iabHelper.setupDone)
            throw new IllegalStateException ("IAB helper is already set up.");
        iabHelper.logDebug ("Starting in-app billing setup.");
        iabHelper.serviceConnection = new IabHelper$1 (iabHelper, setupListener);

        // The bind intent is limited to the com.android.vending package, so only that package's
        // billing service can match it.
        Intent serviceIntent = new Intent ("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage ("com.android.vending");
        List<ResolveInfo> services =
                iabHelper.context.getPackageManager ().queryIntentServices (serviceIntent, 0);
        // If no service matches, bindService is not called and setupListener receives the
        // unavailable-service result at once, on this thread.
        if (services != null && !services.isEmpty ())
            iabHelper.context.bindService (serviceIntent, iabHelper.serviceConnection, 1);
        else
            setupListener.onSetupFinished (
                    new IabResult (3, "Billing service unavailable on device."));

        // Obtain the app's tracker.
        appTracker = ((DaApplication) getApplication ()).getTracker ();
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater ().inflate (R.menu.drik_panchang_prominent_options, menu);
        // Runs after inflation because setExitMenuTitle looks up the remove-ads and exit items in
        // this menu.
        setExitMenuTitle (menu);

        return true;
    }

    @Override
    public void onDestroy () {
        super.onDestroy ();

        if (adView != null)
            adView.destroy ();

        // The receiver is unregistered through the helper's activity and then cleared, so a later
        // pass does not unregister it twice.
        if (billingHelper.receiver != null) {
            billingHelper.activity.unregisterReceiver (billingHelper.receiver);
            billingHelper.receiver = null;
        }

        if (billingHelper.iabHelper != null) {
            // If an in-app helper is still active, then it needs to be disposed of.
            IabHelper iabHelper = billingHelper.iabHelper;

            // The check and the flag change sit under asyncLock so an async operation cannot
            // finish between them. While one runs, disposeAfterAsync defers disposal until it
            // ends.
            synchronized (iabHelper.asyncLock) {
                if (iabHelper.asyncInProgress) {
                    iabHelper.logDebug (
                            "Will dispose after async operation finishes.");
                    iabHelper.disposeAfterAsync = true;
                } else
                    try {
                        // Any AsyncOperationException from dispose is ignored, so destroy still
                        // completes.
                        iabHelper.dispose ();
                    } catch (IabHelper.AsyncOperationException ignored) {
                    }
            }

            // Clearing the field makes later onActivityResult calls skip the helper.
            billingHelper.iabHelper = null;
        }
    }

    @Override
    public boolean onKeyLongPress (int keyCode,
                                    KeyEvent event) {
        boolean handled = true;

        // A long Back press opens the toolbar's overflow menu. Without a toolbar, it falls to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && toolbar != null)
            toolbar.showOverflowMenu ();
        else
            handled = super.onKeyLongPress (keyCode, event);

        return handled;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        boolean handled = true;
        int id = item.getItemId ();

        switch (id) {
            case R.id.action_remove_ads:
                SubscriptionDialog dialogHelper = billingHelper;
                IabHelper iabHelper = dialogHelper.iabHelper;
                iabHelper.checkNotDisposed ();

                // Subscriptions are not available on this device.
                if (!iabHelper.subscriptionsSupported)
                    SubscriptionDialog.logError (
                            "Subscriptions not supported on your device yet. Sorry!");
                else {
                    CharSequence[] prices;

                    // An active, auto-renewing subscriber is offered only the other plan: a
                    // monthly purchase shows the yearly option, and anything else shows the
                    // monthly one. alternateSku is emptied because only one choice exists.
                    if (dialogHelper.adsFree && dialogHelper.autoRenewing) {
                        prices = new CharSequence[1];

                        if (dialogHelper.purchasedSku.equals ("ads_free_choghadiya_monthly")) {
                            prices[0] = dialogHelper.context.getString (
                                    R.string.string_subscription_period_yearly);
                            dialogHelper.defaultSku = "ads_free_choghadiya_app";
                        } else {
                            prices[0] = dialogHelper.context.getString (
                                    R.string.string_subscription_period_monthly);
                            dialogHelper.defaultSku = "ads_free_choghadiya_monthly";
                        }

                        dialogHelper.alternateSku = "";
                    } else {
                        // Otherwise both plans are listed, monthly first. In both branches, list
                        // index 0 matches defaultSku and index 1, when present, matches
                        // alternateSku.
                        prices = new CharSequence[] {
                                dialogHelper.context.getString (
                                        R.string.string_subscription_period_monthly),
                                dialogHelper.context.getString (
                                        R.string.string_subscription_period_yearly)
                        };
                        dialogHelper.defaultSku = "ads_free_choghadiya_monthly";
                        dialogHelper.alternateSku = "ads_free_choghadiya_app";
                    }

                    // Not ads-free gives the period prompt. Ads-free but not renewing gives the
                    // re-signup prompt, and ads-free and renewing gives the update prompt.
                    int dialogTitle;

                    // Select and initialize a respective title
                    // using string-resources for the prompt,
                    // depending on the current state of the user.
                    if (!dialogHelper.adsFree)
                        dialogTitle = R.string.string_subscription_period_prompt;
                    else
                    if (!dialogHelper.autoRenewing)
                        dialogTitle = R.string.string_subscription_resignup_prompt;
                    else
                        dialogTitle = R.string.string_subscription_update_prompt;

                    AlertDialog.Builder builder;

                    // Called for its effect before the static getTheme below; the instance is not
                    // kept.
                    com.jalrovio.drikastrolib.settings.Settings.getInstance (dialogHelper.context);
                    // The Classic theme gets its own dialog style only on Lollipop and later.
                    // Every other case uses the default dialog style.
                    if (com.jalrovio.drikastrolib.settings.Settings.getTheme ().equalsIgnoreCase ("Classic") &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        builder = new AlertDialog.Builder (dialogHelper.activity,
                                                           R.style.DaAlertDialogClassicStyle);
                    else
                        builder = new AlertDialog.Builder (dialogHelper.activity);
                    // dialogHelper listens to the single-choice list and both buttons. Index 0 is
                    // pre-checked, matching defaultSku.
                    builder.setTitle (dialogTitle)
                           .setSingleChoiceItems (prices, 0, dialogHelper)
                           .setPositiveButton (R.string.string_subscription_prompt_continue,
                                               dialogHelper)
                           .setNegativeButton (R.string.string_subscription_prompt_cancel,
                                               dialogHelper);
                    AlertDialog prompt = builder.create ();
                    prompt.show ();
                }

                break;

            // The toolbar's Home/Up button acts like Back, so any subclass onBackPressed handling
            // applies here too.
            case android.R.id.home:
                // Treat "Home" like back
                onBackPressed ();
                break;

            case R.id.action_exit_app:
                // finishAffinity closes this task's activities, then System.exit(0) ends the
                // process, so nothing after it runs.
                android.support.v4.app.ActivityCompat.finishAffinity (this);
                System.exit (0);

                break;

            default:
                // Items not handled here return the superclass's answer.
                handled = super.onOptionsItemSelected (item);
        }

        return handled;
    }

    @Override
    public void onResume () {
        super.onResume ();

        // Resumes the banner only when setupAdView found one.
        if (adView != null)
            adView.resume ();
    }

    /**
     * Re-attaches the toolbar as the action-bar and resets
     * the header images of the caller's parent and the toolbar.
     */
    public void updateToolbar (final View layoutParent) {
        // This local variable shadows the toolbar field, which this method leaves unchanged.
        // Unlike setupToolbar, it turns on the Up arrow and adds no long-click menu.
        Toolbar toolbar = (Toolbar) findViewById (R.id.toolbar);
        setSupportActionBar (toolbar);

        if (getSupportActionBar () != null) {
            getSupportActionBar ().setDisplayHomeAsUpEnabled (true);
            getSupportActionBar ().setDisplayShowTitleEnabled (false);
        }
        updateHeaderImages (layoutParent);
    }
}
