/*
 * Hosts the navigation drawer, the toolbar and the page area of the app. onCreate either sends a
 * first launch to city search and finishes, or restores the shown date and page from saved state.
 * It then snapshots settings, applies the locale, and wires the drawer, its header and the status
 * bar colour between the onBeforeSetup and onAfterSetup hooks. Drawer and menu items go through
 * showPage: in-activity pages replace currentFragment and reach attachFragment, while settings,
 * info and the social page start other activities and leave selectedPage as it was.
 * onSaveInstanceState and onCreate turn selectedPage into a MenuItem2 code and back, so only the
 * choghadiya and about pages survive recreation.
 */
package com.torbetra.core.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torbetra.core.menu.MenuItem2;
import com.torbetra.core.views.about.AboutAppFragment;
import com.torbetra.core.views.base.BaseContentFragment;
import com.torbetra.core.views.muhurta.MuhurtaPagerFragment;
import com.torbetra.core.views.muhurta.choghadiya.ChoghadiyaPagerFragment;
import com.torbetra.core.views.activity.tutorial.DpTutorialActivity;
import com.torbetra.core.web.DpWebViewActivity;
import com.torbetra.core.widget.WidgetBroadcaster;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.calendar.AstroManager;
import com.jalrovio.drikastrolib.calendar.DateCalendars;
import com.jalrovio.drikastrolib.calendar.DatePickerFragment;
import com.jalrovio.drikastrolib.geo.DaCitySearchActivity;
import com.jalrovio.drikastrolib.settings.DaSettingsActivity;
import com.jalrovio.drikastrolib.settings.Settings;
import com.jalrovio.drikastrolib.text.DisplayText;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Activity containing navigation drawer and pages.
 *
 */
public class NavDrawerActivity extends DpBaseActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        BaseContentFragment.FragmentUpdateListener {
    protected static int sDefaultPage = 0;

    protected NavigationView navigationView;
    /**
     * Holds the date being shown. It is passed to the choghadiya pager, saved in instance state
     * under kDaAppContextKey and read back in onCreate, and it supplies the display date for the
     * go-to-today action.
     */
    protected DateCalendars dateCalendars;
    protected DisplayText displayText;
    protected FragmentManager fragmentManager;
    protected AstroManager dataManager;
    protected WidgetBroadcaster broadcaster;
    /**
     * Fragment of the page last shown inside this activity; the date menu actions cast it to
     * MuhurtaPagerFragment, so they expect a muhurta pager to be on screen.
     */
    protected Fragment currentFragment;
    /**
     * Resource id of the current in-activity page, such as R.id.kViewChoghadiyaMuhurta; it decides
     * which page code onSaveInstanceState stores.
     */
    protected int selectedPage;
    protected View navHeader;

    /**
     * These snapshot fields hold setting values as read in onCreate or loadSettings; the location
     * is kept as its serialized string.
     */
    protected String locationData;
    /**
     * LanguageMenuClickListener compares this without regard to case, so it can skip re-applying a
     * language already in use.
     */
    protected String languageCode;
    protected String themeName;
    protected String clockFormat;
    protected String iconStyle;
    protected String sunriseSnapshot;
    protected boolean alertIconEnabled;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if present.
        getMenuInflater().inflate(R.menu.drik_panchang_common_options, menu);

