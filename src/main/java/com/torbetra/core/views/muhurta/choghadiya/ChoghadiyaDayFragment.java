/*
 * Shows one date's choghadiya list as a page of the choghadiya pager, built on
 * MuhurtaListFragment. newInstance() sets the data source, date and page index on a fresh
 * instance. onListReady() attaches a ChoghadiyaRowAdapter to the base class's list view. The two
 * heading methods return the day and night titles on wide screens, and on screens no wider than
 * ScreenSizer.defaultWidth both return the same shorter keyword. Each resume reports a screen view
 * to the analytics tracker.
 */
package com.torbetra.core.views.muhurta.choghadiya;

import com.torbetra.core.views.choghadiya.ChoghadiyaRowAdapter;
import com.torbetra.core.views.muhurta.MuhurtaListFragment;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.calendar.DateCalendars;
import com.jalrovio.drikastrolib.util.display.ScreenSizer;
import com.google.android.gms.analytics.HitBuilders;

import java.util.GregorianCalendar;

public final class ChoghadiyaDayFragment extends MuhurtaListFragment {

    /**
     * Create a new instance of the fragment.
     * @param dataSource Muhurta data source used to populate fragment.
     * @param clickedDate Date shown by the fragment.
     * @param pageIndex Page index passed to the fragment.
     * @return The new instance of the fragment.
     */
    public static ChoghadiyaDayFragment newInstance(
            final DateCalendars dataSource, final GregorianCalendar clickedDate,
            final int pageIndex) {
        ChoghadiyaDayFragment instance =
                new ChoghadiyaDayFragment();
        instance.setDataSource(dataSource);
        instance.setCalendar(clickedDate);
        instance.setPageIndex(pageIndex);

        return instance;
    }

    @Override
    public void onListReady() {
        // Relies on the base class having set listView before it calls this.
        adapter = new ChoghadiyaRowAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public String getDayHeading() {
        String choghadiya = null;
        int screenWidth = ScreenSizer.getScreenWidth(this.getContext());
        // Widths equal to the default also count as narrow and get the short keyword.
        if (screenWidth <= ScreenSizer.defaultWidth) {
            choghadiya =
                getString(R.string.note_choghadiya_keyword);
        } else {
            choghadiya = getString(R.string.app_day_choghadiya_title);
        }

        return choghadiya;
    }

    @Override
    public String getSubHeading() {
        String choghadiya = null;
        int screenWidth = ScreenSizer.getScreenWidth(this.getContext());
        // Same width test as getDayHeading, so on narrow screens the day and night headings read
        // the same.
        if (screenWidth <= ScreenSizer.defaultWidth) {
            choghadiya =
                getString(R.string.note_choghadiya_keyword);
        } else {
            choghadiya = getString(R.string.app_night_choghadiya_title);
        }

        return choghadiya;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // "&cd" is the Google Analytics screen-name field. It is set on the tracker so this screen
        // view, and any hits sent after it, carry the choghadiya screen name.
        appTracker.set("&cd",
                getString(R.string.analytics_screen_choghadiya));
        appTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
