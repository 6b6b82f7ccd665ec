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
import com.roughike.bottombar.j;

/**
 * Hosts the main pager and keeps it in step with the bottom bar. The page order is 0 audio, 1 GIF,
 * 2 favourites, 3 user, so user and favourites do not follow the tab order.
 */
public class MainPageFragment extends BaseViewPagerFragment{

    private MainPagerAdapter pagerAdapter;
    private SharedPreferences prefs;

    /**
     * This also creates the pager adapter and the page listeners, so it has to run after the views
     * exist.
     */
    private void bindClickListeners(){
        backButton.setOnClickListener(closeClickListener);
        settingsButton.setOnClickListener(searchClickListener);

        setupPagerAdapter();
    }

    private void bindPageListeners(){

        viewPager.setOnPageChangeListener(new ViewPager.i() {
            @Override
            public void c(int newPosition) {
                if(bottomBar != null)
                    bottomBar.L(newPosition);
            }

            @Override
            public void a(int i, float v, int i1) {

            }

            @Override
            public void b(int i) {

            }
        });

        bottomBar.setOnTabSelectListener(tabSelectListener);
    }

    private void setupPagerAdapter(){
        pagerAdapter = new MainPagerAdapter(H(), o().k());
        viewPager.setAdapter(pagerAdapter);
        // With 4 pages, a limit of 4 keeps every page attached whichever one is current.
        viewPager.setOffscreenPageLimit(4);

        bindPageListeners();
    }

    j tabSelectListener = new j() {
        @Override
        public void a(int tabId) {

            // The tab listener can fire before the pager is available. In that case it is ignored.
            if(viewPager == null)
                return;

            switch (tabId){
                case R.id.tab_audio:
                    viewPager.N(0, true);
                    setToolbarTitle(N(R.string.app_name));
                    // Only the audio and GIF tabs store a current key in prefs.
                    PrefsUtils.setPreferenceValue(prefs, AppConstants.currentAudioKey);
                    break;
                case R.id.tab_gif:
                    viewPager.N(1, true);
                    setToolbarTitle(N(R.string.app_name));
                    PrefsUtils.setPreferenceValue(prefs, AppConstants.currentGifKey);
                    break;
                case R.id.tab_user:
                    viewPager.N(3, true);
                    setToolbarTitle(N(R.string.profile));
                    break;
                case R.id.tab_favorites:
                    viewPager.N(2, true);
                    setToolbarTitle(N(R.string.favourites));
                    break;
                default:
                    break;
            }
        }
    };

    private final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            o().finish();
        }
    };

    private final View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            A1(new Intent(o(), SettingsActivity.class));
        }
    };

    private final View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            A1(new Intent(o(), SearchActivity.class));
        }
    };

    @Override
    public View q0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.q0(inflater, container, savedInstanceState);
    }

    @Override
    public void g0(Bundle bundle) {
        super.g0(bundle);
        prefs = PrefsUtils.getPrefs(v());
        bindClickListeners();
    }

    /**
     * Every cached page must implement BackPressListener and extend BaseFragment, or the casts
     * throw. Away from page 0, and when the value read into tabPosition is 0, back returns to page
     * 0 and is consumed. Otherwise the page handles it. With no cached page, false is returned.
     */
    public boolean onBackPressed() {
        BackPressListener currentFragment = (BackPressListener) pagerAdapter.getCachedFragment(viewPager.getCurrentItem());

        if (currentFragment != null) {
            int tabPosition = ((BaseFragment)currentFragment).u().e();

            if(viewPager.getCurrentItem() != 0 && tabPosition == 0) {
                viewPager.setCurrentItem(0);
                return true;
            }
            else
            return currentFragment.handleBackPress();
        }
        return false;
    }
}
