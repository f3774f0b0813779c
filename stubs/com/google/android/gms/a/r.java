package com.google.android.gms.a;

import com.google.android.gms.internal.mm;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for an internal Google Analytics request, with only what com.google.android.gms.a.j
 * names: the list i of destinations, its copy a(), its part b(mm.class) and a(String), which
 * adds a value to it.
 */
public final class r {
    public final List<x> i = new ArrayList<x>();
    private final List<String> values = new ArrayList<String>();
    private final mm part = new mm();

    public r a() {
        r copy = new r();
        copy.i.addAll(i);
        copy.values.addAll(values);
        return copy;
    }

    public mm b(Class<mm> type) {
        return part;
    }

    public void a(String value) {
        values.add(value);
    }
}
