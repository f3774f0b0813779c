/*
 * Builds on t around one nc kept in f: a(r) fills empty fields of the request's mm from f,
 * a(String) swaps matching entries in i.i for a new k, and c() builds an r from i.a() and f.
 */
package com.google.android.gms.a;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.internal.ac;
import com.google.android.gms.internal.mm;
import com.google.android.gms.internal.mq;
import com.google.android.gms.internal.nc;

import java.util.ListIterator;

public class j extends t<j>
{
    public boolean g;
    public final nc f;
    
    public j(final nc tracker) {
        super(tracker.b(), tracker.c);
        this.f = tracker;
    }
    
    @Override
    protected final void a(final r request) {
        final mm mm = request.b(com.google.android.gms.internal.mm.class);
        if (TextUtils.isEmpty(mm.b)) {
            mm.b = this.f.g().b();
        }
        // d and e both come from one mq call, and only when g is set and d is still empty.
        if (this.g && TextUtils.isEmpty(mm.d)) {
            final mq info = this.f.f();
            mm.d = info.c();
            mm.e = info.b();
        }
    }
    
    public final void a(final String s) {
        ac.a(s);
        final Uri uri = k.a(s);
        // Every existing entry whose a() equals the Uri made from s is removed before the new k is
        // appended.
        final ListIterator<x> listIterator = i.i.listIterator();
        while (listIterator.hasNext()) {
            if (uri.equals(listIterator.next().a())) {
                listIterator.remove();
            }
        }
        i.i.add(new k(this.f, s));
    }
    
    @Override
    public final r c() {
        final r request = i.a();
        request.a(this.f.h().b());
        request.a(this.f.h.b());
        this.d();
        return request;
    }
}
