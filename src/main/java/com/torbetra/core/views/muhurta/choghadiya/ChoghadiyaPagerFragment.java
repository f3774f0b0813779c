/*
 * Choghadiya variant of MuhurtaPagerFragment. getNavigationStyle() returns the choghadiya id,
 * which MuhurtaPanel passes to loadEntries and checks before showing an alert icon. onLoadData()
 * binds a ChoghadiyaPagerAdapter, built from the data source set in newInstance(), to the
 * fragment's view pager.
 */
package com.torbetra.core.views.muhurta.choghadiya;

import android.support.v4.view.ViewPager;

import com.torbetra.core.views.choghadiya.ChoghadiyaPagerAdapter;
import com.torbetra.core.views.muhurta.MuhurtaPagerFragment;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.calendar.DateCalendars;
import com.jalrovio.drikastrolib.jni.AstroConstants;

public final class ChoghadiyaPagerFragment extends MuhurtaPagerFragment {

    /**
     * Create a new instance of the fragment.
     * @param dataSource Muhurta data source used to populate fragment.
     * @return The new instance of the fragment.
     */
    public static ChoghadiyaPagerFragment newInstance(
            final DateCalendars dataSource) {
        ChoghadiyaPagerFragment instance = new ChoghadiyaPagerFragment();
        instance.setDataSource(dataSource);

        return instance;
    }

    @Override
    public final int getNavigationStyle() {
        return AstroConstants.CHOGHADIYA.id;
    }

    @Override
    public void onLoadData() {
        // getView() must already exist, so this runs only after the fragment's view has been
        // created.
        pager = (ViewPager) getView()
                .findViewById(R.id.view_pager_fragment_holder);
        pagerAdapter =
                new ChoghadiyaPagerAdapter(
                        this, this.dataSource, getContext());
        pager.setAdapter(pagerAdapter);
    }

}
