// Type stand-in for an internal Google type referenced by
// src/main/java/com/google/android/gms/common/internal/l1.java; no behaviour.
package com.google.android.gms.common.api.internal;

public interface d1 {
}
