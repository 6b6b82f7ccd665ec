// Stand-in for com.google.android.gms.internal.w6, a Google Play services helper with no public
// name: a(Runnable) runs the runnable on the main thread.
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public final class w6 {

    private w6() {
    }

    public static void a(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
