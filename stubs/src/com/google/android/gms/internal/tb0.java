// Type stand-in for an internal Google type referenced by
// src/main/java/com/google/android/gms/ads/mediation/l.java; no behaviour.
package com.google.android.gms.internal;

public interface tb0 {
}
