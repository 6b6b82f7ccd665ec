/*
 * Lazily created singleton that wraps Context.bindService. It refuses to bind when c_2.a reports
 * the target component's package as stopped. Callers obtain the instance from c(). a supplies the
 * context's class name as the caller name and delegates to b, which performs the check and the
 * bind.
 */
package com.google.android.gms.common.g;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.google.android.gms.common.util.c_2;

import java.util.Collections;
import java.util.List;

public final class a_2 {

    private static volatile a_2 b;
    private static final Object a = new Object();
    private final List<String> c;
    private final List<String> d;
    private final List<String> e;
    private final List<String> f;


    private a_2() {
        this.c = Collections.EMPTY_LIST;
        this.d = Collections.EMPTY_LIST;
        this.e = Collections.EMPTY_LIST;
        this.f = Collections.EMPTY_LIST;
    }

    /**
     * Double-checked locking: volatile b lets the unlocked first read see a fully built instance,
     * and the lock on a ensures only one instance is ever created.
     */
    public static a_2 c() {
        if (b == null) {
            synchronized (a) {
                if (b == null) {
                    b = new a_2();
                }
            }
        }
        return b;
    }

    public final boolean a(Context context, Intent intent, ServiceConnection serviceConnection, int flags) {
        return b(context, context.getClass().getName(), intent, serviceConnection, flags);
    }

    public final boolean b(Context context, String callerClassName, Intent serviceIntent, ServiceConnection serviceConnection, int flags) {
        ComponentName componentName = serviceIntent.getComponent();
        // An intent without an explicit component skips the stopped-package check and goes
        // straight to bindService.
        boolean pkgStopped = componentName == null ? false : c_2.a(context, componentName.getPackageName());
        if (pkgStopped) {
            Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
            // Returning false matches bindService's own failure result, so callers handle a
            // refused bind and a failed bind the same way.
            return false;
        } else
            return context.bindService(serviceIntent, serviceConnection, flags);
    }
}
