package com.torbetra.core.views.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.e;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbetra.core.main.DpBaseActivity;
import com.torbetra.core.views.adapters.DayPagerAdapter;
import com.torbetra.core.animation.AdToolbarAnimator;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.ads.InterstitialAds;
import com.jalrovio.drikastrolib.calendar.AstroManager;
import com.jalrovio.drikastrolib.calendar.CalendarHelper;
import com.jalrovio.drikastrolib.calendar.DateCalendars;
import com.jalrovio.drikastrolib.calendar.DatePickerFragment;
import com.jalrovio.drikastrolib.resources.NameResources;
import com.jalrovio.drikastrolib.settings.Settings;
import com.jalrovio.drikastrolib.text.DisplayText;
import com.jalrovio.drikastrolib.util.theme.ThemeDrawables;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.GregorianCalendar;

/**
 * The core parent class for all muhurta fragments.
 *
 */

public abstract class MuhurtaPagerFragment extends Fragment {
    /** Master view pager for all muhurta fragments */
    public ViewPager pager;

    /** Interstitial ad handler. */
    private InterstitialAds adHelper;

    /** Instance reference to access calendar data. */
    public DateCalendars dataSource;

    /** Instance reference to muhurta calendar date and name caches. */
    public DatePickerFragment toolbarListener;

    /** Calendar date selector handler. */
    protected DpBaseActivity activity;

    /** View pager adapter. */
    protected DayPagerAdapter listAdapter;

    /** Instance reference for getting logic helper functions. */
    protected ThemeDrawables helper;

    /** Instance reference for getting muhurta preference cache. */
    protected Settings settings;

    /** Instance reference for getting calendar data. */
    protected AstroManager dataHolder;

    /** Instance reference to muhurta calendar date and name caches. */
    protected CalendarHelper muhurtaCache;

    /** Preference handler. */
    protected DisplayText preferences;

    /** Instance reference to DisplayText. */
    protected NameResources calendarHelper;

    /** Handler for pager grid-view. */
    protected Handler handler;

    /** Ad view. */
    protected AdView adView;

    /** Ad request. */
    protected AdRequest adRequest;

    /** Flag to set classic style. */
    protected boolean classicStyle;

    /* Public interfaces. */

    /**
     * Returns the helper functions.
     *
     * @param   None.
     * @return  ThemeDrawables();
     */
    public final ThemeDrawables getHelper() {
        return this.helper;
    }

    /**
     * Returns the start item for pager.
     *
     * @param   None.
     * @return  Start item.
     */
    public int getStartItem() {
        // The default start item is 0; subclasses override it. setupPager reads it once.
        return 0;
    }

    /**
     * Returns the start position for pager.
     *
     * @param   None.
     * @return  Start position.
     */
    public int getStartPosition() {
        return 0;
    }

    /**
     * Returns the start date for pager.
     *
     * @param   None.
     * @return  Start date calendar.
     */
    public GregorianCalendar getStartDate() {
        // The default is null, and c() passes this straight to dataSource.setSelectedDate, so
        // subclasses are expected to return a real date.
        return null;
    }

    /**
     * Returns the logic and data source handle.
     *
     * @param   None.
     * @return  DateCalendars();
     */
    public final DateCalendars getDataSource() {
        return this.dataSource;
    }

    /**
     * Shows the interstitial ad unless ads are disabled.
     */
    public void showInterstitialAd() {
        // Nothing is shown when ads are off, when interstitialAd is null, or when its a.a() check
        // fails.
        if (!Settings.isAdsFree()) {
            InterstitialAds adHelper = this.adHelper;
            if (adHelper.interstitialAd != null
                    && adHelper.interstitialAd.a.a()) {
                adHelper.interstitialAd.a();
            }
        }
    }

    /**
     * Sets up the pager page change listener.
     *
     * @param   None.
     */
    public void setupPager() {
        // The value is read once; the listener keeps it for every later page change.
        final int startItem = getStartItem();
        pager.a(new ViewPager.f() {
            @Override
            public final void a(int i) {
            }

            @Override
            public final void a(int i, float v) {
            }

            @Override
            public final void b(int position) {
                // On each page change, the shared current date follows the page on screen, so
                // other views read that page's date.
                GregorianCalendar currentDate = dataSource.getShiftedDate(
                        position, startItem);
                dataSource.setCurrentDate(currentDate);
                pager.setCurrentItem(position);
            }
        });
    }

    /**
     * Called once the pager start item is set.
     *
     * @param   None.
     */
    public void onPrepare() {
        return;
    }

