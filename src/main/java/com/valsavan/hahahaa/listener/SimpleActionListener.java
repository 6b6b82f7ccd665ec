package com.valsavan.hahahaa.listener;

/**
 * Two no-argument callbacks, one for a primary and one for a secondary action.
 */
public interface SimpleActionListener {
    public void onPrimaryAction();
    public void onSecondaryAction();
}
