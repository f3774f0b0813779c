package com.google.android.gms.internal;

/*
 * Stand-in for an internal Google Analytics part of a request, with only the fields that
 * com.google.android.gms.a.j fills: b the client id, d the advertising id, e whether ad
 * tracking is limited.
 */
public final class mm {
    public String b;
    public String d;
    public String e;
}
