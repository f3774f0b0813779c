/*
 * Holds a DateCalendars reference and initializes the Settings singleton with the given context.
 */
package com.jalrovio.drikastrolib.calendar;

import android.content.Context;

import com.jalrovio.drikastrolib.settings.Settings;

public final class CalendarHelper {
	
	public static CalendarHelper instance = null;
	private DateCalendars calendarHolder;
	private Settings settings;
	
	public CalendarHelper(Context context, DateCalendars calendarHolder) {
		this.calendarHolder = calendarHolder;
		this.settings = Settings.getInstance(context);
	}

}
