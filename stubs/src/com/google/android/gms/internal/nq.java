// Type stand-in for an internal Google type referenced by
// src/main/java/com/google/android/gms/internal/o00.java; no behaviour.
package com.google.android.gms.internal;

import java.lang.reflect.Method;

public interface nq {

    Method e(String methodName, String signature);

    xo r();
}
