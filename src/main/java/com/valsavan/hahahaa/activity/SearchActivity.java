/*
 * Runs a search screen for audio clips and GIFs. Typing in the toolbar SearchView either starts a
 * delayed search or, for the movie and artist categories, a delayed autocomplete request whose
 * suggestions fill the same XRecyclerView. search() asks ApiRequester for page 1 through
 * searchCallback, which replaces the list adapter. Scrolling to the end asks for the next page of
 * lastQuery through loadMoreCallback, which appends to it. The shared state is query, lastQuery,
 * page, endOfList, category, mediaType and the category value kept as skipButton's tag, which each
 * search request sends. The audio/GIF segmented control changes mediaType and searches again, and
 * ad placeholder items are spliced into every result page.
 */
package com.valsavan.hahahaa.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.google.android.gms.ads.AdView;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.action.MediaUtils;
import com.valsavan.hahahaa.adapter.AudioListAdapter2;
import com.valsavan.hahahaa.adapter.SuggestionAdapter;
import com.valsavan.hahahaa.api.ApiRequester;
import com.valsavan.hahahaa.api.AnalyticsTracker;
import com.valsavan.hahahaa.api.AudioPlayer;
import com.valsavan.hahahaa.api.BannerAdLoader;
import com.valsavan.hahahaa.customui.CustomAdView;
import com.valsavan.hahahaa.customui.SearchLineProgressBar;
import com.valsavan.hahahaa.gif.GifAdapter;
import com.valsavan.hahahaa.gif.download.GifDownloader;
import com.valsavan.hahahaa.listener.AudioActionListener;
import com.valsavan.hahahaa.listener.AudioDetailsListener;
import com.valsavan.hahahaa.listener.AudioWaveListener;
import com.valsavan.hahahaa.listener.SelectionListener;
import com.valsavan.hahahaa.model.AudioDetailsModel;
import com.valsavan.hahahaa.model.AutoCompleteMainModel;
import com.valsavan.hahahaa.model.SearchMainModel;
import com.valsavan.hahahaa.model.dbmodel.AudioTableModel;
import com.valsavan.hahahaa.model.dbmodel.UserTableModel;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.service.PlaybackHelper;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.PrefsUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import rm.com.audiowave.AudioWaveView;

/**
 * Receives the segmented audio/GIF control's changes through onCheckedChanged. All requests,
 * callbacks and views are set up in onCreate, and the listener fields below rely on them.
 */
