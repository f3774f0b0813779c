package com.jalrovio.drikastrolib.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * Compatibility methods for HTML functions changed with API 24.
 */
public final class HtmlCompat {

    /**
     * Parse HTML text with the method suited to the running API level.
     */
    public static Spanned fromHtml(String text) {
        Spanned result = null;
        // API 24 added the flags overload; legacy mode matches the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(text);
        }
        return result;
    }
}
