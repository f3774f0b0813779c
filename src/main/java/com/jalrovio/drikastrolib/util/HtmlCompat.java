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
        // API 24 added the flags overload; 0 selects legacy mode, which matches the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= 24) {
            result = Html.fromHtml(text, 0);
        } else {
            result = Html.fromHtml(text);
        }
        return result;
    }
}
