package com.jalrovio.drikastrolib.calendar;

import android.content.Context;

import com.jalrovio.drikastrolib.settings.Settings;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Class for storing and retrieving the date calendar objects.
 * {@code currentDate} is the object containing local system date.
 * {@code displayDate} is the object containing current date for which the
 * widgets are displayed.
 * {@code selectedDate} is the object containing current date for which the
 * information is being manipulated.
 */
public final class DateCalendars implements Serializable {
	public GregorianCalendar currentDate;
	public GregorianCalendar displayDate;
	public GregorianCalendar selectedDate;

	@SuppressWarnings("unused")
	private Settings settings;
	private TimeZone timeZone;

	/** Constructor. Cache system's date, and init display date as same. */
	public DateCalendars(Context context) {
		settings = Settings.getInstance(context);

		// setDefault changes the zone for the whole process, so later calendars and formatting
		// also use the settings timezone. resetCalendars updates this default in the same way.
		timeZone = TimeZone.getTimeZone(Settings.getTimezone());
		TimeZone.setDefault(timeZone);

		currentDate = ((GregorianCalendar)GregorianCalendar.getInstance(
				timeZone));
		// Weeks start on Sunday whatever the device locale.
		currentDate.setFirstDayOfWeek(Calendar.SUNDAY);

		displayDate = ((GregorianCalendar)GregorianCalendar.getInstance(
				timeZone));
		displayDate.setFirstDayOfWeek(Calendar.SUNDAY);

		selectedDate = ((GregorianCalendar)GregorianCalendar.getInstance(
				timeZone));
		selectedDate.setFirstDayOfWeek(Calendar.SUNDAY);
	}

	/** Get current date **/
	public final GregorianCalendar getCurrentDate() {
		// Returns a copy, so callers can change it without moving the stored date.
		return (GregorianCalendar)this.currentDate.clone();
	}

	/**
	 * Get the shifted selected date.
	 * Unit of shifting could be any valid fields from {@code java.util.Calendar}.
	 *
	 * @param amount Amount of shifting from reference date.
	 * @param unit Unit of shifting. Could be any valid field values from
	 *        {@code java.util.Calendar}, examples:
	 *        {@code Calendar.DATE}, {@code Calendar.WEEK_OF_YEAR},
	 *        {@code Calendar.MONTH}, {@code Calendar.YEAR}
	 * @return Shifted date
	 */
	public final GregorianCalendar getShiftedDate(int amount, int unit) {
		// Prepare template calendar object
		int date = this.selectedDate.get(Calendar.DATE);
		int month = this.selectedDate.get(Calendar.MONTH);
		int year = this.selectedDate.get(Calendar.YEAR);
		TimeZone tz = TimeZone.getTimeZone(Settings.getTimezone());
		GregorianCalendar shiftedDate = (GregorianCalendar)
				GregorianCalendar.getInstance(tz);
		// Only the day is taken from selectedDate; the time of day stays at the moment of the
		// call.
		shiftedDate.set(year, month, date);

		// Shift using Calendar.add()
		shiftedDate.add(unit, amount);
				
		// Special handling for monthly shifting
		if (Calendar.MONTH == unit) {
			// Check for month shifts
			int maxDaysInMonth = shiftedDate.getActualMaximum(
					Calendar.DAY_OF_MONTH);
			// After a month shift, the day comes from currentDate and is capped at the month's
			// length. For example, a current day of 31 shifted into February 2023 gives February
			// 28.
			int currentDay = currentDate.get(Calendar.DATE);
			if (currentDay <= maxDaysInMonth) {
				shiftedDate.set(Calendar.DATE, currentDay);
			} else {
				shiftedDate.set(Calendar.DATE, maxDaysInMonth);
			}
		}

		return shiftedDate;
	}

	/** Set the current date */
	public final void setCurrentDate(GregorianCalendar currentDate) {
		int date = currentDate.get(Calendar.DATE);
		int month = currentDate.get(Calendar.MONTH);
		int year = currentDate.get(Calendar.YEAR);
		// Only year, month and day are copied; the stored time of day and timezone stay as they
		// were.
		this.currentDate.set(year, month, date);
	}

	/** Get the display date (which may or may not be the current date).
	 * @return Display date calendar object.
	 */
	public final GregorianCalendar getDisplayDate() {
		return (GregorianCalendar)this.displayDate.clone();
	}

	/**
	 * Set the selected date (which may or may not be the current or display
	 * date).
	 */
	public final void setSelectedDate(GregorianCalendar date) {
		int day = date.get(Calendar.DATE);
		int month = date.get(Calendar.MONTH);
		int year = date.get(Calendar.YEAR);
		selectedDate.set(year, month, day);
	}

	/**
	 * Reinitializes the calendars based on current settings (e.g. timezone).
	 */
	public final void resetCalendars() {
		// Timezone may have changed in settings, so re-read it.
		this.timeZone = TimeZone.getTimeZone(Settings.getTimezone());
		TimeZone.setDefault(this.timeZone);

		// New instances replace the old ones, so calendars fetched earlier keep their old values.
		this.currentDate = ((GregorianCalendar)GregorianCalendar.getInstance(
				this.timeZone));
		this.currentDate.setFirstDayOfWeek(Calendar.SUNDAY);

		this.displayDate = ((GregorianCalendar)GregorianCalendar.getInstance(
				this.timeZone));
		this.displayDate.setFirstDayOfWeek(Calendar.SUNDAY);

		this.selectedDate = ((GregorianCalendar)GregorianCalendar.getInstance(
				this.timeZone));
		this.selectedDate.setFirstDayOfWeek(Calendar.SUNDAY);
	}
}
