package com.torbetra.core.views.choghadiya;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.torbetra.core.views.adapters.muhurta.MuhurtaPagerAdapter;
import com.torbetra.core.views.base.BaseMuhurtaPagerFragment;
import com.torbetra.core.views.muhurta.choghadiya.ChoghadiyaDayFragment;
import com.jalrovio.drikastrolib.calendar.DateCalendars;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * View pager adapter for choghadiya.
 *
 */

public final class ChoghadiyaPagerAdapter extends MuhurtaPagerAdapter {

    /* Choghadiya pager adapter constructor. */
    public ChoghadiyaPagerAdapter(BaseMuhurtaPagerFragment pagerFragment,
                                  DateCalendars dataSource,
                                  Context context) {
        super(pagerFragment, dataSource, context);
    }

    /**
     * Creates new fragment.
     *
     * @param   offset   Current item position.
     * @return  Returns list fragment view.
     */
    @Override
    public final Fragment getItem(int offset) {
        // Pass fragment section number.
        GregorianCalendar date = dataSource.getShiftedDate(
                offset, Calendar.DAY_OF_MONTH);
        // Each page is one day: the offset is applied in days to the selected date, so offset 3
        // gives the date three days later.
        currentFragment = ChoghadiyaDayFragment.newInstance(
                dataSource, date, offset);

        // currentFragment is assigned first, so the base call that follows sees this page's
        // fragment.
        return super.getItem(offset);
    }
}
