/*
 * Supplies the four pages of a ViewPager: audio and gif variants of AudioAndGifMainPageFragment, a
 * favourites fragment and a profile fragment, each built by getItem. Each page the pager
 * instantiates is also kept in fragmentCache by position. Callers can therefore reach the live
 * fragment through getCachedFragment until the pager destroys that page.
 */
package com.valsavan.hahahaa.adapter;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.valsavan.hahahaa.activity.ProfileActivity;
import com.valsavan.hahahaa.activity.fragment.AudioAndGifMainPageFragment;
import com.valsavan.hahahaa.activity.fragment.FavouriteFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private final Resources resources;
    /**
     * Holds fragments by position. Entries are added in instantiateItem and removed in destroyItem
     * before super.destroyItem runs.
     */
    SparseArray<Fragment> fragmentCache = new SparseArray<>();

    public MainPagerAdapter(Resources resources, FragmentManager fm) {
        super(fm);
        this.resources = resources;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return null;
            case 1:
                return null;
            case 2:
                return null;
            case 3:
                return null;

        }
        // Every position, in range or not, gets no title.
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragmentCache.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super.instantiateItem may return a fragment the FragmentManager already holds instead of
        // calling getItem, so the cache stores the fragment that is actually shown.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentCache.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return AudioAndGifMainPageFragment.newInstance("", "audio");
            case 1:
                return AudioAndGifMainPageFragment.newInstance("", "gif");
            case 2:
                return FavouriteFragment.newInstance("","audio");
            case 3:
                return ProfileActivity.newInstance();
        }
        return null;
    }

    /**
     * Returns null for a position that has not been instantiated or has since been destroyed.
     */
    public Fragment getCachedFragment(int position) {
        return fragmentCache.get(position);
    }

    @Override
    public int getCount() {

        // Must match the cases in getItem; any position of 4 or more would get a null fragment
        // there.
        return (4);

    }
}
