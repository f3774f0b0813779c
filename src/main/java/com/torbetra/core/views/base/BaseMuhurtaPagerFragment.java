/*
 * Base for the fragments that page through muhurta days in a ViewPager. onCreate gathers the host
 * activity and the shared helpers, and onActivityCreated drives a fixed sequence of hooks that
 * subclasses override: onLoadData, getStartPosition and getStartDate, then onPrepare, before the
 * page listener is attached. From then on each page change turns its position into a date through
 * dataSource and stores it as the current date. The fragment also owns the banner ad, the
 * interstitial helper and a floating button that hides and shows the toolbar together with the ad,
 * and it forwards lifecycle calls to the ad view.
 */
package com.torbetra.core.views.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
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

public abstract class BaseMuhurtaPagerFragment extends Fragment {
    /** Master view pager for all muhurta fragments */
    public ViewPager pager;

    /** Interstitial ad handler. */
    private InterstitialAds adHelper;

    /** Instance reference to access calendar data. */
    public DateCalendars dataSource;

    /** Date picker opened from the options menu. */
    public DatePickerFragment datePickerFragment;

    /** Host activity. */
    protected DpBaseActivity activity;

    /** View pager adapter. */
    protected DayPagerAdapter pagerAdapter;

    /** Instance reference to ThemeDrawables. */
    protected ThemeDrawables helper;

    /** Instance reference for getting muhurta preference cache. */
    protected Settings settings;

    /** Instance reference to AstroManager. */
    protected AstroManager astroManager;

    /** Instance reference to the shared CalendarHelper. */
    protected CalendarHelper calendarHelper;

    /** Instance reference to DisplayText. */
    protected DisplayText displayText;

