// Type stand-in for an internal Google type referenced by
// src/main/java/com/google/android/gms/ads/mediation/f_2.java (its video controller); no behaviour.
package com.google.android.gms.ads;

public final class h_2 {
}
