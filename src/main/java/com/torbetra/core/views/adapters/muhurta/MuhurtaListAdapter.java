package com.torbetra.core.views.adapters.muhurta;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbetra.core.views.adapters.BaseDayAdapter;
import com.torbetra.core.views.muhurta.MuhurtaListFragment;
import com.torbetra.core.views.choghadiya.ChoghadiyaHelper;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.jni.Separators;
import com.jalrovio.drikastrolib.settings.Settings;
import com.jalrovio.drikastrolib.text.DisplayText;
import com.jalrovio.drikastrolib.util.HtmlCompat;
import com.jalrovio.drikastrolib.util.display.ScreenSizer;
import com.jalrovio.drikastrolib.util.theme.ThemeDrawables;

import java.util.ArrayList;

/**
 * Shows one day's Muhurtas using rows pre-inflated once per resource ID. The Sunset row at
 * sunsetPosition has no item of its own, so list positions after it are one ahead of item indexes.
 */
public abstract class MuhurtaListAdapter extends BaseDayAdapter {

  /** Host fragment instance. */
  protected MuhurtaListFragment fragment;
  
  /** Raw entries to parse into Muhurta items. */
  protected ArrayList<String> rawEntries;

  /** In-memory store of Muhurta items. */
  protected ArrayList<MuhurtaItem> items;
  
  /** Dictionary of list item views keyed by resource ID. */
  protected SparseArray<LinearLayout> views;

  /** Helper providing the Muhurta names, colors, icons and alerts. */
  protected ChoghadiyaHelper choghadiyaHelper;
  
  /** Screen sizer instance. */
  private ScreenSizer screenSizer;

  /** Resource IDs for current layout. */
  protected int[] resourceIds;
  
  /** Index of the current Muhurta, -1 when none. */
  public int currentIndex;

  /** List position of the Sunset row. */
  protected int sunsetPosition;
  
  /** Default constructor. */
  public MuhurtaListAdapter(MuhurtaListFragment fragment) {
    
    // Forward to superclass constructor. 
    super(fragment);
    
    // Store host reference. 
    this.fragment = fragment;

    // Instantiate necessary objects.
    items = new ArrayList<MuhurtaItem>();
    // Keyed by resource ID, not by position. getView maps a position to its row through
    // resourceIds.
    views = new SparseArray<LinearLayout>();
		choghadiyaHelper = new ChoghadiyaHelper(fragment.getContext());
    screenSizer = ScreenSizer.getInstance();
  }

  /** @return Typed array of resource IDs in apply sequence. */
  public TypedArray getResourceArray() { return null; }
  
  /** Subclass hook; does nothing by default. */
  public void onPrepare() {}
  
  /** Subclass hook called after a row is bound in getView. */
  public void onRowBound(View view, int position) {}

  /** Custom action per bound row. */
  private void bindRow(View view, int resourceId) {

    // Rows other than the Night Muhurta title.
    if(R.id.kNightMuhurtaTitle != resourceId) { 

      // Set background as per theme.
			ThemeDrawables.setBackgroundCompat(
          view.findViewById(R.id.layout_muhurta_label), themeDrawables.getAlternateBox()); 

      // Hide the Hourglass imageview.
      view.findViewById(R.id.imageview_hourglass_listview).setVisibility(View.GONE);

    } else { 

      // Style the Night Muhurta header boxes.
      RelativeLayout sunriseLayout = (RelativeLayout) 
        view.findViewById(R.id.layout_night_muhurta_header);
      RelativeLayout sunsetLayout = (RelativeLayout) 
        view.findViewById(R.id.layout_muhurta_sunset_header);
      GradientDrawable sunriseBox = themeDrawables.getMuhurtaBox();
      GradientDrawable sunsetBox = themeDrawables.getMuhurtaBox();
			ThemeDrawables.setBackgroundCompat(sunriseLayout, sunriseBox); 
			ThemeDrawables.setBackgroundCompat(sunsetLayout, sunsetBox); 

      // Set the icon and title.
      ((ImageView) view.findViewById(R.id.image_night_muhurta_icon))
        .setImageResource(R.mipmap.icon_muhurta_night); 
      ((TextView) view.findViewById(R.id.text_night_muhurta_heading))
        .setText(fragment.getSubHeading());

      // Show the Sunset title on wider screens.
      if (ScreenSizer.getScreenWidth(context) > ScreenSizer.defaultWidth) {
        // The Sunset title is filled in only on wider screens. Narrow screens show just the time,
        // set in getView.
        TextView sunsetTitle = (TextView) view.findViewById(R.id.text_sunset_title);
        sunsetTitle.setText(context.getString(R.string.app_sunset_title));
      }
    }
  }

