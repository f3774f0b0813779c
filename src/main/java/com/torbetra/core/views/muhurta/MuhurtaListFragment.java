/*
 * Base list fragment showing a day's timings in a ListView with a themed header (day heading,
 * sunrise time) and a footer of HTML notes. onActivityCreated builds the header and footer, calls
 * the onListReady hook and then onRefresh. onRefresh is a small state machine on viewMode: SLOT_8
 * loads items and stops at SLOT_1; SLOT_1 runs on through SLOT_2 (inflate rows, clear items) to
 * SLOT_3, which posts updateRunnable; that runnable prepares the adapter and returns to SLOT_8.
 * The handler is created in onActivityCreated, and its pending runnable is dropped in
 * onDestroyView.
 */
package com.torbetra.core.views.muhurta;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbetra.core.views.adapters.muhurta.MuhurtaListAdapter;
import com.torbetra.core.views.base.BaseContentFragment;
import com.torbetra.core.widget.FabScrollListener;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.jni.Separators;
import com.jalrovio.drikastrolib.settings.Settings;
import com.jalrovio.drikastrolib.text.DisplayText;
import com.jalrovio.drikastrolib.util.HtmlCompat;
import com.jalrovio.drikastrolib.util.display.ScreenSizer;
import com.jalrovio.drikastrolib.util.theme.ThemeDrawables;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Base class for the list views showing muhurtas (timings) during a day.
 */
public abstract class MuhurtaListFragment extends BaseContentFragment
{
	/**
	 * Built in onActivityCreated; the SLOT_8 step of onRefresh writes the sunrise time into it, so
	 * that step needs it to be set.
	 */
	protected ViewGroup headerView;
	protected ListView listView;

	protected MuhurtaListAdapter adapter;
	protected Handler handler;
	protected ScreenSizer screenSizer;

