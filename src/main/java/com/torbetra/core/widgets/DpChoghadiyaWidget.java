/*
 * Home-screen widget that shows the current choghadiya period for the configured city: its name,
 * icon, color, time range and time left. onUpdate rebuilds each widget from scratch. It
 * initializes the settings, text and name singletons, gets today's schedule from MuhurtaSchedule
 * and pushes RemoteViews. onEnabled starts a one-minute repeating alarm through WidgetAlarms, and
 * onDisabled cancels it. onReceive turns that alarm's UPDATE action, the settings-change actions
 * and system time changes into a refresh of every placed instance.
 */
package com.torbetra.core.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.torbetra.core.main.DpMainActivity;
import com.torbetra.core.views.adapters.muhurta.MuhurtaItem;
import com.torbetra.core.views.muhurta.MuhurtaSchedule;
import com.torbetra.core.views.choghadiya.ChoghadiyaHelper;
import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.calendar.DateCalendars;
import com.jalrovio.drikastrolib.jni.AstroConstants;
import com.jalrovio.drikastrolib.jni.Separators;
import com.jalrovio.drikastrolib.resources.NameResources;
import com.jalrovio.drikastrolib.settings.Settings;
import com.jalrovio.drikastrolib.text.DisplayText;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DpChoghadiyaWidget extends AppWidgetProvider {
    
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		// Each widget id gets the same content, but the schedule is recomputed inside the loop for
		// every id rather than shared.
		for (int i = 0; i < appWidgetIds.length; i++) {
		    int appWidgetId = appWidgetIds[i];
		    
		    RemoteViews remoteViews = new RemoteViews(
		            context.getPackageName(), R.layout.app_widget_choghadiya);
		    
		    // Sets up the settings, locale, text and name singletons before the static getters
		    // further down are called.
		    Settings.getInstance(context);
		    Settings.applyLocale(context);
		    DisplayText.getInstance(context);
		    NameResources.getInstance(context);
		    // Creating a DateCalendars also sets the process default timezone to the timezone from
		    // settings.
		    DateCalendars calendarsHolder = new DateCalendars(context);
		    ChoghadiyaHelper choghadiyaHelper = new ChoghadiyaHelper(context);
		    MuhurtaSchedule muhurtaSchedule = new MuhurtaSchedule(context,
		            calendarsHolder);
		    int scheduleType = AstroConstants.MuhurtaType.CHOGHADIYA;
		    // This date feeds the weekday text, the alert icon and the time formatting below.
		    GregorianCalendar scheduleDate = muhurtaSchedule.loadCurrentDate();
		    muhurtaSchedule.loadEntries(scheduleType);
		    
		    Intent intent = new Intent(context, DpMainActivity.class);
		    
		    // Open the main activity in a fresh task on widget click.
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		            | Intent.FLAG_ACTIVITY_SINGLE_TOP
		            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    // Request code 0 with FLAG_CANCEL_CURRENT makes each update cancel the earlier
		    // matching pending intent and create a new one for the same activity.
		    PendingIntent pendingIntent = PendingIntent.getActivity(
		            context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		    
		    remoteViews.setOnClickPendingIntent(R.id.layout_choghadiya_widget,
		            pendingIntent);
		    
		    /*
		     * Load location data.
		     */
		    String cityName = DisplayText.getLocationLabel(
		            Settings.getCityId());
		    String labelWidgetText = context.getString(
		            R.string.widget_choghadiya);
		    // The widget label is a format string with the city name put in.
		    remoteViews.setTextViewText(R.id.textview_current_location,
		            String.format(Locale.US, labelWidgetText, cityName));
		    
		    /**
		     * Populate date widget.
		     */
		    int date = scheduleDate.get(Calendar.DAY_OF_MONTH);
		    int year = scheduleDate.get(Calendar.YEAR);
		    int month = scheduleDate.get(Calendar.MONTH);
		    // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives a 0-based index; for
		    // example Wednesday, 4, becomes 3.
		    int weekDayNumber = scheduleDate.get(Calendar.DAY_OF_WEEK) - 1;
		    String dateInfo = NameResources.getWeekday(weekDayNumber) + ", "
		    		+ NameResources.getMonthShortName(month) + " "
		            + DisplayText.localizeDigits(Integer.toString(date));
		    remoteViews.setTextViewText(R.id.textview_current_date, dateInfo);
		    
		    // The position from currentIndex picks the alert icon, while getCurrentMuhurta
		    // supplies the id and time window.
		    int currentMuhurtaPosition = muhurtaSchedule.currentIndex;
		    MuhurtaItem currentMuhurta = muhurtaSchedule.getCurrentMuhurta();
		    int muhurtaId = currentMuhurta.muhurtaId;
		    String timeFrame = currentMuhurta.timeWindow;
		    
		    remoteViews.setImageViewResource(R.id.image_alert_icon,
		    		choghadiyaHelper.getChoghadiyaAlertIcon(scheduleDate,
		                    currentMuhurtaPosition));
		    
		    // The time window must hold a start and an end around the hyphen; with only
		    // one part, timeStamps[1] throws.
		    String[] timeStamps = timeFrame.split(Separators.HYPHEN);
		    String startTime =
		            choghadiyaHelper.formatTime(timeStamps[0], scheduleDate);
		    
		    String endTime = choghadiyaHelper.formatTime(timeStamps[1], scheduleDate);
		    // Trimmed so that only the spaces added below separate the times.
		    startTime = startTime.trim();
		    endTime = endTime.trim();
		    
		    String toText = " - ";
		    // With a 12-hour clock the two times are joined by a hyphen; any other setting uses
		    // the localized word from string_to.
		    if (!Settings.getClockFormat().equals("12")) {
		        toText = context.getString(R.string.string_to);
		    }
		    
		    remoteViews.setTextViewText(
		    		R.id.textview_current_muhurta_time,
		            DisplayText.localizeDigits(startTime)
		             + Separators.SPACE
		             + toText + Separators.SPACE
		             + DisplayText.localizeDigits(endTime));
		    
		    String muhurtaName = choghadiyaHelper.getMuhurtaLabel(muhurtaId);
		    int muhurtaColor = choghadiyaHelper.getMuhurtaColor(muhurtaId);
		    
		    remoteViews.setTextViewText(R.id.textview_muhurta_name,
		    		muhurtaName);
		    remoteViews.setTextColor(R.id.textview_current_muhurta_time,
		    		muhurtaColor);
		    remoteViews.setInt(R.id.layout_current_muhurta_slot,
                    "setBackgroundColor", muhurtaColor);
		    
		    int muhurtaIcon = ChoghadiyaHelper.getMuhurtaIcon(muhurtaId);
		    remoteViews.setImageViewResource(
		    		R.id.imageview_current_muhurta_icon, muhurtaIcon);
		    
		    long remainingTimeMillis = muhurtaSchedule.getRemainingMillis();
		    // Dividing two longs truncates to whole minutes. For example, 5,459,000 ms gives 90
		    // minutes, which is 1 hour and 90 % 60 = 30 minutes.
		    double remainingTimeMinutes = (remainingTimeMillis / (1000 * 60));
		    int remainingHours = (int) remainingTimeMinutes / 60;
		    int remainingMinutes = (int)Math.ceil(remainingTimeMinutes) % 60;
		    
		    // Under a minute left would show 00 hours and 00 minutes, so it is shown as one minute
		    // instead.
		    if (remainingHours == 0 && remainingMinutes == 0) {
		        remainingMinutes = 1;
		    }
		    
		    int hourStringResId = R.string.muhurta_hour;
		    int minuteStringResId = R.string.muhurta_minute;
		    
		    // The plural strings are chosen only above one, so 0 and 1 both use the singular
		    // forms.
		    if (remainingHours > 1) {
		    	hourStringResId = R.string.muhurta_hours;
		    }
		    
		    if (remainingMinutes > 1) {
		    	minuteStringResId = R.string.muhurta_minutes;
		    }
		    
		    // Formatted with Locale.US as two ASCII digits, for example 1 becomes 01, before being
		    // passed through localizeDigits.
		    String engHour = String.format(Locale.US, "%02d", remainingHours);
		    String engMin =  String.format(
		    		Locale.US, "%02d", remainingMinutes);
		    
		    String remainingTime = DisplayText.localizeDigits(engHour) + " "
		            + context.getString(hourStringResId) + " "
		            + DisplayText.localizeDigits(engMin) + " "
		            + context.getString(minuteStringResId);
		    
		    remoteViews.setTextViewText(R.id.text_widget_remaining_time,
		    		remainingTime);
		    
		    // Pushes the finished views to this one instance.
		    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		    
		}
	}

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last instance is removed. Cancelling needs a PendingIntent that matches
        // the scheduled one, and buildUpdateIntent recreates it with the same component, action
        // and request code.
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(
                Context.ALARM_SERVICE);
        PendingIntent service = WidgetAlarms.buildUpdateIntent(context);
        alarmManager.cancel(service);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Don't need to delete anything special.
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Runs when the first instance is placed, so the minute alarm starts then.
        WidgetAlarms.scheduleUpdates(context);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        
        // These actions are handled before the superclass sees them, so they refresh every
        // instance without needing widget ids in the intent. Any other action goes to the normal
        // AppWidgetProvider dispatch.
        if ("com.torbetra.core.action.UPDATE".equals(action)
                || "com.torbetra.core.action.LANGUAGE".equals(action)
        		|| "com.jalrovio.core.action.SCHOOL".equals(action)
        		|| "com.torbetra.core.action.GEO".equals(action)
        		|| "com.torbetra.core.action.CLOCK".equals(action)
        		|| "com.torbetra.core.action.ICON".equals(action)
        		|| "com.torbetra.core.action.ALERTICON".equals(action)
        		|| "com.torbetra.core.action.SUNRISESNAPSHOT".equals(action)) {
        	refreshWidgets(context);
        } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
            refreshWidgets(context);
        } else {
            super.onReceive(context, intent);
        }
    }
    
    /**
     * Updates all the widgets immediately, without waiting for the next
     * scheduled update.
     */
    private void refreshWidgets(Context context) {
        final AppWidgetManager appWidgetManager =
        		AppWidgetManager.getInstance(context);
        // Looks up the ids for this provider's component so that every placed instance is redrawn
        // through onUpdate.
        onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(
        		new ComponentName(context.getPackageName(),
        				getClass().getName())));
    }
    
}
