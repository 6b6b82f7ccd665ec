// Type stand-in for an internal Google type referenced by
// src/main/java/com/google/android/gms/common/g/a_2.java; no behaviour: no package counts as
// stopped.
package com.google.android.gms.common.util;

import android.content.Context;

public final class c_2 {

    private c_2() {
    }

    public static boolean a(Context context, String packageName) {
        return false;
    }
}
