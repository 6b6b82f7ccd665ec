/*
 * Empty marker interface that declares no methods for listeners to implement.
 */
package com.valsavan.hahahaa.listener;

public interface BaseListener {
}
