package com.torbetra.core.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbetra.core.views.base.BaseContentFragment;
import com.jalrovio.drikastrolib.calendar.DateCalendars;
import com.jalrovio.drikastrolib.jni.DaNativeInterface;
import com.jalrovio.drikastrolib.resources.NameResources;
import com.jalrovio.drikastrolib.settings.Settings;
import com.jalrovio.drikastrolib.text.DisplayText;
import com.jalrovio.drikastrolib.util.theme.ThemeDrawables;
import com.jalrovio.drikastrolib.util.url.UrlBuilder;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Base adapter for one day page. It takes its date, data source, page index and helpers from the
 * host fragment. Until a subclass overrides the methods below, it reports no rows.
 */
public class BaseDayAdapter extends BaseAdapter {

  /** Application context. */
  protected Context context;

  /** NameResources instance. */
  protected NameResources nameResources;

  /** Settings instance. */
  protected Settings settings;

  /** UrlBuilder instance. */
  protected UrlBuilder urlBuilder;

  /** DisplayText instance. */
  protected DisplayText displayText;

  /** ThemeDrawables instance. */
  protected ThemeDrawables themeDrawables;

  /** Primary color from the theme helper. */
  protected int primaryColor;

  /** Boolean flag for when classic style is enabled. */
  protected boolean classicStyle;

  /** Calendar objects. */
  protected GregorianCalendar calendar;

  /** Data source of the dates. */
  protected DateCalendars dataSource;
  
  /** Page index from host. */
  protected int index;

  /** Interface to C layer. */
  protected DaNativeInterface nativeInterface;

  /** String of dates. */
  protected String dateText, displayDateText;
  
  /** Date helper objects. */
  protected SimpleDateFormat dateFormat;

  /** Default constructor. */
  public BaseDayAdapter(BaseContentFragment fragment) {
    
    // Set context.
    context = fragment.getContext();

    //  Store index.
    index = fragment.getPageIndex();

    // Instantiate calendar objects.
    calendar = fragment.getCalendar();
    dataSource = fragment.getDataSource();

    // Create interface to native layer.
    nativeInterface = new DaNativeInterface(context);

    // Instantiate date helper objects.
    dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    // Both dates use "dd/MM/yyyy" with Locale.US, so the digits stay ASCII whatever the device
    // locale is: a zero-padded day and month and a four-digit year.
    dateText = dateFormat.format(calendar.getTime());
    // This date comes from the data source's display date, not from calendar, so it can differ
    // from dateText.
    displayDateText = dateFormat.format(dataSource.getDisplayDate().getTime());
    
    // Instantiate helpers.
    nameResources = NameResources.getInstance(context);
    settings = Settings.getInstance(context);
    urlBuilder = UrlBuilder.getInstance(context);
    displayText = DisplayText.getInstance(context);
    // themeDrawables comes from the fragment rather than a shared instance, and it must be set
    // before primaryColor is read.
    themeDrawables = fragment.getThemeDrawables();

    // Store primary color.
    primaryColor = themeDrawables.getPrimaryColor();

    // Read and store classic style preference.
    classicStyle = false;
    // The theme name is compared without regard to case. Any other theme leaves classicStyle
    // false.
    if(Settings.getTheme().equalsIgnoreCase("Classic")) {
      classicStyle = true;
    }
  }
  
  @Override
  public int getCount() { return 0; }
  
  @Override
  public Object getItem(int position) { return null; }
  
  @Override
  public long getItemId(int position) { return position; }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) { 
    // Returns the recycled view unchanged.
    return convertView;
  }
}
