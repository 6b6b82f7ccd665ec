// Type stand-in for an internal Google type referenced by
// src/main/java/com/google/android/gms/internal/ll.java (its owner, whose field b it calls); no
// behaviour.
package com.google.android.gms.internal;

public class bl {

    Service b;

    public interface Service {

        void d0();

        Lookup x();
    }

    public interface Lookup {

        Object D0(String first, String second, String third);
    }
}
