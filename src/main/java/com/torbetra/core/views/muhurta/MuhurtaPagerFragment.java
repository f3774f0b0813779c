package com.torbetra.core.views.muhurta;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbetra.core.views.adapters.muhurta.MuhurtaPagerAdapter;
import com.torbetra.core.views.base.BaseMuhurtaPagerFragment;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.ads.InterstitialAds;
import com.jalrovio.drikastrolib.jni.AstroConstants;
import com.jalrovio.drikastrolib.resources.NameResources;
import com.jalrovio.drikastrolib.settings.Settings;
import com.jalrovio.drikastrolib.text.DisplayText;
import com.jalrovio.drikastrolib.util.receiver.TimeChangeReceiver;
import com.jalrovio.drikastrolib.util.theme.ThemeDrawables;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Timer;

/**
 * The base class for muhurta view and show. <p>
 */
public abstract class MuhurtaPagerFragment
	extends BaseMuhurtaPagerFragment
{
	/**
	 * Static, so the count is shared by all instances and survives recreation of the fragment
	 * within the process.
	 */
	private static int refreshCount = 0;

	protected Handler panelHandler;
	TabLayout weekTabs;
	private MuhurtaPanel muhurtaPanel;

	/**
	 * Runnable that executes the initialization code for muhurta timers.
	 */
	public Runnable startRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Posted from onPrepare, so the panel is built on a later loop pass. Until then
			// muhurtaPanel is null.
			muhurtaPanel = new MuhurtaPanel(MuhurtaPagerFragment.this);
			muhurtaPanel.refresh();
		}
	};

	/**
	 * Attach all main components to the view.
	 */
	@Override
	public final void onPrepare()
	{
		/*
		 *  Set up the tabs for each day of the week.
		 */
		weekTabs = (TabLayout)getView().findViewById(R.id.tab_layout_weekdays);
		weekTabs.setTabGravity(TabLayout.GRAVITY_FILL);

		weekTabs.setupWithViewPager(this.pager);
		weekTabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(this.pager)
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				// The tab position is the day offset from the start of the week. Switching tabs
				// changes the current date and counts toward the interstitial frequency.
				int selectedTab = weekTabs.getSelectedTabPosition();

				GregorianCalendar currentDate =
					dataSource.getShiftedDate(selectedTab, Calendar.DAY_OF_MONTH);
				dataSource.setCurrentDate(currentDate);
				pager.setCurrentItem(selectedTab);
				updateDateLabel();
				maybeShowInterstitial();
			}
		});

		RelativeLayout prevLayout = (RelativeLayout)getView().findViewById(
			R.id.layout_navi_previous);
		ImageView prevIcon = (ImageView)getView().findViewById(R.id.imageview_navi_previous);
		Drawable backArrowIcon = helper.getNavigationIcon(R.mipmap.navi_left_arrow);
		prevIcon.setImageDrawable(backArrowIcon);
		ThemeDrawables.setBackgroundCompat(prevLayout, helper.getNavigationDateDrawable());
		prevLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goPreviousWeek();
			}
		});

		RelativeLayout nextLayout = (RelativeLayout)getView().findViewById(
			R.id.layout_navi_next);
		ImageView nextIcon = (ImageView)getView().findViewById(R.id.imageview_navi_next);
		Drawable forwardArrowIcon = helper.getNavigationIcon(R.mipmap.navi_right_arrow);
		nextIcon.setImageDrawable(forwardArrowIcon);
		ThemeDrawables.setBackgroundCompat(nextLayout, helper.getNavigationDateDrawable());
		nextLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goNextWeek();
			}
		});

		TextView navigationDate = (TextView)getView().findViewById(R.id.textview_navi_date);
		ThemeDrawables.setBackgroundCompat(navigationDate, helper.getNavigationDateDrawable());

		navigationDate.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				GregorianCalendar curCalendar = dataSource.getDisplayDate();

				int selectedDay = curCalendar.get(Calendar.DAY_OF_MONTH);
				int selectedMonth = curCalendar.get(Calendar.MONTH);
				int selectedYear = curCalendar.get(Calendar.YEAR);

				onDateSelected(selectedYear, selectedMonth, selectedDay);

				String gotoTodayInfoString = getString(R.string.goto_today_info_string);

				Context context = getContext();
				int duration = Toast.LENGTH_SHORT;

				Toast toast = Toast.makeText(context, gotoTodayInfoString, duration);
				toast.show();

				// Returning true consumes the long press, so no click handling follows.
				return true;
			}
		});

		updateDateLabel();

		panelHandler = new Handler();
		panelHandler.post(startRunnable);
	}

	@Override
	protected final void onPostPrepare()
	{
	}

	@Override
	public final int getPageShiftUnit()
	{
		return Calendar.DAY_OF_MONTH;
	}

	@Override
	public final int getStartPosition()
	{
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting 1 gives page 0-6 with
		// Sunday first.
		return this.dataSource.getCurrentDate().get(Calendar.DAY_OF_WEEK) - 1;
	}

	@Override
	public final GregorianCalendar getStartDate()
	{
		GregorianCalendar displayDate = this.dataSource.getCurrentDate();
		int displayDay = displayDate.get(Calendar.DAY_OF_WEEK) - 1;

		GregorianCalendar startDate = this.dataSource.getCurrentDate();
		// Moves back to the week's first day. For example, Wednesday is index 3, so the date moves
		// back 3 days to Sunday.
		startDate.add(Calendar.DATE, -1 * displayDay);
		return startDate;
	}

	@Override
	public final void maybeShowInterstitial()  // override
	{
		// Show ad every Nth page load.
		++refreshCount;
		// With a frequency of 4, the ad is considered on calls 4, 8, 12 and so on. A frequency of
		// 0 would throw ArithmeticException.
		if(0 == (refreshCount % InterstitialAds.adFrequency))
			super.maybeShowInterstitial();
	}

	/**
	 * Advance to the next day, or to the next week from the last day. <p>
	 */
	public final void goNextWeek()
	{
		int curPosition = this.pager.getCurrentItem();
		// Pages run from 0 to 6. From page 6 the week advances: the current date moves 1 day, the
		// week start moves 7 days, and the pager returns to page 0.
		if(curPosition < 6)
		{
			this.pager.setCurrentItem(curPosition + 1);
		}
		else
		{
			this.dataSource.currentDate.add(Calendar.DATE, 1);
			this.dataSource.selectedDate.add(Calendar.DATE, 7);
			updateDateLabel();
			this.pager.setCurrentItem(0);
			pagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Go back to the previous day, or to the previous week from the first day. <p>
	 */
	public final void goPreviousWeek()
	{
		int curPosition = this.pager.getCurrentItem();
		if(curPosition > 0)
		{
			this.pager.setCurrentItem(curPosition - 1);
		}
		else
		{
			// Mirrors goNextWeek: from page 0 the week moves back 7 days and the pager lands on
			// page 6.
			this.dataSource.currentDate.add(Calendar.DATE, -1);
			this.dataSource.selectedDate.add(Calendar.DATE, -7);
			updateDateLabel();
			this.pager.setCurrentItem(6);
			pagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Updates the date view.
	 * Shows the current date that is displayed to the user.
	 */
	protected final void updateDateLabel()
	{
		TextView dateLabel = (TextView)getView().findViewById(R.id.textview_navi_date);
		GregorianCalendar currentDate = this.dataSource.getCurrentDate();

		int yearValue = currentDate.get(Calendar.YEAR);
		int monthValue = currentDate.get(Calendar.MONTH);
		int dayValue = currentDate.get(Calendar.DAY_OF_MONTH);
		int weekdayValue = currentDate.get(Calendar.DAY_OF_WEEK) - 1;  // Normalize from 0 to 6

		String dateText = NameResources.getWeekdayShort(weekdayValue)
			+ ", " + NameResources.getMonthName(monthValue);

		String formatDate = Integer.toString(dayValue);
		formatDate = DisplayText.localizeDigits(formatDate);

		dateText += " " + formatDate;

		dateText += ", " + DisplayText.localizeDigits(Integer.toString(yearValue));

		dateLabel.setText(dateText);
	}

	/**
	 * Update content data.
	 */
	public final void reloadContent()
	{
		((MuhurtaPagerAdapter)pagerAdapter).refreshAll();
	}

	public int getNavigationStyle()
	{
		return AstroConstants.NavigationStyle.WEEK_VIEW;
	}

	/**
	 * Releases the old timers, and resets them to today
	 */
	public final void resetTimers()
	{
		// This needs startRunnable to have run already, otherwise muhurtaPanel is null. A
		// cancelled Timer cannot be scheduled again, so a new one is created below.
		this.muhurtaPanel.timer.cancel();
		this.muhurtaPanel.countdownTask.cancel();

		MuhurtaSchedule muhurtaSchedule = this.muhurtaPanel.muhurtaSchedule;
		muhurtaSchedule.currentIndex = -1;
		muhurtaSchedule.dateSource.resetCalendars();
		muhurtaSchedule.muhurtas.clear();
		muhurtaSchedule.entries = null;

		this.muhurtaPanel.timer = new Timer();
		this.muhurtaPanel.refresh();

		// Reset any data associated with the fragment
		// Back up current date to start of week
		int weekdayIndex = this.dataSource.getCurrentDate().get(Calendar.DAY_OF_WEEK) - 1;
		GregorianCalendar currentDate = this.dataSource.getCurrentDate();
		currentDate.add(Calendar.DATE, -1 * weekdayIndex);
		this.dataSource.setSelectedDate(currentDate);

		((MuhurtaPagerAdapter)pagerAdapter).resetAll();

		// The label, the tab and the page move to the reset today, as a long press on the label does.
		GregorianCalendar today = this.dataSource.getDisplayDate();
		onDateSelected(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
			today.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.content_muhurta_pager_fragment, container, false);
	}

	@Override
	public final void onDateSelected(int year, int month, int day)
	{
		// The date is built in the configured time zone. set(year, month, day) keeps the current
		// time of day.
		TimeZone tz = TimeZone.getTimeZone(Settings.getTimezone());
		GregorianCalendar selectedDate = (GregorianCalendar)GregorianCalendar.getInstance(tz);
		selectedDate.set(year, month, day);

		// Is the change landing on a date
		// that is on the current week displayed to the user?
		int fixedPagerItem = pager.getCurrentItem();
		GregorianCalendar fixedPagerItemCalendar = pagerAdapter.getCalendar(fixedPagerItem);

		int deltaDays;

		// Same year: the day-of-year difference. Page day 60 with selected day 63 gives +3.
		if(selectedDate.get(Calendar.YEAR) == fixedPagerItemCalendar.get(Calendar.YEAR))
		{
			deltaDays = selectedDate.get(Calendar.DAY_OF_YEAR) -
				fixedPagerItemCalendar.get(Calendar.DAY_OF_YEAR);
		}
		else
		{
			boolean needsInvert = false;
			if(selectedDate.get(Calendar.YEAR) < fixedPagerItemCalendar.get(Calendar.YEAR))
				needsInvert = true;

			deltaDays = 0;

			GregorianCalendar todayTemp = (GregorianCalendar)fixedPagerItemCalendar.clone();
			GregorianCalendar selectedTemp = selectedDate;

			// Swaps so that todayTemp holds the later year. Each year stepped back adds that
			// year's length. For example, a page on day 364 of a 365-day year and a selected date
			// on day 2 of the next year give 365 + (2 - 364) = 3.
			if(todayTemp.get(Calendar.YEAR) <= selectedTemp.get(Calendar.YEAR))
			{
				GregorianCalendar temp = todayTemp;
				todayTemp = selectedTemp;
				selectedTemp = temp;
			}

			int daysInYear = todayTemp.get(Calendar.DAY_OF_YEAR);

			while(todayTemp.get(Calendar.YEAR) > selectedTemp.get(Calendar.YEAR))
			{
				todayTemp.add(Calendar.YEAR, -1);
				deltaDays += todayTemp.getActualMaximum(Calendar.DAY_OF_YEAR);
			}

			deltaDays += daysInYear - selectedTemp.get(Calendar.DAY_OF_YEAR);
			// Restores the sign when the selected date lies in an earlier year.
			if(needsInvert)
				deltaDays = -1 * deltaDays;
		}

		int nextTab = deltaDays + fixedPagerItem;
		// Inside the displayed week only the page changes. Otherwise the week is rebuilt around
		// the new date.
		if(nextTab >= 0 && nextTab < 7)
		{
			pager.setCurrentItem(nextTab);
		}
		else
		{
			GregorianCalendar prevSelected =
				(GregorianCalendar)this.dataSource.selectedDate.clone();
			int previousWeekDayNum = prevSelected.get(Calendar.DAY_OF_WEEK);

			this.dataSource.currentDate.set(year, month, day);

			GregorianCalendar currentDate = this.dataSource.getCurrentDate();
			int currentDayNum = currentDate.get(Calendar.DAY_OF_WEEK);
			// Java's % can return a negative value, hence the +7. For example, a week starting on
			// Sunday (1) and a chosen Thursday (5) give 4: page 4, with the week start 4 days
			// earlier.
			int dayDifference = (currentDayNum - previousWeekDayNum) % 7;
			if(dayDifference < 0)
				dayDifference += 7;

			currentDate.add(Calendar.DATE, -dayDifference);
			this.dataSource.setSelectedDate(currentDate);

			updateDateLabel();
			pager.setCurrentItem(dayDifference);
			pagerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.drik_panchang_date_options, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * View the given calendar in the muhurta
	 * view set as the current day.
	 * @param gc The calendar to show as the current day
	 */
	public final void showDate(GregorianCalendar gc)
	{
		((MuhurtaPagerAdapter)this.pagerAdapter).updateCalendar(gc);
	}

	@Override
	public final void onDestroyView()
	{
		// A startRunnable still pending is dropped, as it needs this view; the timers are null if it
		// never ran. The receiver is unregistered only when registered, because unregistering an
		// unknown receiver throws IllegalArgumentException.
		if(null != panelHandler)
			panelHandler.removeCallbacks(startRunnable);
		if(null != this.muhurtaPanel)
		{
			if(null != muhurtaPanel.timer)
				muhurtaPanel.timer.cancel();
			if(null != muhurtaPanel.countdownTask)
				muhurtaPanel.countdownTask.cancel();

			TimeChangeReceiver timeChangeReceiver = muhurtaPanel.timeChangeReceiver;
			if(timeChangeReceiver.registered)
				timeChangeReceiver.context.unregisterReceiver(timeChangeReceiver.receiver);
		}

		super.onDestroyView();
	}
}
