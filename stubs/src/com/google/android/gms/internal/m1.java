// Type stand-in for an internal Google type referenced by
// src/main/java/com/google/android/gms/internal/l1.java (one of its three message handlers); no
// behaviour.
package com.google.android.gms.internal;

import com.google.android.gms.ads.internal.gmsg.a0;

final class m1 implements a0<Object> {

    m1(l1 owner) {
    }
}
