package com.jalrovio.drikastrolib.util.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.torbetra.core.main.DpBaseActivity;

/**
 * Receives time change events.
 */
public final class TimeChangeReceiver {
    /**
     * Receiver context.
     */
    public Context context;

    /**
     * Broadcast receiver.
     */
    public BroadcastReceiver receiver;

    /**
     * Is receiver registered?
     */
    public boolean registered;

    /**
     * Intent filter.
     */
    public static IntentFilter intentFilter;

    /* Listen for clock ticks and time and date changes.
    */
    static {
        // The filter is shared by all instances. Minute ticks are delivered while the receiver is
        // registered.
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
    }

    /**
     * Constructor.
     *
     * @param activity
     */
    public TimeChangeReceiver(final DpBaseActivity activity) {
        // Registration happens elsewhere; registered starts false so callers can track it.
        context = activity.getBaseContext();
        registered = false;

        // Define a new broadcast receiver.
        receiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(final Context context,
                                  final Intent intent) {
                String action = intent.getAction();
                // Only manual clock or date changes rebuild the toolbar; minute ticks are ignored.
                if (action.equals(Intent.ACTION_TIME_CHANGED)
                        || action.equals(Intent.ACTION_DATE_CHANGED)) {
                    activity.onToolbarSetup();
                }
            }
        };
    }
}
