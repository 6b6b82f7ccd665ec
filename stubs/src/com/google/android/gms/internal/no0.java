// Type stand-in for an internal Google type referenced by
// src/main/java/com/google/android/gms/internal/oo0.java (its owner, whose field d it calls); no
// behaviour.
package com.google.android.gms.internal;

public class no0 {

    Receiver d;

    public interface Receiver {

        void A5(v4 response);
    }
}
