/*
 * Shows one category's items as a paged list, either audio rows with playback and favourites or a
 * two-column grid of gifs, depending on the type argument. On first show, LoadAudioListTask reads
 * what the local database already holds, inserts ad placeholders and sets the adapter. If that
 * list is empty, fetchIfEmpty asks the server for a page, and SaveAudiosTask stores the reply and
 * rebuilds the list. Later pages come from loadMore when the list scrolls to its end. The page
 * counter kept in statsPrefs and the endOfStream flag decide which page is requested and when
 * requests stop.
 */
package com.valsavan.hahahaa.activity.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.adapter.AudioListAdapter;
import com.valsavan.hahahaa.api.ApiRequester;
import com.valsavan.hahahaa.api.AudioPlayer;
import com.valsavan.hahahaa.api.AudioRepository;
import com.valsavan.hahahaa.activity.fragment.base.BaseLoadMoreListFragment;
import com.valsavan.hahahaa.gif.GifAdapter;
import com.valsavan.hahahaa.gif.download.GifDownloader;
import com.valsavan.hahahaa.listener.AudioActionListener;
import com.valsavan.hahahaa.listener.AudioDetailsListener;
import com.valsavan.hahahaa.listener.AudioWaveListener;
import com.valsavan.hahahaa.listener.BaseListener;
import com.valsavan.hahahaa.listener.CategoryListener;
import com.valsavan.hahahaa.listener.PositionListener;
import com.valsavan.hahahaa.listener.ReportListener;
import com.valsavan.hahahaa.model.AudioDetailsModel;
import com.valsavan.hahahaa.model.CategoryMainModel;
import com.valsavan.hahahaa.model.ReportAudioModel;
import com.valsavan.hahahaa.model.dbmodel.AudioTableModel;
import com.valsavan.hahahaa.model.dbmodel.CategoryTableModel;
import com.valsavan.hahahaa.model.dbmodel.UserTableModel;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.service.PlaybackHelper;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.BackPressListener;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.FragmentBackHandler;
import com.valsavan.hahahaa.utility.PrefsUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import rm.com.audiowave.AudioWaveView;

/**
 * Both content types share the fields and listeners below, but each build and refresh step
 * branches on type. Audio work touches audioList and audioAdapter, and gif work touches gifList
 * and gifAdapter.
 */