    /** Instance reference to NameResources. */
    protected NameResources nameResources;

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
        // Built in onCreate, so this is null before onCreate has run.
        return this.helper;
    }

    /**
     * Returns the unit, a Calendar field, by which each page's date is shifted from the selected
     * date.
     *
     * @param   None.
     * @return  Page shift unit.
     */
    public int getPageShiftUnit() {
        // The default unit is 0; subclasses override it. setupPager reads it once.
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
        // The default is null, and onActivityCreated passes this straight to
        // dataSource.setSelectedDate, so subclasses are expected to return a real date.
        return null;
    }

    /**
     * Returns the logic and data source handle.
     *
     * @param   None.
     * @return  DateCalendars();
     */
    public final DateCalendars getDataSource() {
        // Returns whatever setDataSource stored; null until it is called.
        return this.dataSource;
    }

    /**
     * Shows the interstitial ad unless ads are disabled.
     */
    public void maybeShowInterstitial() {
        // Nothing is shown when ads are off, when interstitialAd is null, or when its isLoaded()
        // check fails.
        if (!Settings.isAdsFree()) {
            // adHelper is assigned near the end of onActivityCreated, so this must not run before
            // that.
            if (adHelper.interstitialAd != null
                    && adHelper.interstitialAd.isLoaded()) {
                adHelper.interstitialAd.show();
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
        final int shiftUnit = getPageShiftUnit();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int i) {
            }

            @Override
            public final void onPageScrolled(int i, float v, int pixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                // On each page change, the shared current date follows the page on screen, so
                // other views read that page's date.
                GregorianCalendar currentDate = dataSource.getShiftedDate(
                        position, shiftUnit);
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
        // Default does nothing. A subclass can use it to act once the pager sits on its start item
        // and the selected date is set, before any page change is listened to.
        return;
    }

    /**
     * Called once onPrepare has run.
     *
     * @param   None.
     */
    protected void onPostPrepare() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false, so the returned view is attached by the caller, not here.
        return inflater.inflate(
                R.layout.content_muhurta_pager_fragment, container,
                false);
    }

    /**
     * Default does nothing; subclasses that react to a picked day override it.
     */
    public void onDateSelected(int day, int month, int year) {
        return;
    }

    /**
     * Final, so every subclass gets the same setup: the calendar helper, the singletons and
     * classicStyle are all in place before onCreateView and onActivityCreated run.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        /* Initialize fragment parameters. */
        super.onCreate(savedInstanceState);
        // Enable the options menu.
        setHasOptionsMenu(true);
        // The cast throws ClassCastException unless the host activity is a DpBaseActivity;
        // onCreateOptionsMenu later relies on this field.
        this.activity = (DpBaseActivity) getActivity();
        // The Handler is tied to the looper of the thread running onCreate, which for a fragment
        // is the main thread.
        this.handler = new Handler();
        this.helper = new ThemeDrawables(getContext());
        this.astroManager = AstroManager.getInstance(getContext());
        Context context = getContext();
        // CalendarHelper.instance is shared across the process. It is built once with the first
        // fragment's dataSource, and later fragments reuse it. setDataSource must run before this,
        // or the shared helper is built with null.
        if (CalendarHelper.instance == null) {
            CalendarHelper.instance =
                    new CalendarHelper(context, this.dataSource);
        }
        this.calendarHelper = CalendarHelper.instance;
        this.settings = Settings.getInstance(getContext());
        this.displayText = DisplayText.getInstance(getContext());
        this.nameResources = NameResources.getInstance(getContext());

        // Reset on every onCreate, so a theme change is picked up when the fragment is created
        // again.
        classicStyle = false;
        // The theme comes from the static Settings.getTheme; it must be non-null, since
        // equalsIgnoreCase is called on it.
        String theme = Settings.getTheme();
        // The match ignores case; any other theme name leaves classicStyle false.
        if (theme.equalsIgnoreCase("Classic")) {
            classicStyle = true;
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // setExitMenuTitle belongs to the host activity; activity was set in onCreate, which runs
        // before the options menu is built.
        activity.setExitMenuTitle(menu);
    }

    /**
     * Sets the logic and data source handle.
     *
     * @param   dataSource  DateCalendars();
     */
    public final void setDataSource(DateCalendars dataSource) {
        // Must be called before onCreate, which may hand this value to the shared CalendarHelper,
        // and before onActivityCreated, which calls setSelectedDate on it.
        this.dataSource = dataSource;
    }

    /**
     * Called on ready to load data.
     *
     * @param   None.
     */
    public void onLoadData() {
        // Default does nothing. It is the first hook onActivityCreated calls, before the start
        // position and date are read, so a subclass can fill dataSource here.
        return;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        /* Initialize pager data after the fragment is ready. */
        super.onActivityCreated(savedInstanceState);
        // The ad view is looked up only when ads are shown. When the app is ads-free, adView stays
        // null, so the ad load and every lifecycle call below are skipped.
        if (!Settings.isAdsFree()) {
            // getView is the layout from onCreateView, which must hold admob_adunit as an AdView;
            // this is the only place the ad view is made visible.
            adView = (AdView) getView().findViewById(R.id.admob_adunit);
            adView.setVisibility(View.VISIBLE);
        }

        // The order matters. The subclass loads data first, then the start position and date are
        // read, the selected date is set, the pager is moved and onPrepare runs. Only then is the
        // page listener attached, so the initial positioning never reaches it.
        onLoadData();
        int startPosition = getStartPosition();
        GregorianCalendar startDate = getStartDate();
        // pager is not assigned in this class, so a subclass must set it by this point.
        // setSelectedDate is given whatever getStartDate returned.
        dataSource.setSelectedDate(startDate);
        pager.setCurrentItem(startPosition);
        onPrepare();
        setupPager();

        if (adView != null) {
            // A default request with no extra targeting; it is kept in adRequest and also handed
            // to the toolbar animator.
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        // adRequest is still null here when ads are off.
        final AdToolbarAnimator toolbarAnimator =
                new AdToolbarAnimator(adRequest);
        // The button is looked up in this fragment's layout, while the toolbar below is looked up
        // in the activity's layout.
        final FloatingActionButton mainFloatingButton =
                (FloatingActionButton) getView()
                        .findViewById(R.id.fab_jalrovio_app);
        // The cast requires an AppCompatActivity, and the action bar it returns must be non-null
        // for the calls that follow.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Lets the action bar animate when it is shown and hidden.
        actionBar.setShowHideAnimationEnabled(true);
        final Toolbar toolbar =
                (Toolbar) getActivity().findViewById(R.id.toolbar);

        // The icon shows what the next tap will do: hide while the toolbar is visible, show while
        // it is hidden.
        if (actionBar.isShowing()) {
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
                if (actionBar.isShowing()) {
                    // The toolbar always moves; the ad view moves only when it exists.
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

        // adHelper is created even when ads are off, because maybeShowInterstitial reads it; only
        // the reload is skipped.
        adHelper = new InterstitialAds(getActivity());
        if (!Settings.isAdsFree()) {
            adHelper.reload();
        }
    }

    @Override
    public final void onResume() {
        // The ad call runs after the base call here, but before it in onPause() and onDestroy().
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public final void onPause() {
        // The ad is handled before the base call. A date picker that is held and passes its
        // isAdded() check is dismissed.
        if (adView != null) {
            adView.pause();
        }
        if (datePickerFragment != null && datePickerFragment.isAdded()) {
            datePickerFragment.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
