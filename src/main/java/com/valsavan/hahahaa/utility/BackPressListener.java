package com.valsavan.hahahaa.utility;

/**
 * A fragment that handles the back press itself.
 */
public interface BackPressListener {

    /**
     * Returns true when the back press was handled here.
     */
    boolean handleBackPress();
}
