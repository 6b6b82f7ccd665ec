package com.valsavan.hahahaa.listener;

/**
 * Single-method callback that receives an int position.
 */
public interface PositionListener {
    public void onPositionSelected(int position);
}
