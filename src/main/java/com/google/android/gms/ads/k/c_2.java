/*
 * Callback interface: B0 receives an a_2 item, Y an int code, and the other five take no
 * arguments.
 */
package com.google.android.gms.ads.k;

public interface c_2 {

    public void B0(a_2 item);

    public void Y(int code);

    public void A0();

    public void u();

    public void w();

    public void x();

    public void y();
}
