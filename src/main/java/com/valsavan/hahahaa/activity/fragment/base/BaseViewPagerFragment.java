/*
 * Abstract base that inflates a layout with a toolbar, tabs, view pager, search button and bottom
 * bar. In onActivityCreated it looks up these views in rootView, starts the back button invisible
 * and installs the toolbar as the host's action bar. The cast used for that needs the host to be
 * an AudioListActivity. Page selections are forwarded to the one SegmentListener stored through
 * setSegmentListener, so subclasses can react to tab changes.
 */
package com.valsavan.hahahaa.activity.fragment.base;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AudioListActivity;
import com.roughike.bottombar.BottomBar;

/**
 * Toolbar, tabs, view pager and bottom bar base. Subclasses call super.onCreateView so rootView
 * exists before onActivityCreated looks up views in it.
 */
public abstract class BaseViewPagerFragment extends BaseFragment {

    protected ViewPager viewPager;
    protected ImageView backButton, settingsButton;
    protected FloatingActionButton searchButton;
    protected Toolbar toolbar;
    protected TabLayout tabLayout;
    protected View rootView;
    protected BottomBar bottomBar;
    protected TextView toolbarTitle;
    protected AppBarLayout appBarLayout;
    /**
     * Null until a subclass registers one; once set, it is not replaced.
     */
    protected SegmentListener segmentListener;

    /**
     * Requires onActivityCreated to have run, or toolbarTitle is null.
     */
    protected void setToolbarTitle(String title){
        toolbarTitle.setText(title);
    }

    /**
     * Keeps only the first non-null listener. For example, a second registration after a
     * subclass's own leaves the first in place.
     */
    protected void setSegmentListener(SegmentListener segmentListener){
        if (this.segmentListener==null){
            this.segmentListener = segmentListener;
        }
    }

    /**
     * Hidden uses GONE, unlike the INVISIBLE start state set in onActivityCreated.
     */
    protected void showBackButton(boolean isVisible){
        if (isVisible){
            backButton.setVisibility(View.VISIBLE);
        }else{
            backButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewPager = rootView.findViewById(R.id.viewpager);
        toolbar = rootView.findViewById(R.id.toolbar);
        backButton = rootView.findViewById(R.id.iv_toolbar_back);
        settingsButton = rootView.findViewById(R.id.iv_toolbar_settings);
        searchButton = rootView.findViewById(R.id.floating_search_btn);
        tabLayout = rootView.findViewById(R.id.tabs);

        // INVISIBLE keeps the back button's space in the toolbar; settings is forced visible.
        backButton.setVisibility(View.INVISIBLE);
        settingsButton.setVisibility(View.VISIBLE);

        ((AudioListActivity)getActivity()).setSupportActionBar(toolbar);

        bottomBar = rootView.findViewById(R.id.bottomBar);
        toolbarTitle = rootView.findViewById(R.id.toolbar_title_tab);
        appBarLayout = rootView.findViewById(R.id.app_bar);

        // Only onPageSelected acts; the scroll callbacks are empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The null check covers pages selected before any listener is registered; the
                // position is the zero-based pager index.
                if (segmentListener!=null){
                    segmentListener.onSegmentChanged(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Not attached here (false); the fragment manager adds the view, and rootView keeps it for
        // the lookups in onActivityCreated.
        rootView = inflater.inflate(R.layout.view_pager_layout, container, false);

        return rootView;
    }
}
