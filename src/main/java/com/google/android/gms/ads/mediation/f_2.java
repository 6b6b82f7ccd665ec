/*
 * Base class for mapped native-ad data. Flags set by i and j are read back by c and d. A Bundle is
 * created empty in the constructor and read by b. A video controller is stored by m and read by e,
 * and views are returned by a and n. f, h, k and l have empty bodies, so they do nothing unless a
 * subclass overrides them.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.bq0;

@bq0
public class f_2 {

    protected boolean b;
    protected boolean a;
    private boolean g;
    private com.google.android.gms.ads.h_2 f;
    protected Bundle c;
    private View e;
    protected View d;


    public View a() {
        return this.d;
    }

    public final Bundle b() {
        return this.c;
    }

    public final boolean c() {
        return this.b;
    }

    public final boolean d() {
        return this.a;
    }

    public final com.google.android.gms.ads.h_2 e() {
        return this.f;
    }

    public f_2() {
        // b() returns this same Bundle, so callers add extras to it in place rather than to a
        // copy.
        this.c = new Bundle();
    }
    public void f(View view) {
    }

    public boolean g() {
        return this.g;
    }

    public void h() {
    }

    public final void i(boolean value) {
        this.b = value;
    }

    public final void j(boolean value) {
        this.a = value;
    }

    public void k(View view) {
    }

    public void l(View view) {
    }

    public final void m(com.google.android.gms.ads.h_2 videoController) {
        this.f = videoController;
    }

    public final View n() {
        return this.e;
    }
}
