/*
 * Shows the user's favourite audio clips or gifs in one list, switched by a two-segment control,
 * and lets them play audio, download gifs and toggle favourites. On first open, when favourites
 * are not yet marked synced, it fetches them from the server. mainCallback hands the result to
 * SaveFavouriteTask, which stores them and builds the list in the background; its onPostExecute
 * then attaches the adapter. Later opens go straight to refreshList, which reads local rows for
 * the current mediaType, builds the matching adapter and, when asked, attaches it with a list or
 * grid layout. Favourite toggles go to the server first, and the local row changes only after the
 * server replies with a success message.
 */
package com.valsavan.hahahaa.activity;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.google.android.gms.ads.AdView;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.action.AudioSearchLoader;
import com.valsavan.hahahaa.adapter.AudioListAdapter;
import com.valsavan.hahahaa.api.ApiRequester;
import com.valsavan.hahahaa.api.AudioPlayer;
import com.valsavan.hahahaa.api.BannerAdLoader;
import com.valsavan.hahahaa.customui.CustomAdView;
import com.valsavan.hahahaa.gif.GifAdapter;
import com.valsavan.hahahaa.gif.download.GifDownloader;
import com.valsavan.hahahaa.listener.AudioActionListener;
import com.valsavan.hahahaa.listener.AudioDetailsListener;
import com.valsavan.hahahaa.listener.AudioWaveListener;
import com.valsavan.hahahaa.model.AudioDetailsModel;
import com.valsavan.hahahaa.model.FavouriteMainModel;
import com.valsavan.hahahaa.model.dbmodel.AudioTableModel;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.service.PlaybackHelper;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.PrefsUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rm.com.audiowave.AudioWaveView;

public class FavouriteActivity extends AppBaseActivity implements RadioGroup.OnCheckedChangeListener {

    private ImageView toolbarBack;
    private TextView toolbarTitle;
    private RecyclerView recyclerView;

    private RelativeLayout noAudioLayout;
    private SegmentedGroup segmentedGroup;

