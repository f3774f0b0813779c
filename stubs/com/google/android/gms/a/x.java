package com.google.android.gms.a;

import android.net.Uri;

/*
 * Stand-in for an internal Google Analytics destination, as com.google.android.gms.a.j names it:
 * a() is the URI the destination sends to.
 */
public interface x {
    Uri a();
}
