// Type stand-in for an internal Google type referenced by
// src/main/java/com/google/android/gms/common/internal/l1.java (its fragment listener); no
// behaviour.
package com.google.android.gms.common.internal;

import android.content.Intent;

import com.google.android.gms.common.api.internal.d1;

final class n1 extends l1 {

    n1(Intent intent, d1 fragment, int requestCode) {
    }

    @Override
    protected void c() {
    }
}
