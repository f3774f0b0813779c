package com.google.android.gms.common.internal;

import android.text.TextUtils;

/*
 * Stand-in for Google Play services' internal precondition check, with only what
 * com.google.android.gms.a.j calls: a(s) refuses an empty string.
 */
public final class ac {

    private ac() {
    }

    public static String a(String s) {
        if (TextUtils.isEmpty(s)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return s;
    }
}
