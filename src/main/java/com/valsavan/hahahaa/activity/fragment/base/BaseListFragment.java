package com.valsavan.hahahaa.activity.fragment.base;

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
 * Audio list page. super.onCreateView still runs so the parent's rootView is set before
 * super.onActivityCreated reads it; the view returned is fragment_audi_list.
 */
public class BaseListFragment extends BaseViewPagerFragment {
    private View rootView4;
    protected RecyclerView recyclerView;
    protected RelativeLayout noAudioLayout;
    protected AVLoadingIndicatorView loadingIndicator;
    protected LinearLayout segmentLayout;


    /**
     * Shows the segment bar only when the selected page index equals Constants.favouritesPageIndex; every
     * other page hides it.
     */
    SegmentListener segmentListener4 = new SegmentListener() {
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

        // rootView4 comes from onCreateView, so that must run before onActivityCreated.
        recyclerView = rootView4.findViewById(R.id.rv_audio_list);
        noAudioLayout = rootView4.findViewById(R.id.no_audio_Layout);
        loadingIndicator = rootView4.findViewById(R.id.avi);
        segmentLayout = rootView4.findViewById(R.id.segment_layout);
        // segmentLayout is assigned above first, so page callbacks never find it null.
        setSegmentListener(segmentListener4);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView4 = inflater.inflate(R.layout.fragment_audi_list, container, false);

        return rootView4;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
