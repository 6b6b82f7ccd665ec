/*
 * Runnable that, when run, hands the stored v4 to c.d.A5.
 */
package com.google.android.gms.internal;

final class oo0 implements Runnable {

    private no0 c;
    private v4 b;

    oo0(no0 owner, v4 response) {
        this.c = owner;
        this.b = response;
    }

    @Override
    public final void run() {
        c.d.A5(b);
    }
}