  /** Method to load in memory store of list items. */
  public final void loadItems() {
   
    // Clear existing store of Muhurtas.
    if(items != null) { 
      // loadItems rebuilds the items from rawEntries, so rawEntries must be set. It must not run
      // after clearItems until rawEntries is assigned again.
      items.clear(); 
      items = null; 
    }

    // Reset counters and data structures.
    currentIndex = -1;
    items = new ArrayList<MuhurtaItem>();

    // Pick out Muhurta details from raw input.
    for(int i=0; i<rawEntries.size(); i++) {
      
      // Split the entry into relevant portions. 
      String[] rawParts = rawEntries.get(i).split(Separators.FIELD);

      // Store this position as current index if current flag is set. 
      if(rawParts[2].equals("1")) { currentIndex = i; }

      // Parse the Muhurta ID and create object. 
      int muhurtaId = Long.decode(rawParts[1]).intValue();
      // Each entry needs at least three fields: time window, id, and a current flag of "1".
      // currentIndex ends at the last flagged entry, or -1 if none is flagged. Long.decode also
      // accepts hex and octal ids, for example "0x1A" gives 26 and "012" gives 10.
      MuhurtaItem currentItem = new MuhurtaItem(muhurtaId, rawParts[0]);

      // Store additional parts if present. 
      if(rawParts.length >= 4) { currentItem.extra = rawParts[3]; }

      // Add to ArrayList.
      items.add(currentItem);
    }
  }
  
  /** Releases the raw entries. */
  public final void clearItems() {
    
    // The null check means a second call does nothing.
    if (rawEntries != null) {
      rawEntries.clear();
      rawEntries = null;
    }
  }

  /** Method to assist in looping through Muhurtas. */
  public final void nextSelection() {
  
    // Increment the current index.
    currentIndex++;

    // Reset counter once obtained Muhurta is the last one.
    if(items.size() == currentIndex) { currentIndex = -1; }
  }

  /** Display helper method. */
  public final MuhurtaItem getFirstItem() { return items.get(0); }

