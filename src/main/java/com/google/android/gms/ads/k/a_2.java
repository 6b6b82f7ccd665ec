/*
 * Declares two accessors: a type string from getType and an int from D0.
 */
package com.google.android.gms.ads.k;

public interface a_2 {

    public String getType();

    public int D0();

}
