/*
 * Shows the signed-in user's own audios from the local database, with playback, deletion and an
 * optional banner ad. On the first visit, when the sync flag is unset, the list is fetched from
 * the server. SaveAudiosTask then stores it off the main thread, sets the flag and fills the list.
 * Later visits read straight from the database. Items are played through the adapter, and
 * waveListener reports whether each audio is ready or failed. Toggling an item's favourite opens a
 * delete confirmation, which sends a server request. On success, updateListener removes the row
 * locally and rebuilds the list.
 */
package com.valsavan.hahahaa.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.action.AudioByIdLoader;
import com.valsavan.hahahaa.adapter.AudioListAdapter;
import com.valsavan.hahahaa.api.ApiRequester;
import com.valsavan.hahahaa.api.AudioPlayer;
import com.valsavan.hahahaa.api.BannerAdLoader;
import com.valsavan.hahahaa.listener.AudioActionListener;
import com.valsavan.hahahaa.listener.AudioDetailsListener;
import com.valsavan.hahahaa.listener.AudioWaveListener;
import com.valsavan.hahahaa.customui.CustomAdView;
import com.valsavan.hahahaa.model.AudioDetailsModel;
import com.valsavan.hahahaa.model.MyAudiosMainModel;
import com.valsavan.hahahaa.model.dbmodel.AudioTableModel;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.service.PlaybackHelper;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

import rm.com.audiowave.AudioWaveView;