  /** Method to generate and adapt views for current date. */
  public final void inflateRows() {
    
    // Fetch resourceIds in apply sequence.
    TypedArray resources = getResourceArray();
    // getResourceArray returns null by default, so subclasses must override it before inflateRows
    // runs. The array order fixes the row order: resourceIds[position] is the row for that list
    // position.
    int resourceCount = resources.length();
    resourceIds = new int[resourceCount]; 
    // An entry that is not a resource reads as 0.
    for (int i=0; i<resourceCount; i++) { resourceIds[i] = resources.getResourceId(i, 0); }
    // The IDs are copied out first because the TypedArray must not be read after recycle.
    resources.recycle();

    // Fetch the ListView that will display these items. 
    ListView parentListView = fragment.getListView();

    // Load the LayoutInflator.
    LayoutInflater inflater = 
      (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Iteratively inflate and suitably bind layouts specific to Day and Night Muhurtas.
    for (int resourceId : resourceIds) {

      // Initializations.
      LinearLayout listItem;

      // Day and Night layouts.
      if(R.id.kNightMuhurtaTitle == resourceId) {
        // attachToRoot is false, so the ListView's layout params apply without the row being added
        // to it here.
        listItem = (LinearLayout) inflater.inflate(R.layout.row_night_muhurta_title, 
            parentListView, false); 
      } else { 
        listItem = (LinearLayout) inflater.inflate(R.layout.content_muhurta_listitem, 
            parentListView, false); 
      }

      // Bind the views appropriately.
      bindRow(listItem, resourceId);

      // Store references to these views. 
      views.put(resourceId, listItem);
    }
  }

  /**
   * The count is the number of distinct stored rows, Sunset included. Duplicate resource IDs in
   * the array collapse into one row.
   */
  @Override
  public int getCount() { return views.size(); }

  @Override
  public Object getItem(int position) { return items.get(position > sunsetPosition ? position - 1 : position); }

  @Override
  public long getItemId(int position) { return position; }
  
  @Override
  public View getView(int position, View view, ViewGroup parent) { 
  	View convertView;
  
    // Fetch item if Muhurta items were found.
	  if(items.size()!=0) {
		
			// Initialize object
			MuhurtaItem currentItem = null;
			// This is the item index used for the hourglass and onRowBound, not the list position.
			int currentPosition = 0;

			// Fetch current item which is accounting for Sunset placeholder's presence.
			if(position <= sunsetPosition) {

			  // Fetch Muhurta normally for items before Sunset.
				currentPosition = position;
				// The Sunset row reads its time from the item at its own index. For example, with
				// sunsetPosition 8, position 8 takes its time from item 8, position 9 shows item
				// 8, and position 10 shows item 9.
				currentItem = items.get(position);

			} else if(position > sunsetPosition) {
				
				// Muhurta items after Sunset start after reducing the index by one.
				currentPosition = position - 1;
				currentItem = items.get(position - 1);
			} 

			// Populate and style views for all Muhurta items except for the Sunset one.
			if (position != sunsetPosition) {

				// Obtain the correct view and store it's reference. 
			  convertView = views.get(resourceIds[position]);

			  // Style the box.
			  LinearLayout boxLayout = (LinearLayout) convertView
			  	.findViewById(R.id.layout_muhurta_label);
				// Rows are reused, so the box is rebuilt on every bind with a 3.0F stroke.
				ThemeDrawables.setBackgroundCompat(boxLayout, 
            themeDrawables.createRoundedBox( 
            R.attr.drawableStrokeColorAlternate, R.attr.muhurtaItemBackgroundLight, 3.0F));
			  
			  // References to display text elements.
				RelativeLayout layout = (RelativeLayout) convertView
			  	.findViewById(R.id.layout_listitem_muhurta_label_with_icon);
				TextView displayLabel = (TextView) convertView.findViewById(R.id.textview_muhurta_label);
				ImageView displayIcon = (ImageView) convertView.findViewById(R.id.imageview_muhurta_icon);
				TextView displayTimeWindow = (TextView) convertView.findViewById(R.id.textview_muhurta_time_window);

				// Fetch reference to Hourglass view.
				ImageView hourGlass = (ImageView) convertView.findViewById(R.id.imageview_hourglass_listview);
			  
				// Set color and name on label.
				int id = currentItem.muhurtaId;
				// Color, name and icon all come from the Muhurta id. The name text color is the
				// same for every id.
				int color = choghadiyaHelper.getMuhurtaColor(id);
				String label = choghadiyaHelper.getMuhurtaName(id);
				int textcolor = choghadiyaHelper.getMuhurtaNameColor();
				displayLabel.setText(label);
        displayLabel.setTextColor(textcolor);
        layout.setBackgroundColor(color);
				  
				// Set the icon.
				displayIcon.setImageResource(ChoghadiyaHelper.getMuhurtaIcon(id));

				// Split and stylize the time window.
				String startAndEnd[] = currentItem.timeWindow.split("-");
				// timeWindow must contain "-" between start and end. Only the first two parts are
				// used.
				String startTime = choghadiyaHelper.localizeTimeMarkers(startAndEnd[0]);
				String endTime = choghadiyaHelper.localizeTimeMarkers(startAndEnd[1]);
        // The mask drops alpha so the hex fits the font tag, for example 0xFF036699 becomes
        // "036699".
        String joinerColor = String.format("%06x",
            themeDrawables.resolveThemeColor(R.attr.timeJoinerColor) & 0xffffff);
        String extendedJoiner;
        String language = Settings.getLanguage();
        String joiner;
        // The localized "to" word is used unless the clock is 12-hour and the language is "en", in
        // which case "-" is used.
        if(!Settings.getClockFormat().equals("12") ||
          !language.equals("en")) { 
          joiner = context.getString(R.string.string_to); 
        } else { joiner = "-"; }
				extendedJoiner = " <font color=\"#" + joinerColor + "\">" + 
          joiner + "</font> ";
				// For example, "06:10" and "07:45" become "06:10 <font color="#336699">-</font>
				// 07:45" before HTML parsing and digit localization.
				startTime = startTime.trim() + extendedJoiner + endTime.trim();

				// Print the start and end times.
				displayTimeWindow.setText(HtmlCompat.fromHtml(DisplayText.localizeDigits(startTime)));

				// Ensure hourglass is not visible by default.
				hourGlass.setVisibility(View.GONE);

				// Activate the glass if appropriate.
				if(this.currentIndex == currentPosition) {

					// Show the hourglass.
					hourGlass.setVisibility(View.VISIBLE);

					// Configure the drawable and set to background.
					hourGlass.setBackgroundResource(R.drawable.glass_hour_anim);

					// Get background, set to auto-cycle indefinitely, set to cycle automatically.
					AnimationDrawable hourGlassAnimation = (AnimationDrawable) hourGlass.getBackground();
					// Not one-shot, so the animation loops until the row is rebound.
					hourGlassAnimation.setOneShot(false);
					hourGlassAnimation.start();
				}
				
				// Subclass hook for per-row changes.
				this.onRowBound(convertView, currentPosition);
			} else {
				
        // Fetch the Sunset view by reference.
			  View sunsetListItem = views.get(resourceIds[position]);
        
        // Fetch reference to Label TextView.
        TextView labelView = (TextView) sunsetListItem.findViewById(
            R.id.text_sunset_title);
        
			  // Seperate out the time component.
        String [] sunsetTimeRaw = currentItem.timeWindow.split(Separators.HYPHEN);
        
			  // Keep only the first five characters for the 12 hour clock format.
        if(Settings.getClockFormat().equals("12")) {
          // In 12-hour format the time part must have at least five characters, or substring
          // throws.
          sunsetTimeRaw[0] = sunsetTimeRaw[0].substring(0, 5);
        }

        // Localize the string.
        String localizedTime = DisplayText.localizeDigits(sunsetTimeRaw[0]);
        
        // Set the display string.
        if (ScreenSizer.getScreenWidth(context) <= ScreenSizer.defaultWidth) {
          // Narrow screens show only the time. Wider screens show "title - time".
          labelView.setText(localizedTime);
        } else {
          String labelText = context.getString(R.string.app_sunset_title) + 
            " - " + localizedTime;
          labelView.setText(labelText);
        }

        // Update main reference.
        convertView = sunsetListItem; 
			}
	  } else {
	    // With no items, every position returns its stored row without binding any data.
	    convertView = views.get(resourceIds[position]);
	  }
		return convertView; 
  }
}