public class AudioListFragment extends BaseLoadMoreListFragment implements BackPressListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Filled only for the audio type in initMediaSource, and passed to AudioListAdapter and
     * PlaybackHelper so that every row plays through the same player.
     */
    AudioPlayer playerManager;
    MediaPlayer mediaPlayer;
    private int categoryId;
    private String type;
    /**
     * Set from the server's end-of-stream flag on each loaded page. Once it is true, loadMore only
     * closes the loading footer and sends no further request.
     */
    private boolean endOfStream = false;
    private List<AudioTableModel> audioList;
    private UserTableModel user;
    private AudioListAdapter audioAdapter;
    private SharedPreferences prefs;
    /**
     * Holds the per-category page counter read by each fetch and raised by one after each page
     * that carries data.
     */
    private SharedPreferences statsPrefs;
    /**
     * The latest in-flight server call, kept so that setUserVisibleHint can cancel it when the
     * page is hidden.
     */
    private retrofit2.Call pendingRequest;
    private ApiRequester apiService;

    private AudioWaveListener playListener;
    private BaseListener downloadListener;
    private AudioDetailsListener favoriteListener;
    private AudioActionListener likeListener;
    private CategoryListener loadListener;
    private ReportListener reportAudioListener;
    private PositionListener reportListener;

    private boolean adsEnabled = false;
    /**
     * Number of ad placeholders inserted by the last list build. Both build methods reset it to
     * zero first.
     */
    private int adCount;
    private GifAdapter gifAdapter;
    private List<AudioTableModel> gifList;
    /**
     * audioList plus ad placeholders, in display order. This is the list the adapter shows, so
     * adapter positions index this list and not audioList.
     */
    private List<AudioTableModel> audioListWithAds;
    private List<AudioTableModel> gifListWithAds;
    private RequestManager gifSource;
    /**
     * Column count of the staggered grid used for gifs.
     */
    private int spanCount = 2;
    /**
     * On a gif tap, the gif is downloaded under its category title. The click position is one more
     * than the index in gifListWithAds, so position 1 maps to the first entry.
     */
    private GifAdapter.GifClickListener gifClickListener = new GifAdapter.GifClickListener() {
        @Override
        public void onGifClick(int position) {
            // Without storage permission, the tap stops here only when requestStoragePermission
            // returns true, and an alert asks the user to enable storage. Otherwise the download
            // still goes ahead.
            if (!hasStoragePermission()) {
                if (requestStoragePermission()) {
                    showAlert(getString(R.string.enable_storage));
                    return;
                }

            }

            // Fallback folder name in case the category lookup below throws, for example when no
            // category matches categoryId.
            String category = getString(R.string.gif);

            try {
                CategoryTableModel model = DatabaseService
                        .getCategory(categoryId);
                category = model.getTitle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            GifDownloader.INSTANCE.download(
                    getChildFragmentManager(),
                    gifListWithAds.get(position - 1),
                    category);
        }
    };
    public AudioListFragment() {
    }

    /**
     * Sends the first page request only when the current type's list is missing or empty. The
     * reply goes to loadListener, which saves it and refreshes the list through SaveAudiosTask.
     */
    private void fetchIfEmpty() {
        if (type != null) {
            if(type.equals("audio")) {
                if(audioList != null && audioList.size() > 0){
                    return;
                }
            }
        }
        if(type.equals("gif")) {
            if(gifList != null && gifList.size() > 0){
                return;
            }
        }
        try {
            // The progress dialog opened here is closed by loadListener on success, on an empty
            // reply or on an error.
            showProgress("Loading....");
            CategoryTableModel categoryModel = DatabaseService
                    .getCategory(categoryId);
            String categoryColor = categoryModel.getColor();
            showLoading(categoryColor);

            // The stored load count for this category is sent as the page position, so a fresh
            // category starts from whatever count was saved earlier.
            pendingRequest = apiService.fetchCategoryAudios(PrefsUtils.getAuthToken(prefs),
                    AppConstants.categoryPath, categoryId,
                    PrefsUtils.getLoadCount(statsPrefs, categoryId),
                    user.getUserId(),type, loadListener);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Sets up the audio player for the audio type, or a Glide request manager for gifs. This must
     * run before LoadAudioListTask builds an adapter, because both adapters receive these objects.
     */
    private void initMediaSource(){
        if(type.equals("audio")) {
            playerManager = AudioPlayer.getInstance();
            mediaPlayer = playerManager
                    .getMediaPlayer();
        }
        else {
            gifSource = Glide.with(getActivity());
        }
    }

    /**
     * Called by the list's load-more callback. It requests the next page with the same arguments
     * as fetchIfEmpty, except that it shows no progress dialog.
     */
    private void loadMore() {
        if (endOfStream) {
            loadMoreList.loadMoreComplete();
        } else {
            try {
                pendingRequest = apiService.fetchCategoryAudios(PrefsUtils.getAuthToken(prefs),
                        AppConstants.categoryPath, categoryId,
                        PrefsUtils.getLoadCount(statsPrefs, categoryId),
                        user.getUserId(),type, loadListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * param1 becomes categoryId and param2 becomes type. onCreate reads them back and turns an
     * empty type into audio.
     */
    public static AudioListFragment newInstance(int param1, String param2) {
        AudioListFragment fragment = new AudioListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Closes the load-more footer, then hands the rebuilt list with ads to whichever adapter
     * matches the type. The empty-state view is hidden once the plain list has any items.
     */
    private void refreshAdapter() {
        loadMoreList.loadMoreComplete();

        if(type.equals("audio")) {
            if(audioList.size() > 0) {
                noAudioLayout.setVisibility(View.GONE);
            }
            audioAdapter.resetAdapter(audioListWithAds, adsEnabled);
        } else {
            if(gifList.size() > 0) {
                noAudioLayout.setVisibility(View.GONE);
            }
            if(gifAdapter != null) {
                gifAdapter.updateItems(gifListWithAds);
            }
        }

    }

    /**
     * Rebuilds gifListWithAds from scratch. When ads are on and the network is up, a flagged
     * placeholder goes before items 12, 24 and so on. For example, 30 gifs give placeholders
     * before items 12 and 24, which makes 32 entries and sets adCount to 2. The network check runs
     * per slot, so a slot is skipped while offline.
     */
    private void buildGifListWithAds(List<AudioTableModel> list) {
        gifListWithAds = null;
        gifListWithAds = new ArrayList<>();
        adCount = 0;
        if (adsEnabled) {
            for (int i = 0; i < list.size(); i++) {
                // while online, an ad placeholder goes before every 12th item
                if (DialogUtils.isNetworkAvailable(getActivity())
                        && (i != 0 && i % 12 == 0)) {
                    AudioTableModel audio = new AudioTableModel();
                    audio.setTertiaryFlag(true);
                    gifListWithAds.add(audio);
                    adCount++;
                }
                gifListWithAds.add(list.get(i));
            }
        } else {
            gifListWithAds.addAll(list);
        }
    }

    /**
     * Same scheme as the gif list, with a step of 16. For example, 40 audios give placeholders
     * before items 16 and 32, which makes 42 entries and sets adCount to 2. With ads off, the
     * result is a plain copy of the input.
     */
    private void buildAudioListWithAds(List<AudioTableModel> list) {
        audioListWithAds = null;
        audioListWithAds = new ArrayList<>();
        adCount = 0;
        if (adsEnabled) {
            for (int i = 0; i < list.size(); i++) {
                // while online, an ad placeholder goes before every 16th item
                if (DialogUtils.isNetworkAvailable(getActivity())
                        && (i != 0 && i % 16 == 0)) {
                    AudioTableModel audio = new AudioTableModel();
                    audio.setTertiaryFlag(true);
                    audioListWithAds.add(audio);
                    adCount++;
                }
                audioListWithAds.add(list.get(i));
            }
        } else {
            audioListWithAds.addAll(list);
        }
    }

    /**
     * Hooks the report callback into whichever adapters exist. It runs after LoadAudioListTask
     * creates them, because before that both adapters are null.
     */
    private void attachReportListener(){
        if(audioAdapter != null) {
            audioAdapter.setClickCallback(reportListener);
        }
        if(gifAdapter != null) {
            gifAdapter.setReportListener(reportListener);
        }
    }

    @Override
    public void onDestroy() {
        // Pauses any playing row before the fragment goes away, so audio does not keep playing
        // after the screen closes.
        if (audioAdapter != null) {
            audioAdapter.triggerPauseClick();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row on return, so that row states changed while paused show again.
        if (audioAdapter != null) {
            audioAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showNoInternetSnackbar(View v) {
        super.showNoInternetSnackbar(v);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A vertical list is the default. LoadAudioListTask swaps it for a staggered grid when the
        // type is gif.
        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
        loadMoreList.setLayoutManager(layoutManager);
        initMediaSource();

        apiService = new ApiRequester(getActivity());
        prefs = PrefsUtils.getPreferences(getActivity());
        statsPrefs = PrefsUtils.getCategoryPreferences(getActivity());
        user = DatabaseService.getCurrentUser();
        // Read once here. Changing the ads setting therefore takes effect only when the fragment
        // is created again.
        adsEnabled = PrefsUtils.isAdsEnabled(prefs);

        // Pull-to-refresh is left empty, so only scrolling to the end triggers a server call.
        loadMoreList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public void onRefresh() {

            }
        });

        // Receives the result of preparing a row's audio. Every failure resets the row by pausing
        // and closes the progress dialog, and the message text chooses between a snackbar, an
        // alert and a toast.
        playListener = new AudioWaveListener() {
            @Override
            public void onAudioFailed(String message) {
                // The message is matched against string resources, so the no-internet and
                // time-error branches depend on the requester sending those same texts.
                if (message.equalsIgnoreCase(getString(R.string.no_internet))) {
                    audioAdapter.triggerPauseClick();
                    showNoInternetSnackbar(rootView);
                    DialogUtils.dismissProgressDialog();
                } else if (message.equals(getString(R.string.time_error))) {
                    showAlert(getString(R.string.time_error_alert_msg));
                    audioAdapter.triggerPauseClick();
                    DialogUtils.dismissProgressDialog();
                } else {
                    audioAdapter.triggerPauseClick();
                    DialogUtils.dismissProgressDialog();
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onAudioReady(String filePath, AudioWaveView waveView) {
                DialogUtils.dismissProgressDialog();
                try {
                    // Playback goes through PlaybackHelper with the adapter's playback listener.
                    // If it throws, the row is put back to paused.
                    PlaybackHelper.playFileIfPermitted(playerManager, mediaPlayer,
                            getActivity(), filePath, waveView,
                            audioAdapter.getPlaybackListener());

                } catch (Exception e) {
                    e.printStackTrace();
                    audioAdapter.triggerPauseClick();
                }
            }
        };

        downloadListener = new BaseListener() {

        };


        // Receives the server's answer to a favourite toggle. On success, the local audio row is
        // stored again with the new like flag.
        favoriteListener = new AudioDetailsListener() {

            @Override
            public void onFavouriteFailed(int audioId, String errorMessage) {
                dismissProgress();
                Toast.makeText(getActivity(),
                        getString(R.string.unable_to_update),
                        Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFavouriteUpdatedById(int audioId, boolean like,
                          String message) {
                dismissProgress();
                // Only the insert and update success messages count as success. Any other message
                // shows the unable-to-update toast and leaves the database unchanged.
                if (message.equalsIgnoreCase(AppConstants.insertSuccessMessage)
                        || message.equalsIgnoreCase(AppConstants.updateSuccessMessage)) {
                    try {
                        AudioTableModel audio = DatabaseService.getAudio(audioId);
                        DatabaseService.saveAudio(audio, like);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showAlert(getActivity()
                                .getString(R.string.unable_to_update));
                    }
                } else {
                    Toast.makeText(getActivity(),
                            getString(R.string.unable_to_update),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFavouriteUpdated(AudioDetailsModel playlist, boolean like, String error) {

            }


            @Override
            public void onFavouriteChanged(int userId, String successMessage) {

            }
        };

        // A row's favourite tap sends the current user, the audio id and updateDb to the server.
        // The answer comes back through favoriteListener.
        likeListener = new AudioActionListener() {
            @Override
            public void onFavouriteToggled(AudioTableModel audio, boolean updateDb) {
                try {
                    apiService.updateFavourite(
                            PrefsUtils.getAuthToken(prefs),
                            AppConstants.addRemoveFavoritePath,
                            DatabaseService.getCurrentUser().getUserId(),
                            audio.getAudioId(),
                            null, updateDb, favoriteListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgress();
                    Toast.makeText(getActivity(),
                            getString(R.string.unable_to_update),
                            Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFavouriteChanged(AudioDetailsModel audio, boolean data) {

            }
        };

        // Receives each page request's result, both from fetchIfEmpty and from loadMore.
        loadListener = new CategoryListener() {
            @Override
            public void onCategoryError(String errorMessage) {
                if (errorMessage.equalsIgnoreCase(getString(R.string.no_internet))) {
                    showNoInternetSnackbar(rootView);
                } else {
                    // On errors other than no internet, a list that is still loading loses its
                    // last row, for example 21 rows become 20 and position 20 is removed.
                    // Otherwise playback is paused.
                    if (audioList != null) {
                        if (audioAdapter.isLoading()) {
                            audioList.remove(audioList.size() - 1);
                            audioAdapter.notifyItemRemoved(audioList
                                    .size());
                        } else {
                            audioAdapter.triggerPauseClick();
                        }
                    }
                }
                dismissProgress();
                DialogUtils.dismissProgressDialog();
            }

            @Override
            public void onCategoryLoaded(CategoryMainModel category) {
                // A page counts only when the reply has data. The page counter rises only on this
                // path, so a failed or empty reply asks for the same page again.
                if (category != null
                        && category.getData() != null && !category.getData().toString().isEmpty()) {
                    endOfStream = category.getData()
                            .isEos();

                    // count one more loaded page for this category
                    PrefsUtils.setLoadCount(statsPrefs, categoryId,
                            PrefsUtils.getLoadCount(statsPrefs, categoryId) + 1);
                    // Saving and re-reading the database happen off the main thread. The list
                    // refresh follows in SaveAudiosTask.onPostExecute.
                    new SaveAudiosTask().execute(
                            category);
                } else {
                    // On an empty reply, the last audioList row is dropped while loading, and the
                    // new size is the removed position. For example, 21 rows become 20 and
                    // position 20 is removed. Gif pages have no audio adapter. The progress dialog
                    // of a first fetch is closed either way.
                    if (audioAdapter != null && audioAdapter.isLoading()) {
                        audioList.remove(audioList
                                .size() - 1);
                        audioAdapter.notifyItemRemoved(audioList
                                .size());
                        hideLoading();
                    }
                    dismissProgress();
                }
            }


        };

        // Reporting is a two-step flow: the report dialog calls onReport with the chosen reason,
        // and the server's reply arrives at onReportSubmitted or onReportFailed.
        reportAudioListener = new ReportListener() {
            @Override
            public void onReportFailed(String error) {
                if (error
                        .equalsIgnoreCase(getString(R.string.no_internet))) {
                    showNoInternetSnackbar(rootView);
                }
                dismissProgress();
            }
            @Override
            public void onReport(int reportId, int audioId) {
                try {
                    // The progress opened here is closed by whichever callback ends the report, or
                    // by the catch below if the request cannot be sent.
                    showProgress(null);
                    apiService.reportAudio(
                            PrefsUtils.getAuthToken(prefs), AppConstants.reportPath,
                            reportId, audioId,
                            reportAudioListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgress();
                }
            }

            @Override
            public void onReportSubmitted(ReportAudioModel reportAudioModel) {
                dismissProgress();
                if (reportAudioModel != null
                        && !reportAudioModel.getMessage().isEmpty()) {
                    Toast.makeText(getActivity(),""+reportAudioModel.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Given to both adapters as their report callback. Only audio rows open the report dialog,
        // while gifs just show a toast with the position.
        reportListener = new PositionListener() {
            @Override
            public void onAudioSelected(int position) {
                if(type.equals("audio")) {
                    showReportDialog(reportAudioListener, position);
                }
                else {
                    Toast.makeText(getActivity(),"Report Gif "+position, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Loads again when no adapter exists yet or when a list is known but empty. The short
        // delay runs the load after the current main-thread work finishes.
        if ((audioAdapter == null && gifAdapter == null)
                || (audioList != null && audioList
                .size() == 0)
                || (gifList != null && gifList
                .size() == 0)
                ) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new LoadAudioListTask().execute();
                }
            }, 100);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, categoryId stays 0 and type stays null. A given empty type falls back
        // to audio.
        if (getArguments() != null) {
            categoryId = getArguments().getInt(ARG_PARAM1);
            type = getArguments().getString(ARG_PARAM2);
            if(type != null){
                if(type.isEmpty()){
                    type = "audio";
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the gif data together with its view. With gifAdapter null, the next
        // setUserVisibleHint or onActivityCreated check sees nothing loaded and rebuilds it.
        if (gifList != null && gifAdapter != null) {
            gifList.clear();
            gifAdapter.clear();
            gifList = null;
            gifAdapter = null;
        }
    }

    @Override
    public boolean handleBackPress() {
        // Back presses are handled by a FragmentBackHandler created for this fragment on each
        // press.
        return new FragmentBackHandler(this).handleBackPress();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Repeats the onActivityCreated load check each time the page becomes visible, for
            // example when a pager swipes to it, so an empty page tries again.
            if ((audioAdapter == null && gifAdapter == null )
                    || (audioList != null && audioList
                    .size() == 0)
                    || (gifList != null && gifList
                    .size() == 0)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new LoadAudioListTask().execute();
                    }
                }, 100);
            }
        }

        // When the page is hidden and isResumed() holds, the pending request is cancelled and
        // playback is paused.
        if (isResumed() && !isVisibleToUser) {
            if (pendingRequest != null)
                pendingRequest.cancel();
            if (audioList != null) {
                audioAdapter.triggerPauseClick();
            }
        }
    }

    /**
     * Saves a downloaded page, then reloads the whole category list from the database and rebuilds
     * the list with ads, so the list reflects everything stored and not just the new page.
     */
    private class SaveAudiosTask
            extends
            AsyncTask<CategoryMainModel, Void, Boolean> {

        @Override
        protected Boolean doInBackground(CategoryMainModel... categories) {
            try {
                if (categories[0] != null) {
                    // The list is re-read using the current user's language, so only items in that
                    // language reach the adapter.
                    AudioRepository.saveAudioList(
                            categories[0].getData().getAudios(), categoryId);
                    if(type.equals("audio")) {
                        audioList = DatabaseService.getAudiosByCategory(
                                categoryId, DatabaseService.getCurrentUser().getLanguage());
                        buildAudioListWithAds(audioList);
                    }
                    else{
                        gifList = DatabaseService.getAudiosByCategory(
                                categoryId, DatabaseService.getCurrentUser().getLanguage());
                        buildGifListWithAds(gifList);

                    }
                }
                // True is also returned when no category was passed. False means saving or
                // reloading threw, and onPostExecute refreshes the adapter in either case.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dismissProgress();

            // The empty-state view is shown here, and refreshAdapter hides it again only when the
            // list has items.
            if (((type.equals("audio")) && audioList.size() == 0)
            || (type.equals("gif") && gifList.size() == 0)){
                noAudioLayout.setVisibility(View.VISIBLE);
            }
            refreshAdapter();
            hideLoading();

        }
    }

    /**
     * First load for the page: builds the adapter from items already in the local database. The
     * adapter is attached only when the network is available, and an empty local list leads to a
     * server fetch.
     */
    private class LoadAudioListTask extends
            AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                if(type.equals("audio")) {
                    CategoryTableModel category = DatabaseService
                            .getCategory(categoryId);
                    audioList = DatabaseService.getAudiosByCategory(
                            categoryId, user.getLanguage());
                    buildAudioListWithAds(audioList);
                    // The audio adapter gets the shared player, the category colour and the list
                    // view, so that rows can play and show the load-more state.
                    audioAdapter = new AudioListAdapter(
                            getActivity(),
                            audioListWithAds, apiService, playListener,
                            playerManager, mediaPlayer, category.getColor(), likeListener,
                            loadMoreList);
                }
                else {
                    gifList = DatabaseService.getAudiosByCategory(
                            categoryId, user.getLanguage());
                    buildGifListWithAds(gifList);
                    // The gif adapter is given the Glide source from initMediaSource, so
                    // initMediaSource must have run first.
                    gifAdapter = new GifAdapter(getActivity(), gifSource, gifListWithAds, null,
                            gifClickListener);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // While offline, no adapter is set and no fetch starts. Only a snackbar is shown, and
            // a later visibility change retries the load.
            if (DialogUtils.isNetworkAvailable(getActivity())) {
                if(type.equals("audio")) {
                    loadMoreList.setAdapter(audioAdapter);
                }
                else {
                    // Gifs use a vertical staggered grid with spanCount columns in place of the
                    // linear manager set in onActivityCreated.
                    StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
                    loadMoreList.setLayoutManager(layoutManager);
                    loadMoreList.setAdapter(gifAdapter);
                }

                // A server fetch is started only for an empty local list. fetchIfEmpty checks the
                // current type's list again before sending anything.
                if ((audioList != null && audioList.size() == 0)
                        || (gifList != null && gifList.size() == 0)) {
                    fetchIfEmpty();
                }
                attachReportListener();
            } else {
                showNoInternetSnackbar(getView());
            }
        }
    }
}
