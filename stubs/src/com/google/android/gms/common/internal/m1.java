// Type stand-in for an internal Google type referenced by
// src/main/java/com/google/android/gms/common/internal/l1.java (its Activity listener); no
// behaviour.
package com.google.android.gms.common.internal;

import android.app.Activity;
import android.content.Intent;

final class m1 extends l1 {

    m1(Intent intent, Activity activity, int requestCode) {
    }

    @Override
    protected void c() {
    }
}
