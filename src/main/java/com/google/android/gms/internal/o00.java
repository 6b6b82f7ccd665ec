/*
 * Base Callable for timed reflective calls. b resolves a Method through nq.e by name and signature
 * and stores it in f. It then runs the subclass hook a, which uses f, and records the elapsed
 * microseconds in the xo from nq.r. call delegates to b, which returns null on every path.
 */
package com.google.android.gms.internal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

public abstract class o00 implements Callable {

    private String c;
    private String d;
    private String a;
    private int g;
    private int h;
    protected final nf e;
    protected final nq b;
    protected Method f;

    public o00(nq dispatcher, String methodName, String signature, nf callback, int metricCode, int metricIndex) {
        this.a = this.getClass().getSimpleName();
        this.b = dispatcher;
        this.c = methodName;
        this.d = signature;
        this.e = callback;
        this.g = metricCode;
        this.h = metricIndex;
    }

    protected abstract void a() throws IllegalAccessException, InvocationTargetException;

    public Void b() {
        try {
            long timeBeforeInvokingMethod = System.nanoTime();
            // The method is looked up on every call, and the lookup time counts toward the
            // recorded duration.
            this.f = this.b.e(this.c, this.d);
            // If no method is found, a() never runs and no timing is recorded.
            if (this.f == null) {
                return null;
            }
            this.a();

            xo metricsBuilder = this.b.r();
            if (metricsBuilder == null) {
                return null;
            }
            // A metric code of Integer.MIN_VALUE turns off recording while a() still runs.
            if (this.g == Integer.MIN_VALUE) {
                return null;
            }
            // Nanoseconds divided by 1000 give microseconds. For example, 2,500,000 ns is recorded
            // as 2500 at index h.
            metricsBuilder.b(this.h, this.g, (System.nanoTime() - timeBeforeInvokingMethod) / 1000L);
            return null;
        } catch (IllegalAccessException | InvocationTargetException exception) {

        }
        // Reflection exceptions thrown by a() end in the catch above, and b still returns null.
        return null;
    }

    @Override
    public Object call() {
        return this.b();
    }
}
