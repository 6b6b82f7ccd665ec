/*
 * Index-list variant of the view-pager base. After the parent's setup it looks up the recycler
 * view, empty-state layout, loading indicator and segment bar in its own layout and registers the
 * listener that toggles the bar on page changes. Subclasses then drive the indicator through
 * hideLoading and showLoading.
 */
package com.valsavan.hahahaa.activity.fragment.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.utility.Constants;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Index list page. The parent's onCreateView is still called so super.onActivityCreated has its
 * rootView; the view returned is fragment_index_list.
 */
public class BaseListIndexFragment extends BaseViewPagerFragment {
    private View rootView3;
    protected RecyclerView recyclerView;
    protected RelativeLayout noAudioLayout;
    protected AVLoadingIndicatorView loadingIndicator;
    protected LinearLayout segmentLayout;

    /**
     * The segment bar is visible only on the page whose index equals Constants.favouritesPageIndex.
     */
    SegmentListener segmentListener3 = new SegmentListener() {
        @Override
        public void onSegmentChanged(int position) {

            if (position == Constants.favouritesPageIndex){
                segmentLayout.setVisibility(View.VISIBLE);
            } else {
                segmentLayout.setVisibility(View.GONE);
            }

        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after super.onActivityCreated, so the parent's toolbar, pager and storageDir are
        // already set.
        recyclerView = rootView3.findViewById(R.id.rv_index_list);
        noAudioLayout = rootView3.findViewById(R.id.no_audio_Layout);
        loadingIndicator = rootView3.findViewById(R.id.avi);
        segmentLayout = rootView3.findViewById(R.id.segment_layout);
        // Takes effect only if no listener was registered before, because the parent keeps the
        // first one it gets.
        setSegmentListener(segmentListener3);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Not attached here (false); the fragment manager adds the returned view to container.
        rootView3 = inflater.inflate(R.layout.fragment_index_list, container, false);

        return rootView3;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Requires onActivityCreated to have run, or loadingIndicator is null.
     */
    protected void hideLoading(){
        loadingIndicator.hide();
    }

    /**
     * A non-null colour must be a string Color.parseColor accepts, such as "#FF8800", and an
     * unknown one throws IllegalArgumentException. Null keeps the current colour, and either way
     * the indicator is then shown.
     */
    protected void showLoading(String color){

        if (color != null){
            int colorInt = Color.parseColor(color);
            loadingIndicator.setIndicatorColor(colorInt);
        }
        loadingIndicator.show();
    }
}
