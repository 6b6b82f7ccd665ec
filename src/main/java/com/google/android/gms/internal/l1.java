/*
 * Holds a context, version and package name along with a lock object, an sa of r1, and three gmsg
 * a0 handlers built as m1, n1 and o1 around this instance.
 */
package com.google.android.gms.internal;

import android.content.Context;

@bq0
public final class l1 {

    final Object b;
    private com.google.android.gms.ads.internal.gmsg.a0<Object> f;
    private com.google.android.gms.ads.internal.gmsg.a0<Object> g;
    private com.google.android.gms.ads.internal.gmsg.a0<Object> h;
    String d;
    sa<r1> e;
    final Context a;
    String c;

    public l1(Context context, String version, String packageName) {
        this.b = new Object();
        this.e = new sa<>();
        // The handlers receive this before a, d and c are assigned, so their constructors must not
        // read those fields.
        this.f = new m1(this);
        this.g = new n1(this);
        this.h = new o1(this);
        this.a = context;
        this.d = packageName;
        this.c = version;
    }
}
