// Stand-in for BottomBar's OnTabSelectListener (com.roughike.bottombar, not served by any
// registry): told the id of the tab that became selected.
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