    /**
     * Source of the auth token, the ads flag and the favourite-synced flag; loaded once in
     * onCreate.
     */
    SharedPreferences preferences;
    private FavouriteMainCallback mainCallback;
    private AudioDetailsListener updateListener;
    /**
     * Shared player singleton; it and its MediaPlayer are handed both to AudioListAdapter and to
     * PlaybackHelper, so they drive the same playback.
     */
    private AudioPlayer playerManager;
    AudioListAdapter audioAdapter;
    GifAdapter gifAdapter;
    MediaPlayer mediaPlayer;
    private ApiRequester apiClient;
    private AudioWaveListener playerListener;
    private CustomAdView adView;
    /**
     * Either "audio" or "gif". Every refreshList reads it to choose the loader filter, the adapter
     * and the layout manager, and onCheckedChanged is the only place that changes it.
     */
    private String mediaType = "audio";
    private RequestManager gifManager;
    /**
     * Rebuilt by prepareList on every refresh. The gif click listener indexes into it, so its
     * positions line up with the adapter built from the same list.
     */
    private List<AudioTableModel> audioList;
    private boolean adsEnabled;
    private AudioActionListener audioFavouriteListener;


    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FavouriteActivity.this.finish();
        }
    };
    /**
     * Tapping a gif downloads the row at that position when storage permission is held. Otherwise
     * it asks for permission, and when requestStoragePermissions returns true it shows an alert
     * asking the user to enable storage.
     */
    private GifAdapter.GifClickListener gifClickListener = new GifAdapter.GifClickListener() {
        @Override
        public void onGifClick(int position) {
            if (hasStoragePermission()) {
                GifDownloader.INSTANCE.download(FavouriteActivity.this, audioList.get(position));
            } else {
                if (requestStoragePermissions()) {
                    showCustomAlert(getString(R.string.enable_storage));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        adView =  (CustomAdView)findViewById(R.id.ad_view);
        toolbarTitle.setText(getString(R.string.my_audio));
        toolbarBack.setOnClickListener(backClickListener);
        toolbarTitle.setText(getString(R.string.favourites));
        recyclerView = (RecyclerView) findViewById(R.id.rv_audio_list);
        noAudioLayout = (RelativeLayout) findViewById(R.id.no_audio_Layout);
        segmentedGroup = (SegmentedGroup) findViewById(R.id.audio_gif_segmented);
        segmentedGroup.setOnCheckedChangeListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // The player, API client, preferences and Glide manager must be set up before refreshList
        // runs below, because the adapters take them as constructor arguments.
        playerManager = AudioPlayer.getInstance();
        mediaPlayer = playerManager.getMediaPlayer();
        apiClient = new ApiRequester(this);
        preferences = PrefsUtils.getPreferences(FavouriteActivity.this);
        adsEnabled = PrefsUtils.isAdsEnabled(preferences);
        gifManager = Glide.with(this);
        // Playback callbacks given to the audio adapter. A no-internet message shows a snackbar,
        // the time-error message shows an alert, and any other message is shown as a toast. Every
        // failure then closes the progress dialog and asks the adapter to pause.
        playerListener = new AudioWaveListener() {
            @Override
            public void onAudioFailed(final String message) {
                if (message.equalsIgnoreCase(getString(R.string.no_internet))){
                    showNoInternetSnackbar(recyclerView);
                } else if (message.equals(getString(R.string.time_error))) {
                    showCustomAlert(getString(R.string.time_error_alert_msg));
                    audioAdapter.triggerPauseClick();
                    DialogUtils.dismissProgressDialog();
                } else{
                    Toast.makeText(FavouriteActivity.this, message, Toast.LENGTH_SHORT).show();
                }
                DialogUtils.dismissProgressDialog();
                audioAdapter.triggerPauseClick();
            }

            @Override
            public void onAudioReady(final String filePath, AudioWaveView audioWaveView) {
                DialogUtils.dismissProgressDialog();
                try {
                    PlaybackHelper.playFileIfPermitted(playerManager, mediaPlayer, FavouriteActivity.this, filePath,audioWaveView,audioAdapter.getPlaybackListener());
                } catch (Exception e) {
                    e.printStackTrace();
                    audioAdapter.triggerPauseClick();
                }
            }
        };
        // Server reply for the first favourite fetch. A successful reply is saved by
        // SaveFavouriteTask so the database writes run off the main thread.
        mainCallback = new FavouriteMainCallback() {
            @Override
            public void onSuccess(FavouriteMainModel mModel) {
                try {
                    new SaveFavouriteTask().execute(mModel);
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgress();
                    Toast.makeText(FavouriteActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String errorMessage) {
                dismissProgress();
                // Only the no-internet error falls back to showing the locally stored list. Any
                // other error just closes the progress dialog and leaves the list empty.
                if (errorMessage.equalsIgnoreCase(getString(R.string.no_internet))) {
                    showNoInternetSnackbar(recyclerView);
                    dismissProgress();
                    refreshList(true);
                }
            }
        };
        // Of these callbacks, only onFavouriteFailed and onFavouriteUpdatedById act. Both close
        // the progress dialog that the toggle flow leaves open.
        updateListener = new AudioDetailsListener() {

            @Override
            public void onFavouriteUpdated(AudioDetailsModel model, boolean isLiked, String message) {

            }

            @Override
            public void onFavouriteFailed(int audioId, String errorMessage) {
                dismissProgress();
                Toast.makeText(FavouriteActivity.this, getString(R.string.unable_to_update), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFavouriteUpdatedById(int id, boolean isFavourite, String message) {
                dismissProgress();
                // The local row is updated only when the server message matches the insert or
                // update success text. The row is loaded by id, saved with the new flag, and then
                // the list is reloaded and re-attached.
                if (message.equalsIgnoreCase(AppConstants.insertSuccessMessage) || message.equalsIgnoreCase(AppConstants.updateSuccessMessage)) {
                    try {
                        AudioTableModel fav = DatabaseService.getAudio(id);
                        DatabaseService.saveAudio(fav, isFavourite);
                        refreshList(true);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(FavouriteActivity.this, getString(R.string.unable_to_update), Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(FavouriteActivity.this, getString(R.string.unable_to_update), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFavouriteChanged(int id, String errorMessage) {

            }
        };
        audioFavouriteListener = new AudioActionListener() {
            @Override
            public void onFavouriteToggled(AudioTableModel item, boolean isFavorite) {
                try {
                    // Toggling does not touch the local database here. The change is applied in
                    // onFavouriteUpdatedById once the server confirms it.
                    apiClient.updateFavourite(PrefsUtils.getAuthToken(preferences), AppConstants.addRemoveFavoritePath, DatabaseService.getCurrentUser().getUserId(), item.getAudioId(), null, isFavorite, updateListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgress();
                    showCustomAlert(getString(R.string.unable_to_update));
                }

            }

            @Override
            public void onFavouriteChanged(AudioDetailsModel item, boolean isFavorite) {

            }
        };
        // The favourites are fetched from the server once. After SaveFavouriteTask marks them
        // synced, later opens read only the local database.
        if (!PrefsUtils.isFavouriteSynced(preferences)) {
            try {
                showProgress(null);
                apiClient.fetchFavourites(PrefsUtils.getAuthToken(preferences), AppConstants.favouriteListPath, DatabaseService.getCurrentUser().getUserId(), mainCallback);
            } catch (Exception e) {
                dismissProgress();
                e.printStackTrace();
            }
        } else {
            refreshList(true);
        }

        // The banner is shown only when ads are enabled in preferences and a network is available.
        // In every other case the ad container is hidden.
        if(PrefsUtils.isAdsEnabled(preferences)) {
            if(DialogUtils.isNetworkAvailable(this)){
                // Has an internet connection so show the banner
                adView.setVisibility(View.VISIBLE);
                AdView mAdView = (AdView)adView.findViewById(R.id.audioListingBannerAdView);
                BannerAdLoader.getInstance(this).loadBanner(mAdView);
            } else {
                adView.setVisibility(View.GONE);
            }
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // audioAdapter stays null until an audio list has been built, so the pause call is wrapped
        // in a try. Leaving without a list then still reaches super.onBackPressed.
        try {
            audioAdapter.triggerPauseClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * Loads the stored favourites for mediaType, rebuilds audioList and creates a fresh adapter of
     * the matching kind. When isNotifyAdapter is true it also installs a layout manager and the
     * adapter on the RecyclerView. When it is false the caller must attach the adapter itself, as
     * SaveFavouriteTask does.
     */
    private void refreshList(final boolean isNotifyAdapter) {
        try {
            List<AudioTableModel> audios = AudioSearchLoader.loadFavourites(mediaType);
            prepareList(audios);
            if (mediaType.equals("audio")) {
                audioAdapter = new AudioListAdapter(FavouriteActivity.this, audioList, apiClient, playerListener, playerManager, mediaPlayer, null, audioFavouriteListener, recyclerView);
            } else {
                gifAdapter = new GifAdapter(FavouriteActivity.this, gifManager, audioList, null, gifClickListener);
            }
            if (audioList.size() == 0) {
                // This method is also called from SaveFavouriteTask.doInBackground, so the
                // empty-state view is changed through runOnUiThread rather than directly.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noAudioLayout.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noAudioLayout.setVisibility(View.GONE);
                    }
                });

            }
            if (isNotifyAdapter) {
                if (mediaType.equals("audio")) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    recyclerView.setAdapter(audioAdapter);

                } else {
                    // Gifs are shown in a two-column grid, while audio uses a single-column list.
                    recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
                    recyclerView.setAdapter(gifAdapter);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(FavouriteActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the fetched favourites, marks them synced and builds the adapter on a background
     * thread, then attaches it on the main thread in onPostExecute.
     */
    private class SaveFavouriteTask extends AsyncTask<FavouriteMainModel, Void, Void> {
        @Override
        protected Void doInBackground(FavouriteMainModel... params) {
            try {
                // An empty reply is neither saved nor marked synced, so the next onCreate fetches
                // from the server again.
                if (params != null && params[0].getData().size() > 0) {
                    DatabaseService.saveFavourites(params[0]);
                    PrefsUtils.markFavouriteSynced(preferences);

                }
                // Passing false skips touching the RecyclerView from this background thread. The
                // adapter built here is attached in onPostExecute.
                refreshList(false);


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissProgress();
            if(!hasStoragePermission()) {
                requestStoragePermissions();
            }
            // A null adapter means the background refresh did not create an audio adapter. An
            // alert is shown, and the list is rebuilt on the main thread with attach enabled.
            if (audioAdapter == null) {
                showCustomAlert(getString(R.string.error_occured));
                refreshList(true);
            } else {
                recyclerView.setAdapter(audioAdapter);
            }
        }
    }

    @Override
    protected void onPause() {
        // Playback is paused whenever the screen leaves the foreground. The try covers the case
        // where no audio adapter exists yet.
        try {
            audioAdapter.triggerPauseClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Copies the loaded rows into a new audioList. Gif rows are first given a download link, so
     * the list that the gif adapter receives already carries the links.
     */
    private void prepareList(List<AudioTableModel> audios) {
        audioList = null;
        audioList = new ArrayList<>();
        if (mediaType.equals("gif")) {
            // Each gif row gets a link built from the key "prod/<language
            // lowercased>/gif/<fileName>". For example, language "EN" and file "a.gif" give
            // "prod/en/gif/a.gif". The link is stored in the row's extra text, with the expiry
            // taken from dateTwoMinutesAhead.
            for (int position = 0; position < audios.size(); position++) {

                String url = DialogUtils.createAwsStorageClient(getApplicationContext()).generatePresignedUrl(getString(R.string.AWS_BUCKET_NAME),
                        "prod/" + audios.get(position).getLanguage().toLowerCase() + File.separator + "gif" + File.separator + audios.get(position).getFileName(), DialogUtils.dateTwoMinutesAhead(getApplicationContext())).toString();

                audios.get(position).setExtraText(url);
            }
        }
        audioList.addAll(audios);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switching segments sets mediaType and rebuilds the list, which changes both the adapter
        // and the layout manager.
        switch (checkedId) {
            case R.id.rb_audio:
                mediaType = "audio";
                refreshList(true);
                break;
            case R.id.rb_gif:
                mediaType = "gif";
                refreshList(true);
                break;
        }
    }

    @Override
    protected void onResume() {

        // Only the gif view is refreshed on resume. The refresh runs prepareList again, which
        // gives every gif row a newly generated link with a new expiry.
        if (mediaType.equals("gif")) {
            refreshList(true);
        }

        super.onResume();
    }

    /**
     * Result of the favourite-list fetch passed to ApiRequester.fetchFavourites. onSuccess gets
     * the parsed model, and onError gets a message that is compared with the no-internet string.
     */
    public interface FavouriteMainCallback {
        void onSuccess(FavouriteMainModel mModel);

        void onError(String errorMessage);
    }
}
