/*
 * Callback receiving a selected item's index together with its name string.
 */
package com.valsavan.hahahaa.listener;

public interface SelectionListener {
    public void onItemSelected(int index, String name);
}
