/*
 * Serves a fixed seven pages, one per weekday, and tracks their fragments in the inherited
 * position map so they can be refreshed together. getItem stores currentFragment under the
 * position before the base call records it, and the base destroyItem drops the entry, so the map
 * holds only pages still alive. The three loops cast each held fragment to MuhurtaListFragment, so
 * only that type may be stored.
 */
package com.torbetra.core.views.adapters.muhurta;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.torbetra.core.views.adapters.DayPagerAdapter;
import com.torbetra.core.views.base.BaseContentFragment;
import com.torbetra.core.views.base.BaseMuhurtaPagerFragment;
import com.torbetra.core.views.muhurta.MuhurtaListFragment;
import com.jalrovio.drikastrolib.calendar.DateCalendars;
import com.jalrovio.drikastrolib.resources.NameResources;

import java.util.GregorianCalendar;
import java.util.Map;

public abstract class MuhurtaPagerAdapter extends DayPagerAdapter {

  public MuhurtaPagerAdapter(BaseMuhurtaPagerFragment host, DateCalendars dataSource,
      Context context) {
    super(host, dataSource, context);
  }

  @Override
  public Fragment getItem(int position) {
    // currentFragment must already hold this page's fragment here, since it is stored as-is and
    // then returned by the base call.
    fragments.put(position, currentFragment);
    return super.getItem(position);
  }

  public final void updateCalendar(GregorianCalendar calendar) {
    for (Map.Entry<Integer, BaseContentFragment> fragment : fragments.entrySet()) {
      ((MuhurtaListFragment) fragment.getValue()).refreshForDate(calendar);
    }
  }
  
  /**
   * Positions 0 to 6 map straight to weekday short names, matching the count of seven.
   */
  @Override
  public final CharSequence getPageTitle(int position) { return NameResources.getWeekdayShort(position); }

  // Fixed page count of seven days.
  @Override
  public final int getCount() { return 7; }
  
  // Returns a value that does not prevent the Adapter from updating the fragments.
  @Override
  public final int getItemPosition(Object object) { return POSITION_NONE; }
    
  // Asks each held fragment to refresh if it is selected.
  public final void refreshAll() {
    for (Map.Entry<Integer, BaseContentFragment> fragment : fragments.entrySet()) {
      ((MuhurtaListFragment) fragment.getValue()).refreshIfSelected();
    }
  }
  
  // Refreshes every held fragment.
  public final void resetAll() {
    for (Map.Entry<Integer, BaseContentFragment> fragment : fragments.entrySet()) {
      ((MuhurtaListFragment) fragment.getValue()).onRefresh();
    }
  }
}
