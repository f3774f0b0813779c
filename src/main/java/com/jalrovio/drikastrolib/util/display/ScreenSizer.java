package com.jalrovio.drikastrolib.util.display;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizing methods.
 */
public final class ScreenSizer {
    /**
     * Default screen width in pixels.
     */
    public static int defaultWidth = 480;

    /**
     * Singleton instance.
     */
    private static ScreenSizer instance = null;

    /**
     * Private constructor.
     */
    private ScreenSizer() {
    }

    /**
     * Get the screen width.
     *
     * @param context
     * @return Screen width in pixels
     */
    public static int getScreenWidth(final Context context) {
        // Gives raw pixels for the current configuration, so the value changes with orientation.
        DisplayMetrics metrics =
                context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Instance accessor.
     *
     * @return Singleton instance
     */
    public static ScreenSizer getInstance() {
        // The instance holds no state; every useful method is static.
        if (instance == null) {
            instance = new ScreenSizer();
        }
        return instance;
    }
}
