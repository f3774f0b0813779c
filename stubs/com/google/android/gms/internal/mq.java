package com.google.android.gms.internal;

/*
 * Stand-in for an internal Google Analytics value source, with only what
 * com.google.android.gms.a.j reads: b() and c(). No device or service is asked: both are empty.
 */
public final class mq {

    public String b() {
        return "";
    }

    public String c() {
        return "";
    }
}