	/**
	 * Runs on a later message-loop pass after SLOT_3 posts it, so adapter preparation happens
	 * outside the current onRefresh chain; forcing SLOT_8 makes the refresh it triggers reload the
	 * items.
	 */
	public Runnable updateRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			adapter.onPrepare();
			viewMode = SlotType.SLOT_8;
			onRefresh();
		}
	};

	/**
	 * Do one time binding content view data.
	 */
	public final void onLoad()
	{
		FloatingActionButton jalroVioButton = (FloatingActionButton)getActivity().findViewById(
			R.id.fab_jalrovio_app);

		// This local list shadows the listView field; when the fragment's view does not contain
		// the list, the activity's view is searched instead.
		ListView listView = (ListView)getView().findViewById(R.id.muhurta_list_view);
		if(listView == null)
			listView = (ListView)getActivity().findViewById(R.id.muhurta_list_view);

		listView.setOnScrollListener(new FabScrollListener(broadcaster, jalroVioButton));
	}

	/**
	 * Reload content data.
	 */
	public final void onRefresh()
	{
		// Trace from SLOT_1: it sets SLOT_2 and recurses, SLOT_2 sets SLOT_3 and recurses, and
		// SLOT_3 posts updateRunnable and stops; any other value does nothing.
		switch(this.viewMode)
		{
		case SlotType.SLOT_3:
			handler.post(updateRunnable);
			break;

		case SlotType.SLOT_8:
			adapter.loadItems();

			// The first item's time window is split on the hyphen separator, and element 0 is its
			// start time; in 12-hour format only the first five characters are kept, so "06:12 AM"
			// would become "06:12".
			String[] dayMuhurta = adapter.getFirstItem().timeWindow.split(Separators.HYPHEN);
			if(Settings.getClockFormat().equals("12"))
				dayMuhurta[0] = dayMuhurta[0].substring(0, 5);

			String content = DisplayText.localizeDigits(dayMuhurta[0]);

			TextView sunriseTitle = (TextView)headerView.findViewById(R.id.text_sunrise_title);
			// On screens no wider than the default width only the time is shown; wider screens get
			// the label, " - ", then the time.
			if(ScreenSizer.getScreenWidth(getContext()) <= ScreenSizer.defaultWidth)
			{
				sunriseTitle.setText(content);
			}
			else
			{
				String sunriseTitleLabel = getString(R.string.app_sunrise_title);
				sunriseTitle.setText(sunriseTitleLabel + " - " + content);
			}

			adapter.notifyDataSetChanged();
			// Stops here without recursing, so the next onRefresh call starts the SLOT_1 to SLOT_3
			// chain.
			this.viewMode = SlotType.SLOT_1;
			break;

		case SlotType.SLOT_2:
			adapter.inflateRows();
			adapter.notifyDataSetChanged();
			// Items are cleared after the rows are redrawn, so the next item load comes from
			// updateRunnable's SLOT_8 pass.
			adapter.clearItems();
			this.viewMode = SlotType.SLOT_3;
			onRefresh();
			break;

		case SlotType.SLOT_1:
			this.viewMode = SlotType.SLOT_2;
			onRefresh();
			break;

		default:
			break;
		}
	}

	/**
	 * Return the list view.
	 * @return The list view.
	 */
	public final ListView getListView()
	{
		return listView;
	}

	/**
	 * Perform any one time list initializations.
	 */
	public void onListReady()
	{
	}

	/**
	 * Get the day's heading.
	 * (Sub class to provide the muhurta heading)
	 * @return The heading.
	 */
	public String getDayHeading()
	{
		return null;
	}

	/**
	 * Get the secondary heading.
	 * @return The heading.
	 */
	public String getSubHeading()
	{
		return null;
	}

	/**
	 * Check to see if this "day's" Muhurta info is currently
	 * selected & notify adapter to clear the selection.
	 */
	public final void refreshIfSelected()
	{
		// -1 means nothing is selected; only when there is a selection is it advanced and the list
		// redrawn.
		if(-1 != adapter.currentIndex)
		{
			adapter.nextSelection();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Inflate the list holder layout.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.content_muhurta_holder, container, false);
		return rootView;
	}

	@Override
	public final void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * Compare dates to determine if selected item needs to be cleared and notify the view
	 * @param gc - The calendar object for the date which shall be set on the view.
	 */
	public final void refreshForDate(GregorianCalendar gc)
	{
		// Check to see if this "day's" Muhurta info is currently
		// selected & notify adapter to clear the selection.
		if(-1 != adapter.currentIndex)
		{
			adapter.nextSelection();
			adapter.notifyDataSetChanged();
		}

		// Check if the dates match
		int val = gc.get(Calendar.DAY_OF_MONTH);
		int mth = gc.get(Calendar.MONTH);
		int yr = gc.get(Calendar.YEAR);

		// calendar holds this fragment's own day; comparing day, month and year ignores the time
		// of day.
		int aVal = calendar.get(Calendar.DAY_OF_MONTH);
		int aMth = calendar.get(Calendar.MONTH);
		int aYr = calendar.get(Calendar.YEAR);

		// Refresh the selection if the date is the same as the current one
		if(val == aVal && mth == aMth && yr == aYr)
		{
			adapter.nextSelection();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		// Set before the superclass callback, so getListView already returns the list while that
		// callback runs.
		listView = (ListView)getView().findViewById(R.id.muhurta_list_view);

		super.onActivityCreated(savedInstanceState);

		// A Handler created with no arguments is bound to the looper of the thread running this
		// callback, and updateRunnable is posted there.
		handler = new Handler();

		screenSizer = ScreenSizer.getInstance();
		headerView = (ViewGroup)getActivity().getLayoutInflater().inflate(
			R.layout.muhurta_listview_header, listView, false);

		RelativeLayout dayHeaderLayout = (RelativeLayout)headerView.findViewById(
			R.id.layout_day_muhurta_header);
		RelativeLayout sunriseHeaderLayout = (RelativeLayout)headerView.findViewById(
			R.id.layout_muhurta_sunrise_header);

		GradientDrawable dayHeaderBackground = themeDrawables.getMuhurtaBox();
		GradientDrawable sunriseHeaderBackground = themeDrawables.getMuhurtaBox();

		ThemeDrawables.setBackgroundCompat(dayHeaderLayout, dayHeaderBackground);
		ThemeDrawables.setBackgroundCompat(sunriseHeaderLayout, sunriseHeaderBackground);

		ImageView dayIcon = (ImageView)headerView.findViewById(R.id.image_day_muhurta_icon);
		dayIcon.setImageResource(R.mipmap.icon_muhurta_day);

		TextView dayHeading = (TextView)headerView.findViewById(R.id.text_day_muhurta_heading);
		TextView sunriseHeading = (TextView)headerView.findViewById(R.id.text_sunrise_title);

		dayHeading.setText(getDayHeading());

		// Wide screens show the label straight away; narrow screens leave the title for onRefresh,
		// which writes only the time there.
		if(ScreenSizer.getScreenWidth(getContext()) > ScreenSizer.defaultWidth)
		{
			sunriseHeading.setText(getString(R.string.app_sunrise_title));
		}

		// Added as not selectable, so tapping the header does not select a list row.
		listView.addHeaderView(headerView, null, false);

		ViewGroup footerLayout = (ViewGroup)getActivity().getLayoutInflater().inflate(
			R.layout.muhurta_listview_footer, listView, false);

		LinearLayout footerParentLayout = (LinearLayout)footerLayout.findViewById(
			R.id.layout_muhurta_footer);
		TextView footerNoteDstTextView = (TextView)footerLayout.findViewById(
			R.id.text_footer_dst_note);
		TextView footerDayChangeNoteTextView = (TextView)footerLayout.findViewById(
			R.id.text_footer_day_change_note);

		GradientDrawable footerBackground = themeDrawables.createRoundedBox(R.attr.drawableStrokeColor,
			R.attr.drawableSolidColor, 2.0f);
		ThemeDrawables.setBackgroundCompat(footerParentLayout, footerBackground);

		Context context = getContext();

		String clockFormat = Settings.getClockFormatName(context);
		String location = DisplayText.getLocationLabel(Settings.getCityId());

		String choghadiyaKeyword = context.getString(R.string.note_choghadiya_keyword);
		String dstNoteTitleString = context.getString(R.string.footer_dst_note_title);
		String dstNoteString = context.getString(R.string.footer_dst_note);

		String dstTimeDetailsString;

		String language = Settings.getLanguage();
		// English passes clock format, bold location and keyword; other languages pass the keyword
		// second and the bold location third, so those two placeholders receive them in the
		// opposite order.
		if(language.equalsIgnoreCase("en"))
		{
			String formatPart2 = "<b>" + location + "</b>";
			dstTimeDetailsString = String.format(Locale.US, dstNoteString, clockFormat, formatPart2,
				choghadiyaKeyword);
		}
		else
		{
			String formatPart2 = choghadiyaKeyword;
			String formatPart3 = "<b>" + location + "</b>";
			dstTimeDetailsString = String.format(Locale.US, dstNoteString, clockFormat, formatPart2,
				formatPart3);
		}

		// The title is bolded and followed by a line break, and the whole note is wrapped in small
		// text before HtmlCompat renders it.
		String footerText = "<small>"
			+ "<b>" + dstNoteTitleString + "</b>" + "<br />"
			+ dstTimeDetailsString
			+ "</small>";

		footerNoteDstTextView.setText(HtmlCompat.fromHtml(footerText));

		String subFormat = context.getString(R.string.footer_muhurta_day_change_note);
		String subHighlight = context.getString(R.string.note_choghadiya_keyword);

		// The day-change note's single placeholder gets the same keyword used in the first note.
		subFormat = String.format(Locale.US, subFormat, subHighlight);

		footerText = "<small>" + subFormat + "</small>";
		footerDayChangeNoteTextView.setText(HtmlCompat.fromHtml(footerText));

		// The footer is not selectable either; onListReady runs only after both the header and the
		// footer are attached, and before the first onRefresh.
		listView.addFooterView(footerLayout, null, false);
		onListReady();
		onRefresh();

		GradientDrawable listBackground = themeDrawables.getAlternateBox();
		ThemeDrawables.setBackgroundCompat(listView, listBackground);
	}

	@Override
	public final void onDestroyView()
	{
		// handler is null if the view is destroyed before onActivityCreated; removing a pending
		// updateRunnable stops it from driving the adapter after the view is gone.
		if(null != handler)
			handler.removeCallbacks(updateRunnable);
		super.onDestroyView();
	}
}
