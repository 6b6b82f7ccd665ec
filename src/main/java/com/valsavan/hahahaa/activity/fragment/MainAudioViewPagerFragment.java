/*
 * Pages category lists in a ViewPager with linked tabs, one AudioListFragment per category,
 * showing either the audio or the GIF categories. onActivityCreated wires the toolbar buttons,
 * starts CategoryLoadTask to read every category from CategoryRepository on a background thread,
 * links the tab layout to the pager and listens for page changes. When loading ends, the audio
 * categories are paged, and the first page's colour is applied to the toolbar, tabs and status
 * bar. Each later page selection recolours them from its category. Radio selections swap the
 * filter after a delay, and audioShown records which filter is active.
 */
package com.valsavan.hahahaa.activity.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.action.CategoryRepository;
import com.valsavan.hahahaa.activity.SearchActivity;
import com.valsavan.hahahaa.activity.fragment.base.BaseViewPagerFragment;
import com.valsavan.hahahaa.model.dbmodel.CategoryTableModel;

import java.util.ArrayList;
import java.util.List;

public class MainAudioViewPagerFragment extends BaseViewPagerFragment implements RadioGroup.OnCheckedChangeListener {

    private CategoryRepository categoryRepository;
    /**
     * allCategories holds every loaded category; pagerCategories holds the filtered subset in
     * pager order, so a pager position indexes it directly in applyPageColor.
     */
    private List<CategoryTableModel> allCategories, pagerCategories;
    /**
     * True while the audio filter is active; onCheckedChanged reads it so that each filter is
     * applied only when switching away from the other.
     */
    private boolean audioShown;


    private final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Finishes the host activity.
            getActivity().finish();
        }
    };

    private final View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getActivity(), SearchActivity.class));
        }
    };

    private void bindClickListeners(){
        // settingsButton opens SearchActivity, not settings.
        backButton        .   setOnClickListener(closeClickListener);
        settingsButton    .   setOnClickListener(searchClickListener);
    }

    /**
     * The category's colour string goes through Color.parseColor; for example "#FF0000" gives red
     * for the toolbar, tabs and status bar. A bad string or position throws, and the catch leaves
     * the previous colours. The status bar is only coloured from Lollipop on, where
     * Window.setStatusBarColor exists.
     */
    private void applyPageColor(int position){
        try{
            if(pagerCategories != null) {
                int pageColor = Color.parseColor(pagerCategories.get(position).getColor());
                toolbar.setBackgroundColor(pageColor);
                tabLayout.setBackgroundColor(pageColor);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getActivity().getWindow();
                    window.setStatusBarColor(pageColor);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    private void setupPageListener(){

        // Only page selection acts; scrolling events are ignored.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                applyPageColor(position);
            }
        });

    }

    /**
     * One AudioListFragment page per category, titled with the category's title for the tabs.
     */
    private class CategoryPagerAdapter extends FragmentStatePagerAdapter {

        private final List<CategoryTableModel> categories;

        CategoryPagerAdapter(List<CategoryTableModel> categories) {
            // The child fragment manager makes each category page a child of this fragment.
            super(getChildFragmentManager());
            this.categories = categories;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built from its category's id and type.
            return AudioListFragment.newInstance(categories.get(position).getCategoryId(), categories.get(position).getCategoryType());
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getTitle();
        }
    }

    /**
     * Keeps only the "audio" categories, in a new list, and pages them. The offscreen limit equals
     * the count, so with 6 categories every page stays alive. ViewPager raises any value below 1
     * to 1, which covers an empty list.
     */
    private void filterAudioCategories(ViewPager viewPager, List<CategoryTableModel> categoryList) {


        pagerCategories = null;
        pagerCategories = new ArrayList<>();
        for (CategoryTableModel category : categoryList) {
            if(category.getCategoryType().equals("audio"))
                pagerCategories.add(category);
        }

        viewPager.setAdapter(new CategoryPagerAdapter(pagerCategories));
        viewPager.setOffscreenPageLimit(pagerCategories.size());
    }

    /**
     * Same as filterAudioCategories but keeps "gif" categories; the new adapter replaces the
     * pager's current pages.
     */
    private void filterGifCategories(ViewPager viewPager, List<CategoryTableModel> categoryList) {


        pagerCategories = null;
        pagerCategories = new ArrayList<>();
        for (CategoryTableModel category : categoryList) {
            if(category.getCategoryType().equals("gif"))
                pagerCategories.add(category);
        }

        viewPager.setAdapter(new CategoryPagerAdapter(pagerCategories));
        viewPager.setOffscreenPageLimit(pagerCategories.size());
    }


    /**
     * Loads categories off the main thread. A failure is caught and leaves allCategories null,
     * which onPostExecute reports as no records found.
     */
    private class CategoryLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... categories) {

            try{
                allCategories = categoryRepository.loadAllCategories();
            }
            catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            if(allCategories == null || allCategories.size() <= 0)
                showAlert(getString(R.string.no_records_found));
            else{
                // The audio filter is applied on load, which matches audioShown being set to true
                // in onActivityCreated.
                filterAudioCategories(viewPager, allCategories);
                if(allCategories != null && allCategories.size() > 0)
                    applyPageColor(0);
            }

            // Storage permission is checked after every load; the enable_storage alert is shown
            // when requestStoragePermission returns true.
            if(!hasStoragePermission()) {
                if (requestStoragePermission())
                    showAlert(getString(R.string.enable_storage));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Leaves view creation to BaseViewPagerFragment, which supplies the pager, tabs and
        // toolbar used here.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        bindClickListeners();
        categoryRepository = new CategoryRepository(getActivity());
        new CategoryLoadTask().execute();
        tabLayout.setupWithViewPager(viewPager);
        setupPageListener();
        // Set to true as the load task will apply the audio filter, so a first GIF selection is
        // allowed to filter.
        audioShown = true;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each switch runs after 100 ms. audioShown keeps a re-selected tab from filtering again,
        // and both branches read allCategories, which the load task fills; while it is null they
        // do nothing.
        switch (checkedId) {
            case R.id.rb_audio:
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(audioShown==false && allCategories != null) {
                                        filterAudioCategories(viewPager, allCategories);
                                        audioShown = true;
                                    }
                                }
                            }, 100);

                break;
            case R.id.rb_gif:

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(audioShown && allCategories != null) {
                                        filterGifCategories(viewPager, allCategories);
                                        audioShown = false;
                                    }
                                }
                            }, 100);

        }
    }
}
