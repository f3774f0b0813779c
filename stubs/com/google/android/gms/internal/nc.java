package com.google.android.gms.internal;

/*
 * Stand-in for the internal Google Analytics service context, with only what
 * com.google.android.gms.a.j reads: b() and c for its base class, and the value sources f(),
 * g(), h() and h. Nothing uses it at run time here.
 */
public class nc {
    public final long c = System.currentTimeMillis();
    public final mq h = new mq();

    public nc b() {
        return this;
    }

    public mq f() {
        return h;
    }

    public mq g() {
        return h;
    }

    public mq h() {
        return h;
    }
}