    /**
     * Returns the created and digested master pager view.
     *
     * @param   inflater    The inflater used to manipulate views and layouts.
     * @param   container   The main activity to house this fragment.
     * @return  Returns pagerGroup view.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the returned view is attached by the caller, not here.
        return inflater.inflate(
                R.layout.content_muhurta_pager_fragment, container,
                false);
    }

    public void onDateSelected(int day, int month, int year) {
        return;
    }

    @Override
    public final void a(Bundle savedInstanceState) {
        /* Initialize fragment parameters. */
        super.a(savedInstanceState);
        if (!M) {
            // Enable the options menu.
            M = true;
            if (k() && !I) {
                B.d();
            }
        }
        this.activity = (DpBaseActivity) h();
        this.handler = new Handler();
        this.helper = new ThemeDrawables(g());
        this.dataHolder = AstroManager.getInstance(g());
        Context context = g();
        // CalendarHelper.instance is shared across the process. It is built once with the first
        // fragment's dataSource, and later fragments reuse it. setDataSource must run before this,
        // or the shared helper is built with null.
        if (CalendarHelper.instance == null) {
            CalendarHelper.instance =
                    new CalendarHelper(context, this.dataSource);
        }
        this.muhurtaCache = CalendarHelper.instance;
        this.settings = Settings.getInstance(g());
        this.preferences = DisplayText.getInstance(g());
        this.calendarHelper = NameResources.getInstance(g());

        classicStyle = false;
        String theme = Settings.getTheme();
        // The match ignores case; any other theme name leaves classicStyle false.
        if (theme.equalsIgnoreCase("Classic")) {
            classicStyle = true;
        }

    }

    @Override
    public void a(Menu menu, MenuInflater menuInflater) {
        super.a(menu, menuInflater);
        activity.setExitMenuTitle(menu);
    }

    /**
     * Sets the logic and data source handle.
     *
     * @param   dataSource  DateCalendars();
     */
    public final void setDataSource(DateCalendars dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Called on ready to load data.
     *
     * @param   None.
     */
    public void onLoadData() {
        return;
    }

    @Override
    public final void c(Bundle savedInstanceState) {
        /* Initialize pager data after the fragment is ready. */
        super.c(savedInstanceState);
        // The ad view is looked up only when ads are shown. When the app is ads-free, adView stays
        // null, so the ad load and every lifecycle call below are skipped.
        if (!Settings.isAdsFree()) {
            adView = (AdView) r().findViewById(R.id.admob_adunit);
            adView.setVisibility(View.VISIBLE);
        }

        // The order matters. The subclass loads data first, then the start position and date are
        // read, the selected date is set, the pager is moved and onPrepare runs. Only then is the
        // page listener attached, so the initial positioning never reaches it.
        onLoadData();
        int startPosition = getStartPosition();
        GregorianCalendar startDate = getStartDate();
        dataSource.setSelectedDate(startDate);
        pager.setCurrentItem$2563266(startPosition);
        onPrepare();
        setupPager();

        if (adView != null) {
            adRequest = new AdRequest.Builder().a();
            adView.a(adRequest);
        }

        // adRequest is still null here when ads are off.
        final AdToolbarAnimator toolbarAnimator =
                new AdToolbarAnimator(adRequest);
        final FloatingActionButton mainFloatingButton =
                (FloatingActionButton) r()
                        .findViewById(R.id.fab_jalrovio_app);
        final android.support.v7.app.a actionBar = ((e) h()).d().a();
        actionBar.c(true);
        final Toolbar toolbar =
                (Toolbar) h().findViewById(R.id.toolbar);

        // The icon shows what the next tap will do: hide while the toolbar is visible, show while
        // it is hidden.
        if (actionBar.c()) {
            mainFloatingButton.setImageResource(
                    R.mipmap.icon_fab_hide_toolbar);
        } else {
            mainFloatingButton.setImageResource(
                    R.mipmap.icon_fab_show_toolbar);
        }

        mainFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Each tap moves the toolbar and the ad together and flips the icon to the
                // opposite action.
                if (actionBar.c()) {
                    toolbarAnimator.hideToolbar(toolbar);
                    if (adView != null) {
                        toolbarAnimator.hideAdView(adView);
                    }
                    mainFloatingButton.setImageResource(
                            R.mipmap.icon_fab_show_toolbar);
                } else {
                    toolbarAnimator.showToolbar(toolbar);
                    if (adView != null) {
                        toolbarAnimator.showAdView(adView);
                    }
                    mainFloatingButton.setImageResource(
                            R.mipmap.icon_fab_hide_toolbar);
                }
            }
        });

        // adHelper is created even when ads are off, because showInterstitialAd reads it; only the
        // reload is skipped.
        adHelper = new InterstitialAds(h());
        if (!Settings.isAdsFree()) {
            adHelper.reload();
        }
    }

    @Override
    public final void s() {
        // The ad call runs after the base call here, but before it in t() and u().
        super.s();
        if (adView != null) {
            adView.a();
        }
    }

    @Override
    public final void t() {
        // The ad is handled before the base call. A date picker that is held and passes its k()
        // check gets a(false).
        if (adView != null) {
            adView.b();
        }
        if (toolbarListener != null && toolbarListener.k()) {
            toolbarListener.a(false);
        }
        super.t();
    }

    @Override
    public void u() {
        if (adView != null) {
            adView.c();
        }
        super.u();
    }
}
