/*
 * Decides whether one fragment can use a back press, asking its child fragments before its own
 * child back stack. The caller holds one handler per fragment and treats a false result as "not
 * used here", so the press can go on to the activity.
 */
package com.valsavan.hahahaa.utility;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Hands a back press down a fragment's children: the topmost visible child that is a
 * BackPressListener gets it first, then the fragment's own child back stack is popped.
 */
public class FragmentBackHandler {

    private final Fragment fragment;

    public FragmentBackHandler(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns true when a child handled the press or a child back stack entry was popped.
     */
    public boolean handleBackPress() {
        // A fragment that is not added has no children to ask, so the press is handed back unused.
        if (!fragment.isAdded()) {
            return false;
        }
        FragmentManager childManager = fragment.getChildFragmentManager();
        List<Fragment> children = childManager.getFragments();
        // Walks from the end of the list, the most recently added child, so the top child answers
        // before the ones beneath it; null slots in the list are skipped.
        for (int i = children.size() - 1; i >= 0; i--) {
            Fragment child = children.get(i);
            if (child != null && child.isVisible() && child.getUserVisibleHint()
                    && child instanceof BackPressListener
                    && ((BackPressListener) child).handleBackPress()) {
                return true;
            }
        }
        // Reached only when no child used the press, so a child that handles it also keeps this
        // stack from being popped.
        if (childManager.getBackStackEntryCount() > 0) {
            childManager.popBackStack();
            return true;
        }
        return false;
    }
}
