package com.torbetra.core.views.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.torbetra.core.views.base.BaseContentFragment;
import com.torbetra.core.views.base.BaseMuhurtaPagerFragment;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.calendar.DateCalendars;
import com.jalrovio.drikastrolib.resources.NameResources;
import com.jalrovio.drikastrolib.settings.Settings;

import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Base pager of per-day fragments. The fragments map links each page position to the fragment
 * currently alive there.
 */
public class DayPagerAdapter extends FragmentStatePagerAdapter {

  protected HashMap<Integer, BaseContentFragment> fragments;
  protected int lastPosition, currentPosition;
  protected BaseContentFragment currentFragment;
  protected Context context;
  protected DateCalendars dataSource;
  protected BaseMuhurtaPagerFragment host;
  protected Settings settings;
  protected NameResources nameResources;
  protected ViewPager viewPager;

  public DayPagerAdapter(BaseMuhurtaPagerFragment host, DateCalendars dataSource, Context context) {
    super(host.getChildFragmentManager());
    this.context = context;
    this.dataSource = dataSource;
    fragments = new HashMap<Integer, BaseContentFragment>();
    this.host = host;
    lastPosition = -1;
    nameResources = NameResources.getInstance(context);
    settings = Settings.getInstance(context);
    // The host's root view must already be inflated and contain view_pager_fragment_holder when
    // this adapter is built.
    viewPager = (ViewPager) this.host.getView().findViewById(R.id.view_pager_fragment_holder);
  }

  // Define method to return the appropriate fragment based on given position.
  // Member variable is set to facilitate adding it to the held fragments list.
  @Override
  public Fragment getItem(int position) {
    // Only the position is recorded here. The returned fragment is whatever a subclass put in
    // currentFragment before delegating.
    currentPosition = position;
    return currentFragment;
  }

  // Base PagerAdapter method to manage destroying of items as they go out of view.
  @Override
  public final void destroyItem(ViewGroup container, int position, Object object) {
    // The base class tears the page down first. The page is then dropped from the map so later
    // refreshes and lookups skip it.
    super.destroyItem(container, position, object);
    fragments.remove(position);
  }

  // Page count, overridden by subclasses.
  @Override
  public int getCount() { return 0; }

  // Returns currently held calendar for given position.
  public final GregorianCalendar getCalendar(int position) {
    // The position must currently be held in the map. For a destroyed or never-created page, get
    // returns null and this call throws.
    return fragments.get(position).getCalendar();
  }
}
