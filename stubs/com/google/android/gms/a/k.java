package com.google.android.gms.a;

import android.net.Uri;

import com.google.android.gms.internal.nc;

/*
 * Stand-in for an internal Google Analytics destination for one URL, as
 * com.google.android.gms.a.j names it. Nothing is sent to it here.
 */
public final class k implements x {
    private final Uri uri;

    public k(nc context, String url) {
        this.uri = a(url);
    }

    public static Uri a(String url) {
        return Uri.parse(url);
    }

    @Override
    public Uri a() {
        return uri;
    }
}
