/*
 * Shows paged search results for one search term, media type and sort order, as either an audio
 * list or a two-column GIF grid. onCreate reads the arguments, and onActivityCreated sets up the
 * list, the player, the listeners and then the first request. searchListener installs a new
 * adapter for page 1, and onLoadMore with loadMoreListener appends each later page to that
 * adapter. pageNumber, endOfData, lastQuery and models are shared between these paths. A favourite
 * toggle goes to the server first and is written to the local database only when the server
 * reports success.
 */
package com.valsavan.hahahaa.activity.fragment;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.SearchActivity;
import com.valsavan.hahahaa.activity.fragment.base.BaseLoadMoreListFragment;
import com.valsavan.hahahaa.adapter.AudioListAdapter2;
import com.valsavan.hahahaa.api.ApiRequester;
import com.valsavan.hahahaa.api.AudioPlayer;
import com.valsavan.hahahaa.gif.GifAdapter;
import com.valsavan.hahahaa.gif.download.GifDownloader;
import com.valsavan.hahahaa.listener.AudioActionListener;
import com.valsavan.hahahaa.listener.AudioDetailsListener;
import com.valsavan.hahahaa.listener.AudioWaveListener;
import com.valsavan.hahahaa.model.AudioDetailsModel;
import com.valsavan.hahahaa.model.SearchMainModel;
import com.valsavan.hahahaa.model.dbmodel.AudioTableModel;
import com.valsavan.hahahaa.model.dbmodel.UserTableModel;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.service.PlaybackHelper;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.BackPressListener;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.FragmentBackHandler;
import com.valsavan.hahahaa.utility.PrefsUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

import rm.com.audiowave.AudioWaveView;

