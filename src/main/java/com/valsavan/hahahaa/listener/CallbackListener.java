package com.valsavan.hahahaa.listener;

/**
 * Single no-argument callback with no parameters and no return value.
 */
public interface CallbackListener {
    public void onCallback();
}
