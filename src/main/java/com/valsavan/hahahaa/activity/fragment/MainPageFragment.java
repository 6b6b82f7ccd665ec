/*
 * Hosts the app's main ViewPager, filled by MainPagerAdapter, and keeps it in step with a bottom
 * bar. Swiping selects the bottom tab at the same position. Selecting a tab moves the pager, sets
 * the toolbar title and, for the audio and GIF tabs, stores the chosen media type in preferences.
 * onActivityCreated loads prefs, then bindClickListeners sets up the adapter and only then the
 * listeners, so prefs exists before any tab callback writes to it. onBackPressed is public so a
 * caller can route back presses through the cached page.
 */
package com.valsavan.hahahaa.activity.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.SearchActivity;
import com.valsavan.hahahaa.activity.SettingsActivity;
import com.valsavan.hahahaa.activity.fragment.base.BaseFragment;
import com.valsavan.hahahaa.activity.fragment.base.BaseViewPagerFragment;
import com.valsavan.hahahaa.adapter.MainPagerAdapter;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.BackPressListener;
import com.valsavan.hahahaa.utility.PrefsUtils;
import com.roughike.bottombar.OnTabSelectListener;

public class MainPageFragment extends BaseViewPagerFragment{

    private MainPagerAdapter pagerAdapter;
    private SharedPreferences prefs;

    /**
     * Wires the toolbar buttons, then builds the pager, which in turn binds the page and tab
     * listeners.
     */
    private void bindClickListeners(){
        backButton.setOnClickListener(closeClickListener);
        settingsButton.setOnClickListener(searchClickListener);

        setupPagerAdapter();
    }

    private void bindPageListeners(){

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int newPosition) {
                // Keeps the bottom bar on the same position as the page just selected.
                if(bottomBar != null)
                    bottomBar.selectTabAtPosition(newPosition);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        bottomBar.setOnTabSelectListener(tabSelectListener);
    }

    private void setupPagerAdapter(){
        // Built on the activity's support fragment manager; onBackPressed reads pages back through
        // getCachedFragment.
        pagerAdapter = new MainPagerAdapter(getResources(), getActivity().getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The tabs use positions 0 to 3, so a limit of 4 keeps every page they reach alive once
        // created.
        viewPager.setOffscreenPageLimit(4);

        bindPageListeners();
    }

    OnTabSelectListener tabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelected(int tabId) {

            // Tab selections that arrive before the pager exists are ignored.
            if(viewPager == null)
                return;

            // Tab to page mapping: audio 0, GIF 1, favourites 2, user 3. Only the audio and GIF
            // tabs store a media type, and other ids change nothing.
            switch (tabId){
                case R.id.tab_audio:
                    viewPager.setCurrentItem(0, true);
                    setToolbarTitle(getString(R.string.app_name));
                    PrefsUtils.setSelectedMediaType(prefs, AppConstants.currentAudioKey);
                    break;
                case R.id.tab_gif:
                    viewPager.setCurrentItem(1, true);
                    setToolbarTitle(getString(R.string.app_name));
                    PrefsUtils.setSelectedMediaType(prefs, AppConstants.currentGifKey);
                    break;
                case R.id.tab_user:
                    viewPager.setCurrentItem(3, true);
                    setToolbarTitle(getString(R.string.profile));
                    break;
                case R.id.tab_favorites:
                    viewPager.setCurrentItem(2, true);
                    setToolbarTitle(getString(R.string.favourites));
                    break;
                default:
                    break;
            }
        }
    };

    private final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getActivity().finish();
        }
    };

    private final View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
        }
    };

    private final View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getActivity(), SearchActivity.class));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Loaded before bindClickListeners because tabSelectListener writes the selected media
        // type to it.
        prefs = PrefsUtils.getPreferences(getContext());
        bindClickListeners();
    }

    /**
     * Every cached page must implement BackPressListener and extend BaseFragment, or the casts
     * throw. Away from page 0, and when the value read into backStackCount is 0, back returns to page
     * 0 and is consumed. Otherwise the page handles it. With no cached page, false is returned.
     */
    public boolean onBackPressed() {
        BackPressListener currentFragment = (BackPressListener) pagerAdapter.getCachedFragment(viewPager.getCurrentItem());

        if (currentFragment != null) {
            int backStackCount = ((BaseFragment)currentFragment).getChildFragmentManager().getBackStackEntryCount();

            if(viewPager.getCurrentItem() != 0 && backStackCount == 0) {
                viewPager.setCurrentItem(0);
                return true;
            }
            else
            return currentFragment.handleBackPress();
        }
        return false;
    }
}
