/*
 * Builds a home screen for one media type: a horizontal category pager plus five fixed
 * artist-section banners. onCreate reads the media type from the arguments that newInstance
 * stores, and onCreateView inflates the layout into rootView. onActivityCreated then wires the
 * views, starts the remote banner loads and fills the pager from AudioRepository. A tap on a pager
 * page or a banner replaces the contents of category_container in the child fragment manager with
 * a detail fragment, adds it to the back stack and logs an analytics event. mediaType is read by
 * almost every step, so it has to be set before onActivityCreated runs.
 */
package com.valsavan.hahahaa.activity.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.fragment.base.BaseFragment;
import com.valsavan.hahahaa.adapter.CategorySliderAdapter;
import com.valsavan.hahahaa.api.AnalyticsTracker;
import com.valsavan.hahahaa.api.AudioRepository;
import com.valsavan.hahahaa.model.dbmodel.CategoryTableModel;
import com.valsavan.hahahaa.model.dbmodel.UserTableModel;
import com.valsavan.hahahaa.customui.DepthPageTransformer;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.BackPressListener;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.FragmentBackHandler;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import java.io.File;
import java.util.List;

/**
 * Home page for audio or GIF content: a category slider and the artist sections.
 */
public class AudioAndGifMainPageFragment extends BaseFragment implements BackPressListener, View.OnClickListener {

    /**
     * Argument keys: ARG_PARAM1 fills firstArg and ARG_PARAM2 fills mediaType, in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArg;
    /**
     * Compared case-insensitively with "audio", which selects the audio image folder and the
     * "Audio" analytics label; any other non-null value is treated as GIF.
     */
    private String mediaType;
    private View rootView;

    private ViewPager vpCategory;
    private FrameLayout catContainer;
    private WormDotsIndicator mIndicator;
    /**
     * Set in onActivityCreated and indexed by pager position in the click listener, so it must be
     * the same list the adapter was built from.
     */
    private List<CategoryTableModel> catList;
    private LinearLayout moviesUi;
    private LinearLayout herosUi;
    private LinearLayout heroninesUi;
    private LinearLayout comedianUi;
    private LinearLayout villanUi;
    private RequestManager mGlideRequestManager;


    /**
     * Looks up every view under rootView, so rootView must already be inflated. It gives each of
     * the five sections its title and a bundled banner, registers this fragment as their click
     * listener, then starts Glide loads that replace each bundled banner with a remote image.
     */
    private void initCategoryViews() {
        vpCategory = rootView.findViewById(R.id.vp_category);
        catContainer = rootView.findViewById(R.id.category_container);
        mIndicator = rootView.findViewById(R.id.worm_dots_indicator);
        // With clipping off, pages can draw into the pager's padding, so the pages on either side
        // stay partly visible.
        vpCategory.setClipToPadding(false);

        moviesUi = (LinearLayout) rootView.findViewById(R.id.movies);
        ((TextView) moviesUi.findViewById(R.id.tv_title)).setText(getString(R.string.movies));
        ImageView moviesBannerImage = (ImageView) moviesUi.findViewById(R.id.iv_banner);
        // The bundled image shows at once; the Glide request below replaces it when the remote
        // file arrives.
        moviesBannerImage.setImageResource(R.drawable.movies_banner);

        herosUi = (LinearLayout) rootView.findViewById(R.id.heros);
        ((TextView) herosUi.findViewById(R.id.tv_title)).setText(getString(R.string.heros));
        ImageView herosBannerImage = (ImageView) herosUi.findViewById(R.id.iv_banner);
        herosBannerImage.setImageResource(R.drawable.heros_banner);
        heroninesUi = (LinearLayout) rootView.findViewById(R.id.heroines);
        ((TextView) heroninesUi.findViewById(R.id.tv_title)).setText(getString(R.string.heroines));
        ImageView heroinesBannerImage = (ImageView) heroninesUi.findViewById(R.id.iv_banner);
        heroinesBannerImage.setImageResource(R.drawable.heroine_banner);

        comedianUi = (LinearLayout) rootView.findViewById(R.id.comedians);
        ((TextView) comedianUi.findViewById(R.id.tv_title)).setText(getString(R.string.comedians));
        ImageView comedianBannerImage = (ImageView) comedianUi.findViewById(R.id.iv_banner);
        comedianBannerImage.setImageResource(R.drawable.comedian_banner);

        villanUi = (LinearLayout) rootView.findViewById(R.id.villans);
        ((TextView) villanUi.findViewById(R.id.tv_title)).setText(getString(R.string.villans));
        ImageView villanBannerImage = (ImageView) villanUi.findViewById(R.id.iv_banner);
        villanBannerImage.setImageResource(R.drawable.villan_banner);

        // All five sections share onClick, which tells them apart by view id.
        moviesUi.setOnClickListener(this);
        herosUi.setOnClickListener(this);
        heroninesUi.setOnClickListener(this);
        comedianUi.setOnClickListener(this);
        villanUi.setOnClickListener(this);

        // The file name is the lowercased localized title, so the remote name follows the current
        // translation; a "Heros" string gives heros.png. A random colour shows while loading, and
        // a failed load falls back to the same bundled drawable. SOURCE caches the original
        // downloaded data rather than the resized result.
        mGlideRequestManager.load(buildBannerUrl(getString(R.string.heros).toLowerCase()))
                .placeholder(new ColorDrawable(DialogUtils.randomColor()))
                .error(R.drawable.heros_banner)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(herosBannerImage);

        mGlideRequestManager.load(buildBannerUrl(getString(R.string.heroines).toLowerCase()))
                .placeholder(new ColorDrawable(DialogUtils.randomColor()))
                .error(R.drawable.heroine_banner)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(heroinesBannerImage);

        mGlideRequestManager.load(buildBannerUrl(getString(R.string.movies).toLowerCase()))
                .placeholder(new ColorDrawable(DialogUtils.randomColor()))
                .error(R.drawable.movies_banner)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(moviesBannerImage);

        mGlideRequestManager.load(buildBannerUrl(getString(R.string.comedians).toLowerCase()))
                .placeholder(new ColorDrawable(DialogUtils.randomColor()))
                .error(R.drawable.comedian_banner)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(comedianBannerImage);

        mGlideRequestManager.load(buildBannerUrl(getString(R.string.villans).toLowerCase()))
                .placeholder(new ColorDrawable(DialogUtils.randomColor()))
                .error(R.drawable.villan_banner)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(villanBannerImage);

    }

