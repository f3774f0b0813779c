package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the Google Analytics Tracker (the one tracker the app uses; built by
 * GoogleAnalytics). Nothing is sent anywhere: send writes each hit, joined with
 * the values given to set, to the log (tag "Tracker"); the enable calls only log their setting.
 */
public class Tracker {
    private static final String TAG = "Tracker";

    private final Map<String, String> values = new HashMap<String, String>();

    /**
     * Public here, whereas the real Tracker is only obtained from GoogleAnalytics.newTracker.
     */
    public Tracker() {
    }

    /** Sets a value sent with every later hit, e.g. "&cd", the screen name. */
    public void set(String key, String value) {
        values.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(values);
        sent.putAll(hit);
        Log.i(TAG, "hit " + sent);
    }

    public void enableExceptionReporting(boolean enable) {
        Log.i(TAG, "exception reporting " + enable);
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        Log.i(TAG, "advertising id collection " + enable);
    }

    public void enableAutoActivityTracking(boolean enable) {
        Log.i(TAG, "auto activity tracking " + enable);
    }
}
