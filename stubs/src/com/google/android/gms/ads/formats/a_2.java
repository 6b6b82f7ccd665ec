// Type stand-in for an internal Google type referenced by
// src/main/java/com/google/android/gms/ads/mediation/g_2.java and h_2.java (the nested image type
// b_2); no behaviour.
package com.google.android.gms.ads.formats;

public abstract class a_2 {

    public abstract static class b_2 {
    }
}
