/*
 * Builds and schedules the repeating broadcast that refreshes the widget: every minute an intent
 * with the UPDATE action is delivered to DpChoghadiyaWidget.
 */
package com.torbetra.core.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class WidgetAlarms {
    
    public static void scheduleUpdates(Context context) {
        // Every minute update all currently open DP widgets.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        PendingIntent service = buildUpdateIntent(context);
        // Cancelling first replaces any alarm already set, so calls from boot or from onEnabled
        // leave one schedule.
        alarmManager.cancel(service);
        // Fires immediately and then every 60,000 ms; RTC_WAKEUP wakes the device for each
        // delivery.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(), 60000L, service);
    }
    
    static PendingIntent buildUpdateIntent(Context context) {
        Intent intent = new Intent(context, DpChoghadiyaWidget.class);
        intent.setAction("com.torbetra.core.action.UPDATE");
        // Request code 0 and no flags give a matching PendingIntent each time, which both
        // scheduling and cancelling rely on.
        return PendingIntent.getBroadcast(context, 0,
        		intent, 0);
    }
}