public class ArtistListFragment extends BaseLoadMoreListFragment implements BackPressListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * Only "audio" selects the audio list and its adapter; any other value selects the GIF grid.
     * onCreate turns an empty value into "audio".
     */
    private String mediaType;
    private String sortType;
    private ApiRequester dataLoader;
    /**
     * Holds only the latest page received, with ad placeholders added; each response replaces it
     * rather than adding to it.
     */
    private List<AudioDetailsModel> models;
    private AudioListAdapter2 audioAdapter;
    private GifAdapter gridAdapter;
    private boolean adsEnabled = false;
    private SharedPreferences prefs;
    private String lastQuery;
    private RequestManager requestManager;
    private UserTableModel userModel;
    private int offset = 0;
    /**
     * One-based index of the last requested page. onLoadMore raises it before sending a request,
     * and it is lowered again when the request throws or reports an error, so the same page is
     * asked for next time.
     */
    private int pageNumber = 1;
    private  SearchActivity.SearchResultListener searchListener;
    private AudioPlayer mediaHelper;
    private MediaPlayer mediaPlayer;
    /**
     * Copied from the isEof flag of the latest response; once it is true, onLoadMore ends the
     * load-more spinner without sending a request.
     */
    private boolean endOfData = false;
    private AudioDetailsListener favouriteUpdateListener;
    private AudioActionListener favouriteListener;
    private AudioWaveListener waveListener;

    /**
     * Results arrive at searchListener. Copying searchTerm into lastQuery makes onLoadMore request
     * later pages for the same term. Exceptions are only printed.
     */
    private void loadFirstPage(){
        try {
            pageNumber = 1;
            showProgress(null);
            lastQuery = searchTerm;
            dataLoader.searchAudios(PrefsUtils.getAuthToken(PrefsUtils.getPreferences(getActivity())), AppConstants.searchPath,searchTerm,pageNumber,
                    userModel.getUserId(),mediaType,searchListener,sortType);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Set from the third argument in onCreate and read only by loadFirstPage.
     */
    private String searchTerm;

    /**
     * param1 is the media type, param2 the sort type and param3 the search term, as read back in
     * onCreate.
     */
    public static ArtistListFragment newInstance(String param1, String param2, String param3) {
        ArtistListFragment fragment = new ArtistListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2,param2);
        args.putString(ARG_PARAM3,param3);
        fragment.setArguments(args);
        return fragment;
    }

    public ArtistListFragment() {
        // Required empty public constructor
    }

    /**
     * position minus one indexes the grid adapter's items, so position 1 maps to item 0. The
     * download runs only when storage permission is already granted; otherwise permission is
     * requested, and the alert is shown only when requestStoragePermission returns true.
     */
    private GifAdapter.GifClickListener itemClickListener = new GifAdapter.GifClickListener() {
        @Override
        public void onGifClick(int position) {
            if(hasStoragePermission()){
                AudioDetailsModel model = (AudioDetailsModel) gridAdapter.getItems().get(position - 1);
                GifDownloader.INSTANCE.download(getChildFragmentManager(),model,sortType);
            }else{
                if(requestStoragePermission()){
                    showAlert(getString(R.string.enable_storage));
                }
            }
        }
    };

    /**
     * Routes the toolbar back button through the same handleBackPress used for the system back
     * key.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           handleBackPress();
        }
    };

    // Inserts ad placeholder items at fixed intervals when ads are enabled.
    private void insertAds(List<AudioDetailsModel> models, boolean isLoadMore){
        // Index of the first ad slot. Audio uses 16 on page 1 and 11 on later pages; GIFs use 12
        // and 3.
        int from;
        if(isLoadMore){
            if(mediaType.equals("audio")){
                from = 11;
            }else{
                from = 3;
            }
        }else{
            if(mediaType.equals("audio")){
                from = 16;
            }else{
                from = 12;
            }
        }

        // When offline or with ads disabled, the page is left unchanged.
        if(DialogUtils.isNetworkAvailable(getActivity()) && adsEnabled){
            // Both callers pass the models field, so the insertions grow the list being measured
            // and the bound is read again each pass. Example, audio page 1 with 40 items: an ad
            // goes in at 16 (size 41), another at 32 (size 42), then i becomes 48 and the loop
            // stops.
            for(int i = from;i<models.size();){
                AudioDetailsModel model = new AudioDetailsModel();
                model.setAd(true);
                this.models.add(i,model);
                if(mediaType.equals("audio")){
                    i = i + 16;
                }else{
                    i = i + 12;
                }
            }

        }
    }

    @Override
    protected void setToolbarTitle(String params) {
        super.setToolbarTitle(params);
    }

    @Override
    protected void showBackButton(boolean status) {
        super.showBackButton(status);
    }

    /**
     * Handles pages after the first. Each page's items go to addAudios or addItems alone, not
     * merged with earlier pages first.
     */
    private SearchActivity.SearchResultListener loadMoreListener = new SearchActivity.SearchResultListener() {
        @Override
        public void onResults(com.valsavan.hahahaa.model.SearchMainModel model) {
                    // Clears the spinner and loading indicator before anything else, whatever the
                    // response holds.
                    loadMoreList.loadMoreComplete();
                    hideLoading();
                    if(mediaType.equals("audio")){
                        // For audio, a null response or null data calls finishLoading on the
                        // adapter. A page with zero items only updates endOfData.
                        if (model != null && model.getData() != null){
                            endOfData = model.isEof();
                            models.size();
                            if(model.getData().size() > 0) {
                                models = null;
                                models = model.getData();
                                insertAds(models,true);
                                audioAdapter.addAudios(models,adsEnabled,9);
                            }
                        }else{
                            audioAdapter.finishLoading();
                        }
                    }else {
                        // In the GIF branch, a null response or null data leaves the grid adapter
                        // untouched.
                        if (model != null && model.getData() != null){
                            endOfData = model.isEof();
                            if(model.getData().size() > 0) {
                                models = null;
                                models = model.getData();
                                insertAds(models,true);
                                gridAdapter.addItems(models,adsEnabled,9);
                            }
                        }
                    }
        }

        @Override
        public void onError(String message) {
           // Only the audio adapter is told to stop loading more on failure. The failed page is
           // asked for again on the next scroll to the end.
           pageNumber--;
           loadMoreList.loadMoreComplete();
           if(mediaType.equals("audio")){
             audioAdapter.finishLoading();
           }
        }
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showBackButton(true);
        // Starting layout only; searchListener sets the real layout once the first results arrive.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        loadMoreList.setLayoutManager(layoutManager);
        loadMoreList.setLoadingMoreProgressStyle(7);
        // Pull-to-refresh is off, so the empty onRefresh below is never needed.
        loadMoreList.setPullRefreshEnabled(false);
        mediaHelper = AudioPlayer.getInstance();
        mediaPlayer = mediaHelper.getMediaPlayer();
        prefs = PrefsUtils.getPreferences(getActivity());
        lastQuery = searchTerm;
        requestManager = Glide.with(getActivity());
        userModel = DatabaseService.getCurrentUser();
        dataLoader = new ApiRequester(getActivity());
        backButton.setOnClickListener(backClickListener);
        adsEnabled = PrefsUtils.isAdsEnabled(prefs);
        setToolbarTitle("MOVIE");
        loadMoreList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {}
            @Override
            public void onLoadMore() {
                // The increment comes before the endOfData check. The audio and GIF branches send
                // the same request; mediaType only decides which adapter loadMoreListener fills.
                pageNumber++;
               if(mediaType.equals("audio")){
                   if(endOfData){
                       loadMoreList.loadMoreComplete();
                       return;
                   }else{
                       try {
                           dataLoader.searchAudios(PrefsUtils.getAuthToken(PrefsUtils.getPreferences(getActivity())), AppConstants.searchPath,lastQuery,pageNumber,
                                   userModel.getUserId(),mediaType,loadMoreListener,sortType);
                       }catch (Exception ex){
                           ex.printStackTrace();
                           pageNumber--;
                       }
                   }
               }else{
                   if(endOfData){
                       loadMoreList.loadMoreComplete();
                       return;
                   }else{
                       try {
                           dataLoader.searchAudios(PrefsUtils.getAuthToken(PrefsUtils.getPreferences(getActivity())), AppConstants.searchPath,lastQuery,pageNumber,
                                   userModel.getUserId(),mediaType,loadMoreListener,sortType);
                       }catch (Exception ex){
                           ex.printStackTrace();
                           pageNumber--;
                       }
                   }
               }
            }
        });

        // Receives the server's answer to a favourite toggle. Only the insert or update success
        // messages lead to local saving; any other status, a local save exception or
        // onFavouriteFailed shows the unable_to_update alert. The progress dialog is dismissed
        // first in each handled case.
        favouriteUpdateListener = new AudioDetailsListener() {

            @Override
            public void onFavouriteUpdated(AudioDetailsModel model, boolean isFav, String status) {
                dismissProgress();
                if(status.equalsIgnoreCase(AppConstants.insertSuccessMessage) || status.equalsIgnoreCase(AppConstants.updateSuccessMessage)){
                    try {
                        DatabaseService.saveAudioDetails(model);
                        // After the details are saved, the stored audio record is read back by its
                        // id and saved with the new favourite flag.
                        DatabaseService.saveAudio(DatabaseService.getAudio(model.getAudio_id()),isFav);
                    }catch (Exception ex){
                        ex.printStackTrace();
                        showAlert(getString(R.string.unable_to_update));
                    }
                }else{
                    showAlert(getString(R.string.unable_to_update));
                }
            }

            @Override
            public void onFavouriteUpdatedById(int task, boolean isFav, String status) {
            }

            @Override
            public void onFavouriteFailed(int code, String msg) {
                dismissProgress();
                showAlert(getString(R.string.unable_to_update));
            }

            @Override
            public void onFavouriteChanged(int code, String msg) {

            }
        };

        favouriteListener = new AudioActionListener() {
            @Override
            public void onFavouriteChanged(AudioDetailsModel model, boolean isFav) {
                try {
                    // The outcome, success or failure, is handled by favouriteUpdateListener.
                    dataLoader.updateFavourite(PrefsUtils.getAuthToken(prefs), AppConstants.addRemoveFavoritePath,
                            DatabaseService.getCurrentUser().getUserId(),model.getAudio_id(),model,isFav,favouriteUpdateListener);
                }catch (Exception ex){
                    ex.printStackTrace();
                    dismissProgress();
                    showAlert(getString(R.string.unable_to_update));
                }
            }
            @Override
            public void onFavouriteToggled(AudioTableModel audioModel, boolean isLastAudio) {
            }
        };

        // Handles page 1. Unlike loadMoreListener, it builds a new adapter each time instead of
        // appending.
        searchListener = new SearchActivity.SearchResultListener() {
            @Override
            public void onResults(com.valsavan.hahahaa.model.SearchMainModel model) {
               dismissProgress();
               if ( model != null && model.getData() != null ) {
                   endOfData = model.isEof();
                   // insertAds is called with isLoadMore false here, so the page-1 offsets of 16
                   // or 12 apply.
                   models = null;
                   models = model.getData();
                   insertAds(models,false);
                   // Stops audio from the previous adapter before it is replaced, so playback does
                   // not continue from a list that is no longer shown.
                   if(audioAdapter != null){
                       audioAdapter.stopCurrentAudio();
                   }
                   if(mediaType.equals("audio")){
                       audioAdapter = new AudioListAdapter2(getActivity(),models,dataLoader,waveListener,mediaHelper,mediaPlayer,null,favouriteListener,loadMoreList);
                       LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                       loadMoreList.setLayoutManager(layoutManager);
                       loadMoreList.setAdapter(audioAdapter);
                   }else{
                       gridAdapter = new GifAdapter(getActivity(),requestManager,null,models,itemClickListener);
                       // Two-column vertical staggered grid; setupLoadMore ties the grid adapter's
                       // load-more handling to this list.
                       loadMoreList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                       gridAdapter.setupLoadMore(loadMoreList,getActivity());
                       loadMoreList.setAdapter(gridAdapter);
                   }

                   // Non-null but empty data still installs an empty adapter and then shows the
                   // search_error toast.
                   if(model.getData().size() == 0){
                       Toast.makeText(getActivity(),getString(R.string.search_error),Toast.LENGTH_SHORT).show();
                   }
               }else{
                   Toast.makeText(getActivity(),getString(R.string.search_error),Toast.LENGTH_SHORT).show();
               }
            }

            // Hides both the loading indicator and the progress dialog, then shows the server's
            // message as given.
            @Override
            public void onError(String message) {
                hideLoading();
                dismissProgress();
                Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
            }
        };

        // Handles playback failures. no_internet is matched ignoring case and shows a snackbar,
        // time_error is matched exactly and shows an alert, and any other message is shown as a
        // toast.
        waveListener = new AudioWaveListener() {
            @Override
            public void onAudioFailed(String message) {
                if(message .equalsIgnoreCase(getString(R.string.no_internet))){
                    showNoInternetSnackbar(loadMoreList);
                }else{
                    if(message .equals(getString(R.string.time_error))){
                        showAlert(getString(R.string.time_error_alert_msg));
                        audioAdapter.stopCurrentAudio();
                        DialogUtils.dismissProgressDialog();
                    }else{
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs on every failure path, so the current audio is stopped and the dialog is
                // dismissed even after the branches above.
                audioAdapter.stopCurrentAudio();
                DialogUtils.dismissProgressDialog();
            }

            @Override
            public void onAudioReady(String uri, AudioWaveView waveView) {
                DialogUtils.dismissProgressDialog();
                try {
                    // Plays using the adapter's playback callback; if this throws, the adapter's
                    // current audio is stopped.
                    PlaybackHelper.playFileIfPermitted(mediaHelper,mediaPlayer,getActivity(),uri,waveView,audioAdapter.getPlaybackCallback());
                }catch (Exception ex){
                    ex.printStackTrace();
                    audioAdapter.stopCurrentAudio();
                }
            }
        };
        // Runs last because the first-page response uses searchListener, favouriteListener and
        // waveListener, all assigned above.
        loadFirstPage();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mediaType, sortType and searchTerm all stay null.
        if (getArguments() != null) {
            mediaType = getArguments().getString(ARG_PARAM1);
            sortType = getArguments().getString(ARG_PARAM2);
            searchTerm = getArguments().getString(ARG_PARAM3);
            // An empty media type becomes "audio", while null stays null.
            if(mediaType != null && mediaType.isEmpty()){
                mediaType = "audio";
            }
            // Any sort value other than ALTERNATE_SORT becomes DEFAULT_SORT, so only these two
            // reach the requests. sortType must be non-null when arguments are present.
            if(!sortType.equals(AppConstants.ALTERNATE_SORT)){
                sortType = AppConstants.DEFAULT_SORT;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean handleBackPress() {
        // Hides the toolbar back button before delegating; the result is whatever
        // FragmentBackHandler returns.
        showBackButton(false);
       return new FragmentBackHandler(this).handleBackPress();
    }
}