    /**
     * Both values go into the arguments bundle so that they survive the fragment being recreated;
     * param2 becomes mediaType.
     */
    public static AudioAndGifMainPageFragment newInstance(String param1, String param2) {
        AudioAndGifMainPageFragment fragment = new AudioAndGifMainPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The base URL is joined straight to the folder name, so s3BaseUrl must end with a
     * separator. For folder "Abc", audio and name "heros" this gives s3BaseUrl +
     * "abc/audio_home_img/heros.png". It needs DatabaseService.getCurrentUser() to return a user
     * with a language, and mediaType to be non-null.
     */
    public String buildBannerUrl(String name) {
        UserTableModel user = DatabaseService.getCurrentUser();
        String mediaFolder =  mediaType.equalsIgnoreCase("audio") ? "/audio_home_img" : "/gif_home_img";
        StringBuilder builder = new StringBuilder();
        builder.append(AppConstants.s3BaseUrl).append(user.getLanguage().toLowerCase()).append(mediaFolder).append(File.separator)
                .append(name).append(".png");
        return builder.toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request manager must exist before initCategoryViews, which uses it for all five
        // banner loads. rootView must already be set by onCreateView.
        mGlideRequestManager = Glide.with(getActivity());
        initCategoryViews();
        // Passing true draws the pages in reverse order, which lets the transformer stack them for
        // its depth effect.
        vpCategory.setPageTransformer(true, new DepthPageTransformer(getActivity()));


        // Any exception from the repository, the adapter or the pager setup is only printed. The
        // pager and its indicator are then left unset while the banners still work.
        try {
            catList = AudioRepository.getCategoriesByType(mediaType);
            CategorySliderAdapter adapter = new CategorySliderAdapter(getActivity(), catList, new CategorySliderAdapter.OnCategoryClickListener() {
                @Override
                public void onCategoryClick(int position) {
                    // Taps that arrive after the fragment has detached are ignored, because the
                    // transaction and the analytics call both need a host.
                    if (getActivity() != null) {
                        AudioListFragment fragment = AudioListFragment.newInstance(catList.get(position).getCategoryId(), mediaType);
                        // Adding to the back stack lets a back press pop the detail view and show
                        // this page's contents again.
                        getChildFragmentManager().beginTransaction()
                                .replace(R.id.category_container, fragment)
                                .addToBackStack(null)
                                .commit();
                        // analytics
                        String mediaTypeStr = mediaType.equalsIgnoreCase("audio") ? "Audio" : "GIF";
                        // A title of "Drama" gives "Drama -  Tapped" (two spaces) and the action
                        // "Audio - Category - Drama -  Tapped" for audio.
                        String categoryName = catList.get(position).getTitle() + " - " + " Tapped";
                        AnalyticsTracker.getInstance(getContext())
                                .logContentSelected(mediaTypeStr, mediaTypeStr + " - Category - " + categoryName, "");
                    }

                }
            });
            vpCategory.setAdapter(adapter);
            // Starts on the middle page without animation: 7 categories open at index 3. An empty
            // list gives index 0, and a null list throws into the catch above.
            vpCategory.setCurrentItem(catList.size() / 2, false);
            // Attached after the adapter is set so the indicator can read the page count from it.
            mIndicator.setViewPager(vpCategory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mediaType stays null and the later buildBannerUrl call in
        // onActivityCreated fails on it.
        if (getArguments() != null) {
            firstArg = getArguments().getString(ARG_PARAM1);
            mediaType = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onClick(View v) {
        String mediaTypeStr;
        String eventAction;
        // Every case does the same work: it opens ArtistMainFragment with the media type and a
        // section-specific AppConstants key, then logs "<Audio|GIF> - <Section> -  Tapped".
        switch (v.getId()) {
            case R.id.movies: {
                // Guards against taps that arrive after detachment, as in the category listener.
                if (getActivity() != null) {
                    ArtistMainFragment fragment = ArtistMainFragment.newInstance(mediaType, AppConstants.filmNameKey);
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.category_container, fragment)
                            .addToBackStack(null)
                            .commit();
                    // For a non-audio type this logs "GIF - Movies -  Tapped" under category
                    // "GIF".
                    mediaTypeStr = mediaType.equalsIgnoreCase("audio") ? "Audio" : "GIF";
                    eventAction = mediaTypeStr + " - Movies -  Tapped";
                    AnalyticsTracker.getInstance(getContext())
                            .logContentSelected(mediaTypeStr, eventAction, "");
                }
                break;
            }
            case R.id.heroines: {
                if (getActivity() != null) {
                    ArtistMainFragment fragment = ArtistMainFragment.newInstance(mediaType, AppConstants.heroineNameKey);
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.category_container, fragment)
                            .addToBackStack(null)
                            .commit();
                    mediaTypeStr = mediaType.equalsIgnoreCase("audio") ? "Audio" : "GIF";
                    eventAction = mediaTypeStr + " - Heroines -  Tapped";
                    AnalyticsTracker.getInstance(getContext())
                            .logContentSelected(mediaTypeStr, eventAction, "");
                }
                break;
            }
            case R.id.heros: {
                if (getActivity() != null) {
                    ArtistMainFragment fragment = ArtistMainFragment.newInstance(mediaType, AppConstants.heroNameKey);
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.category_container, fragment)
                            .addToBackStack(null)
                            .commit();
                    mediaTypeStr = mediaType.equalsIgnoreCase("audio") ? "Audio" : "GIF";
                    eventAction = mediaTypeStr + " - Heros -  Tapped";
                    AnalyticsTracker.getInstance(getContext())
                            .logContentSelected(mediaTypeStr, eventAction, "");
                }
                break;
            }
            case R.id.comedians: {
                if (getActivity() != null) {
                    ArtistMainFragment fragment = ArtistMainFragment.newInstance(mediaType, AppConstants.comedianNameKey);
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.category_container, fragment)
                            .addToBackStack(null)
                            .commit();
                    mediaTypeStr = mediaType.equalsIgnoreCase("audio") ? "Audio" : "GIF";
                    eventAction = mediaTypeStr + " - Comedians -  Tapped";
                    AnalyticsTracker.getInstance(getContext())
                            .logContentSelected(mediaTypeStr, eventAction, "");
                }
                break;
            }
            case R.id.villans: {
                if (getActivity() != null) {
                    ArtistMainFragment fragment = ArtistMainFragment.newInstance(mediaType, AppConstants.villanNameKey);
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.category_container, fragment)
                            .addToBackStack(null)
                            .commit();
                    mediaTypeStr = mediaType.equalsIgnoreCase("audio") ? "Audio" : "GIF";
                    eventAction = mediaTypeStr + " - Villans -  Tapped";
                    AnalyticsTracker.getInstance(getContext())
                            .logContentSelected(mediaTypeStr, eventAction, "");
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Passing false leaves attaching to the fragment manager. The view is kept in rootView
        // because onActivityCreated looks up its children there.
        rootView = inflater.inflate(
                R.layout.fragment_audio_and_main_page, container, false);
        return rootView;
    }

    @Override
    public boolean handleBackPress() {
        // Delegates to FragmentBackHandler; the returned flag tells the caller whether the press
        // was consumed, presumably by popping a child fragment opened above.
        return new FragmentBackHandler(this).handleBackPress()
                ;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Can be called before the fragment is attached or before onCreate has read the arguments,
        // so it requires isAdded and a non-empty mediaType. It then logs a "<Audio|GIF> - Home"
        // view event only when the page becomes visible.
        if (isVisibleToUser && isAdded()
                && mediaType != null && mediaType.length() > 0) {
            String mediaTypeStr = mediaType.equalsIgnoreCase("audio") ? "Audio" : "GIF";
            AnalyticsTracker.getInstance(getContext())
                    .logContentSelected(mediaTypeStr, mediaTypeStr + " - Home", "");
        }
    }
}