        setRemoveAdsTitle(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        final int itemId = item.getItemId();
        boolean itemProcessed = true;

        if (itemId == R.id.action_settings) {
            showPage(R.id.kViewSettings);
        } else if (itemId == R.id.action_choose_date ||
                    itemId == R.id.action_choose_date_addon) {
            // Expects the current page to be a muhurta pager; that fragment becomes the picker's
            // date listener, so the chosen date is delivered back to it.
            MuhurtaPagerFragment pickerHost = (MuhurtaPagerFragment) currentFragment;
            pickerHost.datePickerFragment = new DatePickerFragment();
            pickerHost.datePickerFragment.dateListener = pickerHost;
            pickerHost.datePickerFragment.show(
                    pickerHost.getActivity().getSupportFragmentManager(), "datePicker");
        } else if (itemId == R.id.action_goto_today) {
            // Today is taken from the display date of dateCalendars, not from the device clock.
            GregorianCalendar todayCal = dateCalendars.getDisplayDate();
            // Calendar.MONTH is zero-based, so a display date in March gives month 2, which is
            // passed to onDateSelected unchanged.
            int dayOfMonth = todayCal.get(Calendar.DATE);
            int month = todayCal.get(Calendar.MONTH);
            int year = todayCal.get(Calendar.YEAR);
            ((MuhurtaPagerFragment) currentFragment).onDateSelected(year,
                    month, dayOfMonth);
        } else if (itemId == R.id.action_choghadiya_info) {
            showPage(R.id.kViewChoghadiyaInfo);
        } else {
            itemProcessed = super.onOptionsItemSelected(item);
        }
        return itemProcessed;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // Whatever item was picked, the drawer is closed afterwards and true is returned, so
        // unmatched items still count as handled.
        final int itemId = item.getItemId();

        if (itemId == R.id.nav_like_fb) {
            showPage(R.id.kViewFacebook);
        } else if (itemId == R.id.nav_share_app) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getString(R.string.app_name));
            // The shared text is the localized message followed by a store listing link built from
            // this app's package name.
            sharingIntent.putExtra(Intent.EXTRA_TEXT,
                    getString(R.string.app_link_share_msg) + " http://play.google.com/store/apps/details?id=" + getPackageName());
            try {
                // createChooser lets the user pick which app receives the shared text.
                startActivity(Intent.createChooser(sharingIntent,
                        getString(R.string.app_share_choice)));
            } catch (Exception e) {
            }
        } else if (itemId == R.id.nav_rate_app) {
            Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the launched store page from staying in the back stack once the
            // user leaves it.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(goToMarket);
        } else if (itemId == R.id.nav_more_apps) {
            // Opens the developer's store listing; if no activity can handle the view intent, the
            // ActivityNotFoundException is caught and nothing further happens.
            Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e)
            {
            }
        }
        else if (itemId == R.id.nav_choghadiya_info) {
            showPage(R.id.kViewChoghadiyaInfo);
        } else if (itemId == R.id.nav_about_app) {
            showPage(R.id.kViewAppAbout);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.app_drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Does nothing here; showPage calls it only for pages that set a tag, so a subclass override
     * is what puts the fragment on screen.
     */
    protected void attachFragment(Fragment fragment, String tag) {
    }

    public final void showPage(int viewToInflate) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A toolbar hidden elsewhere is made visible again and given the action bar height before
        // any page is shown.
        if (View.GONE == toolbar.getVisibility()) {
            toolbar.setVisibility(View.VISIBLE);
            AppBarLayout.LayoutParams scrollParams =
                    (AppBarLayout.LayoutParams)toolbar.getLayoutParams();
            scrollParams.height = actionBarSize;
            toolbar.requestLayout();
        }
        // Kept so that branches which open another activity can put selectedPage back, leaving it
        // on a page this activity really displays.
        int lastSelectedPage = selectedPage;
        selectedPage = viewToInflate;

        // Stays null for pages that start another activity or for an id not in the switch. Then
        // nothing is attached, though an unknown id still becomes selectedPage.
        String activeFragmentId = null;

        switch (viewToInflate) {
            case R.id.kViewChoghadiyaMuhurta:
                // The pager is created from dateCalendars, the same field the activity saves in
                // instance state.
                currentFragment = ChoghadiyaPagerFragment.
                        newInstance(dateCalendars);
                activeFragmentId = "fragment_choghadiya";
                break;
            case R.id.kViewChoghadiyaInfo:
                // The info page is a separate tutorial activity, so selectedPage returns to the
                // previous page.
                Intent intent = new Intent(this, DpTutorialActivity.class);
                selectedPage = lastSelectedPage;
                startActivity(intent);
                break;
            case R.id.kViewAppAbout:
                currentFragment = new AboutAppFragment();
                activeFragmentId = "fragment_about_app";
                break;
            case R.id.kViewFacebook:
                Intent webIntent = new Intent(getApplicationContext(), DpWebViewActivity.class);
                String fbUrl = "https://m.facebook.com/examplepage/?fref=ts";
                webIntent.putExtra("kDpWebPageUrl", fbUrl);
                webIntent.putExtra("kDpExternalUrlFlag", true);
                webIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                selectedPage = lastSelectedPage;
                startActivity(webIntent);
                break;
            case R.id.kViewSettings:
                // Settings open in their own activity; selectedPage is restored as for the other
                // launched screens.
                Intent settingsIntent = new Intent(this, DaSettingsActivity.class);
                selectedPage = lastSelectedPage;
                startActivity(settingsIntent);
                break;
        }

        if (null != activeFragmentId) {
            attachFragment(currentFragment, activeFragmentId);
        }
    }

    @Override
    public void onToolbarSetup() {
        // Only muhurta pagers have timers to reset; any other page is left as it is.
        if (currentFragment instanceof MuhurtaPagerFragment) {
            ((MuhurtaPagerFragment) currentFragment).resetTimers();
        }
    }

    /**
     * Do any additional setup in child classes. This is called from
     * onCreate() before the toolbar and navigation drawer are set up.
     */
    protected void onBeforeSetup() {

        return;
    }

    /**
     * Do any additional setup in child classes. This is called at the end of
     * onCreate().
     */
    protected void onAfterSetup() {

        return;
    }

    /**
     * Refreshes every snapshot field from Settings; these are the same seven values that onCreate
     * reads.
     */
    protected final void loadSettings() {
        themeName = Settings.getTheme();
        locationData = Settings.getLocation().serialize();
        languageCode = Settings.getLanguage();
        clockFormat = Settings.getClockFormat();
        iconStyle = Settings.getIconStyle();
        sunriseSnapshot = Settings.getSunriseSnapshot();
        alertIconEnabled = Settings.isAlertIconEnabled();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The app's language setting is applied again after the superclass has taken in the new
        // configuration.
        Settings.applyLocale(getBaseContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Ensure required settings are initialized */
        Settings.getInstance(this);

        /* If application is launched for the first time, show city search activity */
        if (Settings.isFirstLaunch()) {
            // On first launch the user must pick a city first. finish() ends this activity, so
            // none of the setup in the else branch runs and its fields stay unset.
            Intent citySearchIntent = new Intent(this, DaCitySearchActivity.class);

            // Start city search activity and finish the current activity
            startActivity(citySearchIntent);
            finish();
        } else {
            /* Launch of application, restore or create application settings and session info */
            int requestedPage;

            if (savedInstanceState != null) {
                // Turns the saved page code back into a view id. For example, a code saved from
                // the about page gives R.id.kViewAppAbout, while any other code falls back to the
                // choghadiya page.
                MenuItem2 activePage = MenuItem2.
                        fromCode(savedInstanceState.
                                getInt("kDpSelectedPagerFragmentTag"));
                switch (activePage) {
                    case kChoghadiyaMuhurta:
                        requestedPage = R.id.kViewChoghadiyaMuhurta;
                        break;
                    case kAppAbout:
                        requestedPage = R.id.kViewAppAbout;
                        break;
                    default:
                        requestedPage = R.id.kViewChoghadiyaMuhurta;
                }
                // Restores the date saved by onSaveInstanceState under the same key, so the user
                // stays on the date they were viewing.
                dateCalendars = (DateCalendars) savedInstanceState.
                        getSerializable("kDaAppContextKey");
            } else {
                requestedPage = R.id.kViewChoghadiyaMuhurta;
                dateCalendars = new DateCalendars(getApplicationContext());
            }

            /* Only the choghadiya muhurta and about pages can be restored;
               fall back to the choghadiya muhurta page otherwise */
            boolean isViewRequestValid = requestedPage == R.id.kViewChoghadiyaMuhurta || requestedPage == R.id.kViewAppAbout;

            // Guards selectedPage so that it is always one of the two pages onSaveInstanceState
            // can encode.
            if (!isViewRequestValid) {
                requestedPage = R.id.kViewChoghadiyaMuhurta;
            }

            selectedPage = requestedPage;

            /* Create/Refresh the display text library */
            displayText = DisplayText.getInstance(getApplicationContext());

            /* Create data manager instance */
            dataManager = AstroManager.getInstance(getApplicationContext());

            broadcaster = new WidgetBroadcaster();

            /* Load application settings */

            themeName = Settings.getTheme();
            locationData = Settings.getLocation().serialize();
            languageCode = Settings.getLanguage();
            alertIconEnabled = Settings.isAlertIconEnabled();
            iconStyle = Settings.getIconStyle();
            clockFormat = Settings.getClockFormat();
            sunriseSnapshot = Settings.getSunriseSnapshot();

            /* Refresh locale if needed */
            Settings.applyLocale(getBaseContext());

            /* Any pre-setup requested by the child class */
            onBeforeSetup();

            /* Initialize the ad view */
            setupAdView();

            /* Initialize the toolbar */
            setupToolbar();

            /* Initialize the navigation drawer */
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.app_drawer_layout);
            // The toggle links the drawer to the toolbar's navigation button; syncState then sets
            // the icon to match whether the drawer is open.
            android.support.v7.app.ActionBarDrawerToggle drawerToggle =
                    new android.support.v7.app.ActionBarDrawerToggle(this, drawer, toolbar,
                            R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(drawerToggle);
            drawerToggle.syncState();

            navigationView = (NavigationView) findViewById(R.id.app_navigation_view);
            navHeader = navigationView.inflateHeaderView(R.layout.app_navidrawer_header);
            // Long click on the navigation header opens the language shortcuts popup
            navHeader.setOnLongClickListener(new LanguagePickerLongClickListener(this));
            StateListDrawable stateListDrawable =
                    themeManager.createColorSelector(
                            R.attr.navigationItemBackground,
                            R.attr.navigationItemPressed);
            // Item backgrounds use a state list built from the navigation item background and
            // pressed theme attributes.
            navigationView.setItemBackground(stateListDrawable);
            navigationView.setNavigationItemSelectedListener(this);
            // A null tint list shows menu icons in their own colours instead of tinting them.
            navigationView.setItemIconTintList(null);

            TextView view = (TextView) navHeader.findViewById(R.id.textview_navigation_header);
            // OR-ing the flag keeps the existing paint flags and adds the underline that marks the
            // attribution text as a link.
            view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            view.setText(getString(R.string.app_attribution));
            // The listener gets the drawer so it can close it before opening the attribution page.
            view.setOnClickListener(new AttributionClickListener(this, drawer));

            updateHeaderImages(navHeader);

            // Modify status bar transparency and color if on Lollipop and above, except for the Classic theme
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    !themeName.equalsIgnoreCase("Classic")) {
                Window window = this.getWindow();
                // setStatusBarColor only takes effect when the window draws system bar
                // backgrounds, so the flag is added first; under the Classic theme the status bar
                // keeps its default.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                TypedValue typedValue = new TypedValue();
                // The colour is the theme's colorPrimaryDark, resolved through the theme manager's
                // context with references followed.
                themeManager.context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
                window.setStatusBarColor(typedValue.data);
            }

            /* Any post-setup requested by the child class */
            onAfterSetup();
        }
    }

    @Override
    public void onResume() {
        // Each resume sends two analytics events: the current theme name, and the location as
        // "city, state, country - cityId".
        super.onResume();

        // Record the currently set theme with the tracker
        String themeName = Settings.getThemeName(getBaseContext());
        appTracker.send(new HitBuilders.EventBuilder().
                setCategory("Theme Color").
                setAction(themeName).
                build());

        // Record city information for current user
        String locationInfo = Settings.getCity() + ", " +
                              Settings.getState() + ", " +
                              Settings.getCountry() + " - " +
                              Settings.getCityId();
        appTracker.send(new HitBuilders.EventBuilder().
                setCategory("Geo Info").
                setAction(locationInfo).
                build());
    }

    @Override
    public void onDestroy() {
        getIntent().removeExtra("kDpSelectedPagerFragmentTag");

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // dateCalendars goes in as a Serializable; onCreate reads it back under the same key.
        savedInstanceState.putSerializable("kDaAppContextKey", dateCalendars);

        // Push the currently selected menu item
        MenuItem2 selectedMenu;

        // Only the choghadiya and about pages have codes. For example, after the settings screen
        // was opened selectedPage is still the prior page, and an unknown id is saved as the
        // choghadiya page.
        switch (selectedPage) {
            case R.id.kViewChoghadiyaMuhurta:
                selectedMenu = MenuItem2.kChoghadiyaMuhurta;
                break;
            case R.id.kViewAppAbout:
                selectedMenu = MenuItem2.kAppAbout;
                break;
            default:
                selectedMenu = MenuItem2.kChoghadiyaMuhurta;
        }

        savedInstanceState.putInt("kDpSelectedPagerFragmentTag", selectedMenu.code);

        super.onSaveInstanceState(savedInstanceState);
    }
}