public class SearchActivity extends AppBaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Sends both search and favourite requests; each reply comes back through one of the listener
     * fields set in onCreate.
     */
    private ApiRequester audioRequester;
    private ImageView backButton;
    private ImageView settingsButton;
    private TextView toolbarTitle;
    private RequestManager imageLoader;
    /**
     * playerManager and mediaPlayer come from the AudioPlayer singleton and are handed to each new
     * audio adapter and to PlaybackHelper when a clip is ready.
     */
    private AudioPlayer playerManager;
    private MediaPlayer mediaPlayer;
    /**
     * Holds the page most recently received, with ad placeholders spliced in by insertAds; it is
     * replaced on every result, not accumulated.
     */
    private List<AudioDetailsModel> audioList;
    private AudioListAdapter2 audioAdapter;
    private GifAdapter gifAdapter;
    private RelativeLayout progressParent;
    private SharedPreferences prefs;
    private AudioDetailsListener audioUpdateListener;
    private AudioActionListener favoriteListener;
    private AudioWaveListener waveListener;
    /**
     * Shared by text-change searches and scheduleSuggestions. Each schedule first clears every
     * pending runnable, so only the latest keystroke's work runs.
     */
    private Handler handler;
    /**
     * Query of the last request sent by search(). Load-more pages use it, so they continue the
     * submitted search even after the box text changes.
     */
    private String lastQuery = "";
    private UploadActivity.SuggestionCallback autoCompleteListener;
    boolean titleHidden = false;
    /**
     * Read once in onCreate and used for splicing ads into results. search() reads the preference
     * again for the banner.
     */
    private boolean adsEnabled = false;
    private CustomAdView adView;
    /**
     * Set from the server's eof flag. A load-more reply with no body also sets it true, which
     * stops further page requests.
     */
    private boolean endOfList = false;
    /**
     * True only while a chosen suggestion is written into the SearchView, so the text change this
     * causes does not schedule a new suggestion request.
     */
    private boolean suppressSuggestions = false;
    /**
     * Single-entry lists shown as the suggestion list. One says nothing was found and the other
     * asks for more input; suggestionClickListener ignores clicks on both.
     */
    private List<String> noSuggestions = new ArrayList<>();
    private List<String> moreSuggestions = new ArrayList<>();
    private SearchLineProgressBar progressBar;
    /**
     * Either "audio" or "gif". It picks the adapter, the layout, the ad spacing and the media type
     * sent with each request.
     */
    private String mediaType = "audio";
    private SegmentedGroup segmentedGroup;
    /**
     * Current SearchView text, updated on every change; search() sends it and does nothing but
     * show a prompt when it is empty.
     */
    public String query = "";
    /**
     * Pages start at 1. search() resets to 1, and load-more adds 1 before each request and takes
     * it back when the request fails.
     */
    private int page = 1;
    private UserTableModel userSession;
    private TextView skipButton;
    /**
     * searchCallback handles page 1 and rebuilds the adapter, while loadMoreCallback handles later
     * pages and appends to the existing adapter.
     */
    private SearchResultListener searchCallback;
    private SearchResultListener loadMoreCallback;
    /**
     * Display label of the chosen search scope. It is compared against string resources to decide
     * between searching and suggesting, while the matching request value is kept in skipButton's
     * tag.
     */
    private String category;
    CharSequence categoryOptions[];
    android.support.v7.app.AlertDialog.Builder categoryDialog;
    private XRecyclerView recyclerView;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        audioRequester = new ApiRequester(this);
        prefs = PrefsUtils.getPreferences(this.getApplicationContext());

        // initialize UI
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        backButton = (ImageView) findViewById(R.id.iv_toolbar_back);
        settingsButton = (ImageView) findViewById(R.id.iv_toolbar_settings);
        adView = (CustomAdView) findViewById(R.id.ad_view);
        progressBar = (SearchLineProgressBar) findViewById(R.id.search_progress);
        progressParent = (RelativeLayout) findViewById(R.id.progress_parent);

        // Set default labels
        toolbarTitle.setText(getString(R.string.app_splashscreen_name));
        // The second setText replaces the first, so the title shows the search label.
        toolbarTitle.setText(getString(R.string.search));

        // Attach listeners
        backButton.setOnClickListener(backClickListener);
        settingsButton.setOnClickListener(settingsClickListener);

        handler = new Handler();
        adsEnabled = PrefsUtils.isAdsEnabled(prefs);
        userSession = DatabaseService.getCurrentUser();

        // add suggestion messages
        noSuggestions.add(getString(R.string.no_suggestions));
        moreSuggestions.add(getString(R.string.more_for_suggestions));

        // mediaType must be settled before setupSearchView, which picks the default category label
        // from it.
        if (PrefsUtils.getSelectedMediaType(prefs).equalsIgnoreCase(AppConstants.currentGifKey)) {
            mediaType = "gif";
        }
        // Besides building the search box, this ends by opening the category dialog through
        // skipButton.
        setupSearchView();

        segmentedGroup = (SegmentedGroup) findViewById(R.id.audio_gif_segmented);
        // The listener is attached before a radio button is checked, so checking the stored media
        // type below goes through onCheckedChanged and queues a search 200 ms later. By then
        // onCreate has finished and the list and callbacks exist.
        segmentedGroup.setOnCheckedChangeListener(this);

        if (PrefsUtils.getSelectedMediaType(prefs).equalsIgnoreCase(AppConstants.currentAudioKey)) {
            ((RadioButton) findViewById(R.id.rb_audio)).setChecked(true);
        } else if (PrefsUtils.getSelectedMediaType(prefs).equalsIgnoreCase(AppConstants.currentGifKey)) {
            ((RadioButton) findViewById(R.id.rb_gif)).setChecked(true);
        }

        imageLoader = Glide.with(SearchActivity.this);
        if (!hasStoragePermission()) {
            requestStoragePermissions();
        }
        recyclerView = (XRecyclerView) findViewById(R.id.rv_audio_list);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(llm);
        // Loading more stays on, but pull-to-refresh is turned off, so onRefresh is never expected
        // to be called.
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setPullRefreshEnabled(false);

        playerManager = AudioPlayer.getInstance();
        mediaPlayer = playerManager.getMediaPlayer();

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the end-of-list check. Only search() sets it back to
                // 1 for a new query, and a failed load-more takes it back one.
                page++;
                // Both branches send the same request with lastQuery, the new page and
                // skipButton's category tag. Only the audio branch also hides progressParent
                // before sending.
                if (mediaType.equals("audio")) {
                    if (endOfList) {
                        recyclerView.loadMoreComplete();
                    } else {
                        progressParent.setVisibility(View.GONE);
                        try {
                            audioRequester.searchAudios(
                                    PrefsUtils.getAuthToken(PrefsUtils.getPreferences(SearchActivity.this)),
                                    AppConstants.searchPath, lastQuery, page,
                                    userSession.getUserId(), mediaType, loadMoreCallback, (String) skipButton.getTag());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (endOfList) {
                        recyclerView.loadMoreComplete();
                    } else {
                        try {
                            audioRequester.searchAudios(PrefsUtils.getAuthToken(PrefsUtils.getPreferences(SearchActivity.this)),
                                    AppConstants.searchPath, lastQuery, page,
                                    userSession.getUserId(), mediaType, loadMoreCallback, (String) skipButton.getTag());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onRefresh() {

            }
        });

        audioUpdateListener = new AudioDetailsListener() {
            @Override
            public void onFavouriteFailed(int audioId, String message) {
                dismissProgress();
                showCustomAlert(getString(R.string.unable_to_update));
            }

            @Override
            public void onFavouriteUpdated(AudioDetailsModel model, boolean isFav, String message) {
                // Only the server's insert or update success message counts as success. Then the
                // clip details and its favourite flag are stored locally, and any storage error or
                // other message shows the same failure alert.
                dismissProgress();
                if (message.equalsIgnoreCase(AppConstants.insertSuccessMessage) || message.equalsIgnoreCase(AppConstants.updateSuccessMessage)) {
                    try {
                        DatabaseService.saveAudioDetails(model);
                        DatabaseService.saveAudio(DatabaseService.getAudio(model.getAudio_id()), isFav);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showCustomAlert(getString(R.string.unable_to_update));
                    }
                } else {
                    showCustomAlert(getString(R.string.unable_to_update));
                }
            }

            @Override
            public void onFavouriteChanged(int audioId, String message) {

            }

            @Override
            public void onFavouriteUpdatedById(int audioId, boolean isFavorite, String message) {

            }
        };

        favoriteListener = new AudioActionListener() {
            @Override
            public void onFavouriteToggled(AudioTableModel model, boolean isFavorite) {

            }

            @Override
            public void onFavouriteChanged(AudioDetailsModel model, boolean isFavorite) {
                try {
                    // The user id is read from DatabaseService at the time of the tap, not from
                    // userSession. The reply arrives at audioUpdateListener.
                    audioRequester.updateFavourite(PrefsUtils.getAuthToken(prefs), AppConstants.addRemoveFavoritePath,
                            DatabaseService.getCurrentUser().getUserId(), model.getAudio_id(), model, isFavorite, audioUpdateListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgress();
                    showCustomAlert(getString(R.string.unable_to_update));
                }
            }
        };

        searchCallback = new SearchResultListener() {
            @Override
            public void onResults(SearchMainModel response) {
                progressBar.hideProgress();
                // A missing body or data list only shows the error toast; the current adapter and
                // list are left as they were.
                if (response == null || response.getData() == null) {
                    Toast.makeText(SearchActivity.this, getString(R.string.search_error), Toast.LENGTH_SHORT).show();
                } else {
                    // If the server message contains the "all" label, the search was widened to
                    // every category. The category, request tag and button label are switched to
                    // match, so the following load-more pages use the same scope.
                    if (response.getMessage().contains(getString(R.string.all))) {
                        category = getString(R.string.all);
                        skipButton.setTag(getString(R.string.all_value));
                        skipButton.setText(getString(R.string.search_by) + category);
                        Toast.makeText(SearchActivity.this, getString(R.string.search_all_category), Toast.LENGTH_SHORT).show();
                    }

                    endOfList = response.isEof();
                    audioList = null;
                    audioList = response.getData();
                    // Ads are spliced in before the adapter is built, so they take their first
                    // slots at index 16 for audio or 12 for GIFs.
                    insertAds(audioList, false);
                    if (audioAdapter != null) {
                        // Any clip still playing in the old adapter is stopped before that adapter
                        // is replaced.
                        audioAdapter.stopCurrentAudio();
                    }
                    if (mediaType.equals("audio")) {
                        audioAdapter = new AudioListAdapter2(SearchActivity.this, audioList, audioRequester,
                                waveListener, playerManager, mediaPlayer, null, favoriteListener, recyclerView);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                        recyclerView.setAdapter(audioAdapter);
                    } else {
                        gifAdapter = new GifAdapter(SearchActivity.this, imageLoader, null, audioList, gifClickListener);
                        // GIF results use a two-column staggered grid, while audio uses a
                        // single-column list; the layout manager is reset on every result because
                        // suggestions also use this view.
                        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                        gifAdapter.setupLoadMore(recyclerView, SearchActivity.this);
                        recyclerView.setAdapter(gifAdapter);
                    }
                    searchView.clearFocus();

                    // An empty result still installs an empty adapter before the toast, so old
                    // results are cleared.
                    if (response.getData().size() == 0) {
                        Toast.makeText(SearchActivity.this, getString(R.string.search_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(String error) {
                progressBar.hideProgress();
                Toast.makeText(SearchActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        };

        loadMoreCallback = new SearchResultListener() {
            @Override
            public void onResults(SearchMainModel response) {
                // loadMoreComplete is called first in both outcomes so the XRecyclerView footer
                // stops loading.
                recyclerView.loadMoreComplete();
                progressBar.hideProgress();
                endOfList = response == null ? true : response.isEof();
                if (mediaType.equals("audio")) {
                    if (response != null && response.getData() != null && response.getData().size() > 0) {
                        audioList = null;
                        audioList = response.getData();
                        insertAds(response.getData(), true);
                        // Appends the new page to the audio adapter. adsEnabled and 9 are passed
                        // through unchanged.
                        audioAdapter.addAudios(audioList, adsEnabled, 9);
                        searchView.clearFocus();
                    }

                } else {
                    if (response != null && response.getData() != null && response.getData().size() > 0) {
                        progressParent.setVisibility(View.GONE);
                        audioList = null;
                        audioList = response.getData();
                        insertAds(response.getData(), true);
                        if (gifAdapter != null)
                            gifAdapter.addItems(audioList, adsEnabled, 9);
                    }
                }
            }

            @Override
            public void onError(String error) {
                recyclerView.loadMoreComplete();
                // The failed page is asked for again on the next scroll to the end.
                page--;
                if (!mediaType.equals("audio")) {
                    progressParent.setVisibility(View.GONE);
                }
            }
        };

        waveListener = new AudioWaveListener() {
            @Override
            public void onAudioFailed(String error) {
                // Each failure stops the current clip and closes the progress dialog at the end.
                // The no-internet case shows a snackbar and the time error shows an alert;
                // anything else shows a toast with the error text.
                if (error.equalsIgnoreCase(getString(R.string.no_internet))) {
                    showNoInternetSnackbar(recyclerView);
                } else if (error.equals(getString(R.string.time_error))) {
                    showCustomAlert(getString(R.string.time_error_alert_msg));
                    audioAdapter.stopCurrentAudio();
                    DialogUtils.dismissProgressDialog();
                } else {
                    Toast.makeText(SearchActivity.this, error, Toast.LENGTH_SHORT).show();
                }
                audioAdapter.stopCurrentAudio();
                DialogUtils.dismissProgressDialog();
            }

            @Override
            public void onAudioReady(String url, final AudioWaveView progress) {
                DialogUtils.dismissProgressDialog();
                try {
                    // PlaybackHelper plays the downloaded clip on the shared player and reports
                    // progress to the adapter's callback. If it throws, the clip is stopped.
                    PlaybackHelper.playFileIfPermitted(playerManager, mediaPlayer, SearchActivity.this, url, progress, audioAdapter.getPlaybackCallback());
                } catch (Exception e) {
                    e.printStackTrace();
                    audioAdapter.stopCurrentAudio();
                }
            }
        };

        autoCompleteListener = new UploadActivity.SuggestionCallback() {
            @Override
            public void onSuggestionsFailed(String errorString) {
                progressBar.hideProgress();
            }

            @Override
            public void onSuggestions(AutoCompleteMainModel body, AutoCompleteTextView textView) {
                progressBar.hideProgress();
                // Suggestions replace whatever the list showed. If no data comes back, the single
                // "no suggestions" entry is shown instead.
                if (body != null && body.getData() != null && body.getData().size() > 0) {
                    SuggestionAdapter adapter = new SuggestionAdapter(SearchActivity.this, body.getData(), suggestionClickListener);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    recyclerView.setAdapter(adapter);
                } else {
                    SuggestionAdapter adapter = new SuggestionAdapter(SearchActivity.this, noSuggestions, suggestionClickListener);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    recyclerView.setAdapter(adapter);
                }
            }
        };

    }

    /**
     * Runs a search for a tapped suggestion, but ignores the two placeholder entries.
     */
    SelectionListener suggestionClickListener = new SelectionListener() {
        @Override
        public void onItemSelected(int position, String suggestion) {
            if (!suggestion.equals(getString(R.string.no_suggestions)) && !suggestion.equals(getString(R.string.more_for_suggestions))) {
                searchView.onActionViewExpanded();
                suppressSuggestions = true;
                // setQuery fires onQueryTextChange, which copies the suggestion into query before
                // search() sends it. The surrounding flag stops that change from scheduling
                // another suggestion request.
                searchView.setQuery(suggestion, false);
                search();
                suppressSuggestions = false;
            }
        }
    };

    /**
     * Downloads a tapped GIF if storage permission is held; otherwise it asks for permission and
     * shows an alert when the request call returns true.
     */
    private GifAdapter.GifClickListener gifClickListener = new GifAdapter.GifClickListener() {
        @Override
        public void onGifClick(int position) {
            if (!hasStoragePermission()) {
                if (requestStoragePermissions()) {
                    showCustomAlert(getString(R.string.enable_storage));
                }
            } else {
                // Takes the item at position - 1 of the adapter's list, so the click position runs
                // one ahead of the item index.
                GifDownloader.INSTANCE.download(SearchActivity.this, (AudioDetailsModel) gifAdapter.getItems().get(position - 1));
            }
        }
    };

    /**
     * Receives one search reply: onResults gets the parsed body, which may be null, and onError
     * gets a message.
     */
    public interface SearchResultListener {
        void onResults(SearchMainModel response);

        void onError(String error);
    }

    /**
     * Starts a new search for query from page 1. An empty query only shows the "more for
     * suggestions" prompt. Either way it then shows and loads the banner ad, or hides it when ads
     * are off or there is no network.
     */
    private void search() {
        if (!query.equals("")) {
            page = 1;
            progressBar.showProgress();
            try {
                // lastQuery is set here so later load-more pages ask for this same text.
                lastQuery = query;
                audioRequester.searchAudios(
                        PrefsUtils.getAuthToken(PrefsUtils.getPreferences(SearchActivity.this)),
                        AppConstants.searchPath, query, page,
                        userSession.getUserId(), mediaType, searchCallback, (String) skipButton.getTag());
                String action;
                if (mediaType.equalsIgnoreCase("audio")) {
                    action = "Audio";
                } else {
                    action = "GIF";
                }
                // For example, a GIF search for "cat" logs the action "GIF" with the label "GIF -
                // Search - " followed by the category label, " - " and "cat".
                String label = category + " - " + query;
                AnalyticsTracker.getInstance(this).logContentSelected(action, action + " - Search - " + label, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SuggestionAdapter adapter = new SuggestionAdapter(SearchActivity.this, moreSuggestions, suggestionClickListener);
            recyclerView.setAdapter(adapter);
        }
        if (PrefsUtils.isAdsEnabled(prefs) && DialogUtils.isNetworkAvailable(this)) {
            adView.setVisibility(View.VISIBLE);
            BannerAdLoader.getInstance(this).loadBanner((AdView) adView.findViewById(R.id.audioListingBannerAdView));
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            finish();
        }
    };

    private final View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(SearchActivity.this, SettingsActivity.class));
        }
    };

    /**
     * Sets up the search box, the category button and their listeners. The default category is the
     * dialog label for audio or the expressions label for GIFs, with the dialog request value as
     * the tag in both cases.
     */
    private void setupSearchView() {
        category = getString(R.string.dialog);
        if (mediaType.equalsIgnoreCase("gif")) {
            category = getString(R.string.expressions);
        }
        searchView = (SearchView) findViewById(R.id.searchView_toolbar);
        searchView.setVisibility(View.VISIBLE);
        searchView.setQueryHint(getString(R.string.search) + " " + category);

        skipButton = (TextView) findViewById(R.id.tv_toolbar_skip);
        skipButton.setVisibility(View.VISIBLE);
        skipButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        skipButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // The tag carries the category value that search requests send, while the text only shows
        // the label.
        skipButton.setTag(getString(R.string.dialog_value));
        skipButton.setOnClickListener(categoryClickListener);
        skipButton.setText(getString(R.string.search_by) + category);

        searchView.addOnLayoutChangeListener(layoutChangeListener);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                showTitle();
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (!query.isEmpty()) {
                    SearchActivity.this.query = query;
                    search();
                    searchView.clearFocus();
                } else {
                    showCustomAlert(getString(R.string.enter_search_input));
                }
                // Returning false lets the SearchView run its own submit handling after the search
                // has been sent.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                query = newText;
                // More than two characters shows the progress bar and fewer than two hides it.
                // Exactly two leaves it as it was.
                if (newText.length() > 2 && progressBar != null) {
                    progressBar.showProgress();
                } else if (newText.length() < 2 && progressBar != null) {
                    progressBar.hideProgress();
                }
                // Categories that search directly wait longDelayMillis after the last change of at
                // least two characters before searching. Movie and artist instead ask for
                // suggestions, unless a suggestion is being written in.
                if (category.equals(getString(R.string.all)) || category.equals(getString(R.string.dialog))
                        || category.equals(getString(R.string.expressions))) {
                    if (newText.length() >= 2) {
                        // Clears any pending search or suggestion so only the latest text is acted
                        // on; shorter text leaves a pending one in place.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                search();
                            }
                        }, AppConstants.longDelayMillis);
                    }
                } else if (category.equals(getString(R.string.movie)) && !suppressSuggestions) {
                    scheduleSuggestions(getString(R.string.movie_value), newText);
                } else if (category.equals(getString(R.string.artist)) && !suppressSuggestions) {
                    scheduleSuggestions(getString(R.string.artist_value), newText);
                }
                return true;
            }
        });
        searchView.onActionViewExpanded();
        DialogUtils.hideKeyboard(searchView);
        // Opens the category dialog as soon as the screen starts.
        skipButton.performClick();
    }

    /**
     * Waits AUTOCOMPLETE_DELAY after the latest call before fetching suggestions for value and
     * text. Empty text shows the "more for suggestions" prompt instead of a request.
     */
    private void scheduleSuggestions(final String value, final String text) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (text.length() > 0) {
                    progressBar.showProgress();
                    fetchSuggestions(value, text);
                } else {
                    SuggestionAdapter adapter = new SuggestionAdapter(SearchActivity.this, moreSuggestions, suggestionClickListener);
                    recyclerView.setAdapter(adapter);
                }
            }
        }, AppConstants.AUTOCOMPLETE_DELAY);
    }

    private void fetchSuggestions(String value, String text) {
        // Offline, no request is sent and the progress shown for it is hidden.
        if (DialogUtils.isNetworkAvailable(this)) {
            try {
                // The user's language is sent lower-cased. The reply arrives at
                // autoCompleteListener, which fills the list.
                MediaUtils.fetchAutoComplete(SearchActivity.this, value, text, mediaType,
                        userSession.getLanguage().toLowerCase(), autoCompleteListener, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            progressBar.hideProgress();
        }
    }

    // Inserts ad placeholder items into the result list at fixed intervals
    private void insertAds(List<AudioDetailsModel> arrayList, boolean isLoadMore) {
        searchView.clearFocus();
        int position = isLoadMore ? (mediaType.equals("audio") ? 11 : 2) : (mediaType.equals("audio") ? 16 : 12);
        if (DialogUtils.isNetworkAvailable(this) && adsEnabled) {
            // The loop bound is read after each insert, so the list's growth counts. Callers pass
            // the same list as audioList. For example, 40 audio results get ads at 16 and 32: the
            // first insert makes 41 items, the second makes 42, and 48 ends the loop.
            for (int i = position; i < arrayList.size(); ) {
                AudioDetailsModel audioDetailsModel = new AudioDetailsModel();
                audioDetailsModel.setAd(true);
                audioList.add(i, audioDetailsModel);
                i = mediaType.equals("audio") ? i + 16 : i + 12;
            }
        }
    }

    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogUtils.hideKeyboard(searchView);
            // show dialog
            showCategoryDialog();
        }
    };

    private void showTitle() {
        titleHidden = false;
        toolbarTitle.setVisibility(View.VISIBLE);
    }

    private void hideTitle() {
        titleHidden = true;
        toolbarTitle.setVisibility(View.GONE);
    }

    /**
     * Hides the toolbar title while the search box, iconified by default, is expanded; closing the
     * box shows it again.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            SearchView searchLayout = (SearchView) v;
            if (searchLayout.isIconfiedByDefault() && !searchLayout.isIconified()) {
                hideTitle();
            }
        }
    };

    /**
     * Only the media-specific default category is swapped to match the new mediaType (dialog for
     * audio, expressions for GIFs). All, movie and artist stay as they are, and the tag stays the
     * dialog value.
     */
    private void resetCategory() {
        if (category.equalsIgnoreCase(getString(R.string.dialog)) || category.equalsIgnoreCase(getString(R.string.expressions))) {
            category = getString(R.string.dialog);
            if (mediaType.equalsIgnoreCase("gif")) {
                category = getString(R.string.expressions);
            }
            searchView.setQueryHint(getString(R.string.search) + " " + category);
            skipButton.setText(getString(R.string.search_by) + category);
        }
    }

    public void clearSearchFocus() {
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    /**
     * Offers four scopes: all, dialog or expressions (chosen by mediaType), movie and artist.
     * Choosing the current category changes nothing but the label and keyboard.
     */
    public void showCategoryDialog() {
        String dialogString = getString(R.string.dialog);
        if (mediaType.equalsIgnoreCase("gif")) {
            dialogString = getString(R.string.expressions);
        }
        final String dialogText = dialogString;
        categoryOptions = new CharSequence[]{getString(R.string.all), dialogText,
                getString(R.string.movie), getString(R.string.artist)};
        categoryDialog = new android.support.v7.app.AlertDialog.Builder(SearchActivity.this);
        categoryDialog.setCancelable(true);
        categoryDialog.setTitle(getString(R.string.search_by));
        categoryDialog.setItems(categoryOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // All and dialog take effect with an immediate search; movie and artist instead
                // schedule suggestions for the current text.
                if (which == 0 && !category.equals(getString(R.string.all))) {
                    category = getString(R.string.all);
                    skipButton.setTag(getString(R.string.all_value));
                    if (searchView != null) {
                        searchView.setQueryHint(getString(R.string.search) + " " + getString(R.string.all));
                    }
                    search();
                } else if (which == 1 && !category.equals(dialogText)) {
                    category = dialogText;
                    skipButton.setTag(getString(R.string.dialog_value));
                    if (searchView != null) {
                        searchView.setQueryHint(getString(R.string.search) + " " + dialogText);
                    }
                    search();
                } else if (which == 2 && !category.equals(getString(R.string.movie))) {
                    category = getString(R.string.movie);
                    skipButton.setTag(getString(R.string.movie_value));
                    if (searchView != null) {
                        searchView.setQueryHint(getString(R.string.search) + " " + getString(R.string.movie));
                    }
                    scheduleSuggestions(getString(R.string.movie_value), query);
                } else if (which == 3 && !category.equals(getString(R.string.artist))) {
                    category = getString(R.string.artist);
                    skipButton.setTag(getString(R.string.artist_value));
                    if (searchView != null) {
                        searchView.setQueryHint(getString(R.string.search) + " " + getString(R.string.artist));
                    }
                    scheduleSuggestions(getString(R.string.artist_value), query);
                }
                skipButton.setText(getString(R.string.search_by) + category);
                DialogUtils.toggleKeyboard(skipButton);
            }
        });
        categoryDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogUtils.toggleKeyboard(searchView);
            }
        });
        categoryDialog.show();
    }

    @Override
    protected void onPause() {
        try {
            // audioAdapter exists only after a first audio result, so the try keeps a pause before
            // that from failing.
            audioAdapter.stopCurrentAudio();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        try {
            audioAdapter.stopCurrentAudio();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Playback is stopped and the search box collapsed before the default back handling closes
        // the screen.
        searchView.onActionViewCollapsed();
        showTitle();
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.rb_audio:
                mediaType = "audio";
                resetCategory();
                // A new Handler is used, so clearing the shared handler on typing does not cancel
                // this search. The 200 ms wait lets the category reset take effect before
                // searching in the new media type.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        search();
                    }
                }, 200);
                break;

            case R.id.rb_gif:
                mediaType = "gif";
                resetCategory();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        search();
                    }
                }, 200);
                break;
        }
    }
}
