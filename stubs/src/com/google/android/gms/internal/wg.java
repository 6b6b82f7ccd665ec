// Type stand-in for an internal Google type referenced by
// src/main/java/com/google/android/gms/common/api/internal/l1.java (the thread factory of its
// executor); no behaviour beyond handing out named threads, which ThreadPoolExecutor needs.
package com.google.android.gms.internal;

import java.util.concurrent.ThreadFactory;

public final class wg implements ThreadFactory {

    private final String name;

    public wg(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, name);
    }
}
