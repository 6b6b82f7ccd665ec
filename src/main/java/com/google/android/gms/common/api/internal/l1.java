/*
 * Holds one process-wide thread pool, created with the class and returned by a().
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.internal.wg;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class l1 {

    /**
     * With zero core threads and an unbounded queue, ThreadPoolExecutor queues every task and
     * starts a worker only when none exists, so tasks run on at most one thread. That thread ends
     * after 60 idle seconds.
     */
    private static final ExecutorService a = new ThreadPoolExecutor(
            0, 4,
            60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue(), new wg("GAC_Transform"));

    public static ExecutorService a() {
        return a;
    }
}
