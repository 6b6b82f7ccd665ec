/*
 * Load-more variant of the view-pager base. It inflates a layout holding an XRecyclerView. After
 * the parent's setup it configures that list for loading more at the end only, then looks up the
 * empty-state layout, loading indicator and segment bar. It registers a listener that ties the
 * bar's visibility to the selected page. hideLoading and showLoading work only once
 * onActivityCreated has filled loadingIndicator.
 */
package com.valsavan.hahahaa.activity.fragment.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.utility.Constants;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.wang.avi.AVLoadingIndicatorView;

public class BaseLoadMoreListFragment extends BaseViewPagerFragment {
    private View rootView2;
    protected XRecyclerView loadMoreList;
    protected RelativeLayout noAudioLayout;
    protected AVLoadingIndicatorView loadingIndicator;
    protected LinearLayout segmentLayout;

    /**
     * Same rule as the other lists: the bar shows only when the page index equals
     * Constants.favouritesPageIndex.
     */
    SegmentListener segmentListener2 = new SegmentListener() {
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

        loadMoreList = rootView2.findViewById(R.id.rv_load_more_list);
        // Pull-down refresh is off, so only the load-more gesture at the end of the list stays
        // active.
        loadMoreList.setPullRefreshEnabled(false);
        loadMoreList.setLoadingMoreProgressStyle(7);

        noAudioLayout = rootView2.findViewById(R.id.no_audio_Layout);
        loadingIndicator = rootView2.findViewById(R.id.avi);
        segmentLayout = rootView2.findViewById(R.id.segment_layout);
        // Ignored if a listener was already stored, since the parent keeps only the first one.
        setSegmentListener(segmentListener2);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent call fills its own rootView, which the parent's onActivityCreated reads; this
        // class returns its own layout instead.
        super.onCreateView(inflater, container, savedInstanceState);

        rootView2 = inflater.inflate(R.layout.fragment_load_more_list, container, false);

        return rootView2;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only delegates: true makes the back button VISIBLE and false makes it GONE.
     */
    @Override
    protected void showBackButton(boolean isVisible) {
        super.showBackButton(isVisible);
    }

    protected void hideLoading(){
        loadingIndicator.hide();
    }

    /**
     * Null keeps the current colour; otherwise the string goes through Color.parseColor, e.g.
     * "#FF8800", and an unknown value throws IllegalArgumentException before show runs.
     */
    protected void showLoading(String color){

        if (color != null){
            int colorInt = Color.parseColor(color);
            loadingIndicator.setIndicatorColor(colorInt);
        }
        loadingIndicator.show();
    }
}
