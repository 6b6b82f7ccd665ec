// Type stand-in for an internal Google type referenced by
// src/main/java/com/google/android/gms/ads/mediation/f_2.java and
// src/main/java/com/google/android/gms/internal/l1.java (a class annotation); no behaviour.
package com.google.android.gms.internal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface bq0 {
}
