/*
 * Shared setup for the Robolectric tests. freshProcess clears the static singletons through
 * reflection; savedCity builds on it to store a city and mark first launch done; startMain then
 * opens the main screen and drains its looper. Tests call them in that order.
 */
package com.jalrovio.choghadiya;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.jalrovio.drikastrolib.calendar.AstroManager;
import com.jalrovio.drikastrolib.calendar.CalendarHelper;
import com.jalrovio.drikastrolib.resources.NameResources;
import com.jalrovio.drikastrolib.settings.Settings;
import com.jalrovio.drikastrolib.text.DisplayText;
import com.jalrovio.drikastrolib.util.display.ScreenSizer;
import com.jalrovio.drikastrolib.util.url.UrlBuilder;
import com.torbetra.core.main.DpMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh process state (the app keeps its settings and helpers in static
 * singletons, which outlive one test), a saved city, and the main screen started as the launcher
 * does.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Forgets every static singleton, as a new process would. */
    public static void freshProcess() throws Exception {
        // Each listed class must declare a static field named instance, or getDeclaredField throws
        // NoSuchFieldException. setAccessible opens private fields, and the null receiver works
        // because the fields are static.
        for (Class<?> type : new Class<?>[] {Settings.class, DisplayText.class, NameResources.class,
                AstroManager.class, CalendarHelper.class, UrlBuilder.class, ScreenSizer.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * A fresh process with Ujjain saved through the city search's own call, past first launch,
     * on an install that already ran this version (so no upgrade rewrites the city).
     */
    public static Application savedCity() throws Exception {
        freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        // Settings is created first, so the static Settings calls below find an instance.
        Settings.getInstance(app);
        // A stored version code of 4 is past the codes up to 3 that the legacy geo upgrade
        // handles; commit writes it synchronously, before the city is saved.
        app.getSharedPreferences(app.getString(R.string.app_preference_storage_key), Context.MODE_PRIVATE)
                .edit().putInt(app.getString(R.string.key_sp_version_code_intval), 4).commit();
        // The list goes through saveLocation in the same form the city search passes it.
        Settings.saveLocation(app, new ArrayList<String>(Arrays.asList("8633", "Ujjain",
                "Madhya Pradesh", "India", "23.18239", "75.77643", "494", "Asia/Kolkata", "5.5")));
        Settings.markFirstLaunchDone();
        return app;
    }

    /** Starts the main screen and runs what it posts. */
    public static ActivityController<DpMainActivity> startMain() {
        ActivityController<DpMainActivity> controller =
                Robolectric.buildActivity(DpMainActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        // Runs every task already queued on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
