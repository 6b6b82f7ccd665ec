/*
 * Callable that calls d.b.d0() and then returns the result of d.b.x().D0 with the three stored
 * strings.
 */
package com.google.android.gms.internal;

import java.util.concurrent.Callable;

final class ll implements Callable {

    private bl d;
    private String a, b, c;

    ll(bl owner, String first, String second, String third) {
        this.d = owner;
        this.a = first;
        this.b = second;
        this.c = third;
    }

    @Override
    public final Object call() {
        // d0 runs on every call, always before D0.
        d.b.d0();
        return d.b.x().D0(a, b, c);
    }
}
