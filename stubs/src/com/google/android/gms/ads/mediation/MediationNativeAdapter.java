// Type stand-in for an internal Google type referenced by
// src/main/java/com/google/android/gms/ads/mediation/e_2.java; no behaviour.
package com.google.android.gms.ads.mediation;

public interface MediationNativeAdapter {
}
