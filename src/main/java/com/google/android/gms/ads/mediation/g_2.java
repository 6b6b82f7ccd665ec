/*
 * Subclass of f_2 that adds plain storage for native-ad fields, each with a final setter and
 * getter. w, x, y, B and D store five strings, which o, p, q, t and v read back. z stores a single
 * formats image read by r, A stores an image list read by s, and C stores a double read by u.
 */
package com.google.android.gms.ads.mediation;

import java.util.List;

public class g_2 extends f_2 {

    private String j;
    private String l;
    private String h;
    private com.google.android.gms.ads.formats.a_2.b_2 k;
    private List<com.google.android.gms.ads.formats.a_2.b_2> i;
    /**
     * Stays 0.0 until C is called, so an unset value cannot be told apart from a real zero.
     */
    private double m;
    private String n;
    private String o;


    public g_2() {
    }

    /**
     * The list reference is stored as given, so s returns the caller's own list and later changes
     * to it show through.
     */
    public final void A(List<com.google.android.gms.ads.formats.a_2.b_2> list) {
        this.i = list;
    }

    public final void B(String str) {
        this.o = str;
    }

    public final void C(double value) {
        this.m = value;
    }

    public final void D(String str) {
        this.n = str;
    }

    public final String o() {
        return this.j;
    }

    public final String p() {
        return this.l;
    }

    public final String q() {
        return this.h;

    }

    public final com.google.android.gms.ads.formats.a_2.b_2 r() {
        return this.k;
    }

    public final List<com.google.android.gms.ads.formats.a_2.b_2> s() {
        return this.i;
    }

    public final String t() {
        return this.o;
    }

    public final double u() {
        return this.m;
    }

    public final String v() {
        return this.n;
    }

    public final void w(String str) {
        this.j = str;
    }

    public final void x(String str) {
        this.l = str;
    }

    public final void y(String str) {
        this.h = str;
    }

    public final void z(com.google.android.gms.ads.formats.a_2.b_2 image) {
        this.k = image;
    }
}
