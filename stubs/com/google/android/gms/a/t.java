package com.google.android.gms.a;

import com.google.android.gms.internal.nc;

/*
 * Stand-in for an internal Google Analytics base class, with only what com.google.android.gms.a.j
 * names: the prototype request i that subclasses copy, the hook a(r), c() and d(). Nothing uses
 * it at run time here.
 */
public abstract class t<T extends t<T>> {
    protected final r i = new r();

    protected t(nc context, long clock) {
    }

    /** Fills a request copied from i. */
    protected abstract void a(r request);

    /** Returns a new request. */
    public abstract r c();

    /** Called once a request is built; the stand-in has nothing to do then. */
    protected final void d() {
    }
}