public class MyAudiosActivity extends AppBaseActivity {
    /**
     * Singleton player taken in initComponents; onCreate reads mediaPlayer from it, and both are
     * handed to every adapter built here.
     */
    AudioPlayer playerManager;
    MediaPlayer mediaPlayer;
    /**
     * Rows as loaded from the database; displayedAudios is the separate copy the adapter receives.
     */
    List<AudioTableModel> audioList;
    private List<AudioTableModel> displayedAudios;
    private AudioListAdapter audioAdapter;
    private ApiRequester audioService;
    private SharedPreferences prefs;
    private boolean adsEnabled;
    private CustomAdView adView;
    private RecyclerView audioRecyclerView;
    private RelativeLayout noAudioLayout;
    int layoutMode = 2;
    private ImageView backButton;
    private TextView toolbarTitle;
    private AudioWaveListener waveListener;
    private AudioFetchListener fetchListener;
    private AudioDetailsListener updateListener;
    private AudioActionListener audioActionListener;

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Loads the current user's rows by user id, copies them and hides the progress shown by the
     * caller. It then builds a fresh adapter on every call, so a reload after a deletion replaces
     * the old adapter entirely. Exceptions are printed and swallowed.
     */
    private void populateAudioList() {
        try {
            audioList = AudioByIdLoader.loadUserAudios(DatabaseService.getCurrentUser().getUserId());
            setAudioList(audioList);
            dismissProgress();
            if (displayedAudios != null && displayedAudios.size() > 0) {
                audioAdapter = new AudioListAdapter(this, displayedAudios, audioService, waveListener, playerManager, mediaPlayer, null, audioActionListener, audioRecyclerView);
                audioRecyclerView.setAdapter(audioAdapter);
            } else {
                audioAdapter = new AudioListAdapter(this, new ArrayList<AudioTableModel>(), audioService, waveListener, playerManager,
                        mediaPlayer, null, audioActionListener, audioRecyclerView);
                audioRecyclerView.setAdapter(audioAdapter);
                noAudioLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new ArrayList holding the given rows, so later reassignment of audioList leaves the
     * adapter's list as it is.
     */
    private void setAudioList(List<AudioTableModel> audios) {
        displayedAudios = null;
        displayedAudios = new ArrayList<>();
        displayedAudios.addAll(audios);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_audios);
        // Must run before the next line, because initComponents is what assigns playerManager.
        initComponents();
        mediaPlayer = playerManager.getMediaPlayer();
        audioService = new ApiRequester(this);
        prefs = PrefsUtils.getPreferences(getApplicationContext());
        adsEnabled = PrefsUtils.isAdsEnabled(prefs);
        // The failure message is matched against string resources: no internet shows a snackbar, a
        // time error shows an alert, and anything else is shown as a toast. Every path ends by
        // hiding the progress dialog and pausing the adapter's playback.
        waveListener = new AudioWaveListener() {
            @Override
            public void onAudioFailed(String message) {
                if (message.equalsIgnoreCase(getString(R.string.no_internet))) {
                    showNoInternetSnackbar(audioRecyclerView);
                }
                else if (message.equals(getString(R.string.time_error))) {
                    showCustomAlert(getString(R.string.time_error_alert_msg));
                    audioAdapter.triggerPauseClick();
                    DialogUtils.dismissProgressDialog();
                }
                else {
                    Toast.makeText(MyAudiosActivity.this, message, Toast.LENGTH_SHORT).show();
                }
                DialogUtils.dismissProgressDialog();
                audioAdapter.triggerPauseClick();
            }

            @Override
            public void onAudioReady(String audioUrl, AudioWaveView audioWave) {
                DialogUtils.dismissProgressDialog();
                try {
                    PlaybackHelper.playFileIfPermitted(playerManager, mediaPlayer, MyAudiosActivity.this, audioUrl, audioWave, audioAdapter.getPlaybackListener());
                } catch (Exception e) {
                    e.printStackTrace();
                    audioAdapter.triggerPauseClick();
                }
            }
        };

        // Callbacks for the first-visit fetch. Success hands the response to SaveAudiosTask so the
        // database write stays off the UI thread.
        fetchListener = new AudioFetchListener() {
            @Override
            public void onFetchSucceeded(MyAudiosMainModel response) {
                try {
                    new SaveAudiosTask().execute(response);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(MyAudiosActivity.this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFetchFailed(String error) {
                // With no internet the screen falls back to whatever rows the database already
                // holds; other errors only show a toast and leave the list unset.
                dismissProgress();
                if (error.equalsIgnoreCase(getString(R.string.no_internet))) {
                    showNoInternetSnackbar(audioRecyclerView);
                    populateAudioList();
                }
                else {
                    Toast.makeText(MyAudiosActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            }
        };

        updateListener = new AudioDetailsListener() {
            @Override
            public void onFavouriteUpdated(AudioDetailsModel response, boolean isFavorite, String message) {

            }

            @Override
            public void onFavouriteUpdatedById(int audioId, boolean isFavorite, String message) {

            }

            // Any message other than the exact validation text counts as a successful delete. For
            // example, audio id 12 with another reply is looked up, removed from the local
            // database, and the list is reloaded. The validation text is shown as an alert
            // instead.
            @Override
            public void onFavouriteChanged(int audioId, String message) {
                dismissProgress();
                if (!message.equalsIgnoreCase("Please provide valid details")) {
                    try {
                        DatabaseService.deleteAudio(DatabaseService.getAudio(audioId));
                        populateAudioList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showCustomAlert(message);
                }
            }

            @Override
            public void onFavouriteFailed(int audioId, String error) {
                dismissProgress();
                Toast.makeText(MyAudiosActivity.this, getString(R.string.unable_to_update), Toast.LENGTH_SHORT).show();
            }
        };

        audioActionListener = new AudioActionListener() {
            @Override
            public void onFavouriteChanged(AudioDetailsModel audio, boolean isFavorite) {

            }

            // On this screen, toggling an item's favourite asks whether to delete it rather than
            // changing the favourite.
            @Override
            public void onFavouriteToggled(AudioTableModel audio, boolean isFavorite) {
                showDeleteDialog(audio.getAudioId());
            }
        };

        // The sync flag picks the data source. Progress is shown in both branches and later hidden
        // by populateAudioList or onFetchFailed.
        if (!PrefsUtils.isMyAudiosSynced(prefs)) {
            try {
                showProgress(null);
                audioService.fetchMyAudios(PrefsUtils.getAuthToken(prefs), AppConstants.myAudiosPath, DatabaseService.getCurrentUser().getUserId(), fetchListener);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            showProgress(null);
            populateAudioList();
        }

        // The banner loads only when ads are enabled and a network is present; otherwise its
        // container is removed from the layout.
        if(PrefsUtils.isAdsEnabled(prefs) && DialogUtils.isNetworkAvailable(this)) {
            adView.setVisibility(View.VISIBLE);
            AdView mAdView = (AdView) adView.findViewById(R.id.audioListingBannerAdView);
            BannerAdLoader.getInstance(this).loadBanner(mAdView);
        }
        else {
            adView.setVisibility(View.GONE);
        }

    }

    private void initComponents() {
        audioRecyclerView = (RecyclerView) findViewById(R.id.rv_audio_list);
        noAudioLayout = (RelativeLayout) findViewById(R.id.no_audio_Layout);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        backButton = (ImageView) findViewById(R.id.iv_toolbar_back);
        adView = (CustomAdView) findViewById(R.id.ad_view);
        toolbarTitle.setText(getString(R.string.my_audio));
        backButton.setOnClickListener(backClickListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        audioRecyclerView.setLayoutManager(linearLayoutManager);
        // Shared player instance, read in onCreate right after this method returns.
        playerManager = AudioPlayer.getInstance();
    }

    /**
     * Runs the database save in the background, then rebuilds the list on the UI thread.
     */
    private class SaveAudiosTask extends AsyncTask<MyAudiosMainModel, Void, Void> {

        @Override
        protected Void doInBackground(MyAudiosMainModel... audios) {
            try {
                // The save runs and the flag is set only when the response holds at least one
                // audio. An empty response leaves the flag unset, so the next visit fetches again.
                if(audios != null && audios[0].getData().size() > 0) {
                    DatabaseService.saveMyAudios(audios[0]);
                    PrefsUtils.markMyAudiosSynced(prefs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The list is rebuilt even if nothing was saved, and storage permission is requested
            // afterwards when it is missing.
            populateAudioList();
            if(!hasStoragePermission()) {
                requestStoragePermissions();
            }
        }
    }

    /**
     * Callbacks passed to fetchMyAudios; exactly one of them is expected per request.
     */
    public interface AudioFetchListener {
        void onFetchFailed(String error);
        void onFetchSucceeded(MyAudiosMainModel response);
    }

    @Override
    protected void onPause() {
        // audioAdapter stays null until populateAudioList first runs, for example while the
        // initial fetch is pending. The call is wrapped so that case cannot stop the pause.
        try {
            audioAdapter.triggerPauseClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        try {
            audioAdapter.triggerPauseClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * Confirmation dialog for deleting one audio. Its OK button sends the delete request, and the
     * outcome arrives through updateListener.
     */
    private void showDeleteDialog(final int audioId) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_with_cancel);
        dialog.setCanceledOnTouchOutside(true);
        TextView okBtn = (TextView) dialog.findViewById(R.id.tv_ok);
        TextView cancelBtn = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView message = (TextView) dialog.findViewById(R.id.tv_msg);
        ImageView logo = (ImageView) dialog.findViewById(R.id.appLogoImageView);
        message.setText(getString(R.string.delete_msg));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showProgress(null);
                try {
                    // Reuses the favourite endpoint with the delete path; the progress shown above
                    // is hidden in the listener's callbacks or in the catch below.
                    audioService.favouriteAudio(PrefsUtils.getAuthToken(prefs), AppConstants.audioDeletePath, DatabaseService.getCurrentUser().getUserId(), audioId, updateListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgress();
                    Toast.makeText(MyAudiosActivity.this, getString(R.string.unable_to_update), Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // This later call overrides the earlier true, so a touch outside the dialog no longer
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Full width with a transparent background, so only the custom layout's own shape is
        // visible.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }
}
