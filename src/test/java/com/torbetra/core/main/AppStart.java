/*
 * Walks the app's start from the launcher intent and saves each screen it reaches as a PNG. open()
 * builds the named activity and carries it to visible unless create has already finished it. The
 * test treats a finished first screen as a fresh install handing over to the city search. There it
 * types the city, picks the first result, and opens the main screen the same way. The fixed
 * qualifiers give the screenshots a known size.
 */
package com.torbetra.core.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrovio.choghadiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: opens the app from the manifest's launcher intent as a user does. On a fresh
 * install that is the city search, where it picks the city named by the system property "city"
 * (Ujjain by default), then the main screen. Each screen shown is saved as a PNG under
 * target/screens/. Run it with: mvn -B -ntp test -Dtest=AppStart -Dcity=Pune
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = open(launch);

        // A launcher that finishes during create has handed over, and its started intent is read
        // next.
        if (screen.isFinishing()) {
            // Fresh install: the launcher hands over to the city search.
            screen = open(shadowOf(screen).getNextStartedActivity());
            ((EditText) screen.findViewById(R.id.edittext_city_search))
                    .setText(System.getProperty("city", "Ujjain"));
            idle();
            save(screen, "city_search");
            ListView results = (ListView) screen.findViewById(R.id.listview_city_results);
            // The first result row is picked, so the typed name must match at least one city.
            results.performItemClick(null, 0, 0);
            screen = open(shadowOf(screen).getNextStartedActivity());
        }
        save(screen, "main_screen");
    }

    /** Starts the activity that the intent names, as far as it goes without finishing. */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // An activity that finishes in onCreate is left only created, so the intent it started can
        // still be read.
        if (!controller.get().isFinishing())
            controller.start().postCreate(null).resume().visible();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; at xhdpi a width of 400dp is 800
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File folder = new File("target/screens");
        // mkdirs creates target/screens when missing; its result is not checked.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".png"))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
