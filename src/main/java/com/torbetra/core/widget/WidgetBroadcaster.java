/*
 * Sends actions as broadcasts to the widget's provider class.
 */
package com.torbetra.core.widget;

import android.content.Context;
import android.content.Intent;

import com.torbetra.core.widgets.DpChoghadiyaWidget;

public final class WidgetBroadcaster {
    /**
     * Sends <code>action</code> as a broadcast to the Choghadiya widget.
     *
     * @param action The action to be sent as broadcast.
     * @param context The context from which the broadcast is sent.
     */
    public static void sendAction(
            final String action,
            final Context context
    ) {
        // An explicit intent naming the widget class delivers the action only to that receiver.
        final Intent intent = new Intent(context, DpChoghadiyaWidget.class);
        intent.setAction(action);
        context.sendBroadcast(intent);
    }
}
