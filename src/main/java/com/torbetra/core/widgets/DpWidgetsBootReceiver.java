package com.torbetra.core.widgets;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver to listen to when the boot finishes, and reschedule the
 * widget alarms if any widgets exist.
 */
public class DpWidgetsBootReceiver extends BroadcastReceiver {

    /**
     * AlarmManager alarms do not survive a reboot, so they are set again here, but only when a
     * widget is placed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // See whether there are any DP widgets, resetting the alarm only
        // if there are.
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] widgetIds = manager.getAppWidgetIds(
                new ComponentName(context, DpChoghadiyaWidget.class));
        if (widgetIds.length > 0) {
            WidgetAlarms.scheduleUpdates(context);
        }
    }

}
