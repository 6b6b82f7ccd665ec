/*
 * Subclass of f_2 storing four strings, an image list and a single image, each through a final
 * setter and getter. u, v, w and x store the strings that o, p, q and r return. y stores the list
 * read by s, and z stores the image read by t.
 */
package com.google.android.gms.ads.mediation;

import java.util.List;

public class h_2 extends f_2 {

    private String m;
    private String j;
    private String l;
    private String h;
    private List<com.google.android.gms.ads.formats.a_2.b_2> i;
    private com.google.android.gms.ads.formats.a_2.b_2 k;
    /**
     * Every field starts null, and each getter returns null until its matching setter has run.
     */
    public h_2() {
    }

    public final String o() {
        return this.m;
    }

    public final String p() {
        return this.j;
    }

    public final String q() {
        return this.l;
    }

    public final String r() {
        return this.h;
    }

    public final List<com.google.android.gms.ads.formats.a_2.b_2> s() {
        return this.i;
    }

    public final com.google.android.gms.ads.formats.a_2.b_2 t() {
        return this.k;
    }

    public final void u(String str) {
        this.m = str;
    }

    public final void v(String str) {
        this.j = str;
    }

    public final void w(String str) {
        this.l = str;
    }

    public final void x(String str) {
        this.h = str;
    }

    public final void y(List<com.google.android.gms.ads.formats.a_2.b_2> list) {
        this.i = list;
    }

    public final void z(com.google.android.gms.ads.formats.a_2.b_2 image) {
        this.k = image;
    }
}
