/*
 * Helpers for reaching inside AudioListActivity: the fragment in main_container, its ViewPager,
 * the pager's page fragments found by the tag FragmentPagerAdapter gives them, and lookups of
 * views and texts in rows. pager and page need the main fragment's view to have been created
 * already, because they search inside getView(). withText and rowTexts work on any view tree or
 * RecyclerView.
 */
package com.valsavan.hahahaa.jobs;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AudioListActivity;

import java.util.ArrayList;
import java.util.List;

/** Group B's helpers: the main screen's pages, and the rows and texts of its lists. */
final class TestsBSupport {

    /**
     * The class holds only static helpers, so it is never instantiated.
     */
    private TestsBSupport() {
    }

    /** The main screen's fragment (MainPageFragment). */
    static Fragment mainPage(AudioListActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    static ViewPager pager(AudioListActivity activity) {
        return mainPage(activity).getView().findViewById(R.id.viewpager);
    }

    /** The fragment the main pager shows at that page (FragmentPagerAdapter's tag). */
    static Fragment page(AudioListActivity activity, int position) {
        View pager = pager(activity);
        // The tag is built from the pager id and the position: pager id 7 at position 1 gives
        // "android:switcher:7:1". The result is null when the adapter has not created that page
        // yet.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    /** The view with that id whose text is the given one, under root (a row, a slider page). */
    static View withText(View root, int textId, String text) {
        // Only direct children of root are checked, and the first match wins. A root that is not a
        // ViewGroup, or a root with no match, throws AssertionError.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                TextView label = child.findViewById(textId);
                if (label != null && text.contentEquals(label.getText())) {
                    return child;
                }
            }
        }
        throw new AssertionError("no view showing " + text);
    }

    /** The texts of the views with that id in every row of a list's adapter, in order. */
    @SuppressWarnings("unchecked")
    static List<String> rowTexts(RecyclerView list, int textId) {
        // A fresh holder is created and bound for each position, so rows that are not attached to
        // the list still count. Positions whose view lacks textId are skipped, so the result can
        // be shorter than getItemCount.
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView label = holder.itemView.findViewById(textId);
            if (label != null) {
                texts.add(label.getText().toString());
            }
        }
        return texts;
    }
}
