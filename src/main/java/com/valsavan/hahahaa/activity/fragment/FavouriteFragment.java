/*
 * Shows the user's favourites in one list, switching between audio and GIF items with a segmented
 * control. The current tab is held in tabType. On creation, if preferences say favourites are not
 * yet synced, they are fetched through ApiRequester. The callback then runs FavouriteLoadTask,
 * which marks the sync, stores the response through DatabaseService and builds an adapter, and
 * attaches that adapter once back on the main thread. Otherwise reloadAdapter reads favourites for
 * tabType from AudioSearchLoader and attaches either an AudioListAdapter in a single column or a
 * GifAdapter in a two-column grid. Toggling a favourite sends an update, and a success re-saves
 * the local record and rebuilds the list.
 */
package com.valsavan.hahahaa.activity.fragment;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bumptech.glide.RequestManager;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.action.AudioSearchLoader;
import com.valsavan.hahahaa.activity.FavouriteActivity;
import com.valsavan.hahahaa.activity.fragment.base.BaseListFragment;
import com.valsavan.hahahaa.adapter.AudioListAdapter;
import com.valsavan.hahahaa.api.AnalyticsTracker;
import com.valsavan.hahahaa.api.ApiRequester;
import com.valsavan.hahahaa.api.AudioPlayer;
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
import com.valsavan.hahahaa.utility.BackPressListener;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.FragmentBackHandler;
import com.valsavan.hahahaa.utility.PrefsUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rm.com.audiowave.AudioWaveView;

public class FavouriteFragment extends BaseListFragment implements RadioGroup.OnCheckedChangeListener, BackPressListener{

    private SegmentedGroup segmentedGroup;
    /**
     * Only "audio" and "gif" are assigned. The value picks the favourites query, the adapter and
     * the layout manager in reloadAdapter, and it starts at "audio", so the first load shows audio
     * items.
     */
    private String tabType = "audio";

    private ApiRequester favouriteApi;
    private FavouriteActivity.FavouriteMainCallback favouriteListener;
    private AudioDetailsListener updateListener;
    private AudioActionListener favouriteToggleListener;
    private AudioWaveListener waveListener;

    /**
     * Shared player from AudioPlayer.getInstance; it is handed to every AudioListAdapter built
     * here and to PlaybackHelper when audio is ready.
     */
    AudioPlayer mediaPlayerManager;
    MediaPlayer mediaPlayer;
    /**
     * Each reload rebuilds only the current tab's adapter, so the other field keeps its last
     * instance, or null if that tab has not been built yet.
     */
    AudioListAdapter audioAdapter;
    GifAdapter gifAdapter;
    SharedPreferences prefs;
    /**
     * Replaced on each reload; gifClickListener indexes into it, so a click index refers to the
     * list used by the adapter from the same reload.
     */
    private List<AudioTableModel> audioList;
    private RequestManager gifLoader;


    private final View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    /**
     * Shows segmentLayout and registers this fragment as the listener, so tab changes arrive in
     * onCheckedChanged.
     */
    private void setupSegmentedGroup(){
        segmentLayout.setVisibility(View.VISIBLE);
        segmentedGroup = segmentLayout.findViewById(R.id.audio_gif_segmented);
        segmentedGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Stores both values in the arguments bundle under "param1" and "param2".
     */
    public static FavouriteFragment newInstance(String param1, String param2) {
        FavouriteFragment fragment = new FavouriteFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a new audioList on every call, so an adapter built earlier keeps its old list. On the
     * GIF tab the passed items are changed in place: each extra text is overwritten with a link
     * built from the bucket name, a "prod/" key and the value from dateTwoMinutesAhead.
     */
    private void populateAudioList(List<AudioTableModel> items){
        audioList = null;
        audioList = new ArrayList<>();

        if(tabType.equals("gif")){
            // For GIFs, replace each item's URL with a link built from the bucket and the item's path
            for(int i=0; i < items.size(); i++){
                // The language is lower-cased. On Android File.separator is "/", so language
                // "Tamil" and file "a.gif" give the key "prod/tamil/gif/a.gif".
                String subPath = items.get(i).getLanguage().toLowerCase() + File.separator + "gif" + File.separator + items.get(i).getFileName();
                String bucketLink = DialogUtils.createAwsStorageClient(getActivity()).generatePresignedUrl(
                        getString(R.string.AWS_BUCKET_NAME),
                        "prod/" + subPath,
                        DialogUtils.dateTwoMinutesAhead(getActivity())
                ).toString();

                items.get(i).setExtraText(bucketLink);
            }

        }
        // Added after the GIF loop, so GIF items already carry their rebuilt links when an adapter
        // receives them.
        audioList.addAll(items);
    }

    /**
     * With reload false, the adapter is built but the RecyclerView is left untouched;
     * FavouriteLoadTask uses this and attaches the adapter in onPostExecute. Any exception, from
     * the loader, link building or the adapter constructor, is caught and shown as a toast with
     * its message, and the adapter field keeps its previous value.
     */
    private void reloadAdapter(boolean reload) {
        try{

            populateAudioList(AudioSearchLoader.loadFavourites(tabType));
            if(tabType.equals("audio")){
                // Gets the shared player, waveListener for download results and
                // favouriteToggleListener for favourite taps.
                audioAdapter = new AudioListAdapter(
                        getActivity(),
                        audioList,
                        favouriteApi,
                        waveListener,
                        mediaPlayerManager,
                        mediaPlayer,
                        null,
                        favouriteToggleListener,
                        recyclerView
                );
            }
            else {
                // Gets the Glide request manager for image loading and gifClickListener for taps.
                gifAdapter = new GifAdapter(
                        getActivity(),
                        gifLoader,
                        audioList,
                    null,
                        gifClickListener
                );
            }

            if (reload) {
                if (tabType.equals("audio")) {
                    // A new layout manager is set on every switch because audio uses one column
                    // and GIF a grid of 2 columns.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setAdapter(audioAdapter);
                }
                else {
                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                    recyclerView.setAdapter(gifAdapter);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), ""+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        try{
            // Pauses audio when the fragment leaves; the catch also covers audioAdapter being null
            // when only the GIF tab has been built.
            audioAdapter.triggerPauseClick();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        // Only the GIF tab is rebuilt on resume, which builds fresh links from
        // dateTwoMinutesAhead; the audio list is left as it is.
        if(tabType.equals("gif"))
            reloadAdapter(true);
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setupSegmentedGroup();
        // Starts with a single-column layout, which matches the audio tab that tabType starts on.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        mediaPlayerManager = AudioPlayer.getInstance();
        mediaPlayer = mediaPlayerManager.getMediaPlayer();

        favouriteApi = new ApiRequester(getActivity());
        prefs = PrefsUtils.getPreferences(getActivity());
        // Glide.with on the activity ties image requests to that activity's lifecycle.
        gifLoader = com.bumptech.glide.Glide.with(getActivity());

        waveListener = new AudioWaveListener() {
            @Override
            public void onAudioFailed(String error) {
                // No-internet errors show a snackbar, time errors show an alert, and any other
                // error is shown as a toast; in every case the progress dialog is dismissed and
                // playback is paused at the end.
                if(error.equalsIgnoreCase(getString(R.string.no_internet))){
                    showNoInternetSnackbar(recyclerView);
                }
                else if(error.equals(getString(R.string.time_error))){
                    showAlert(getString(R.string.time_error_alert_msg));
                    audioAdapter.triggerPauseClick();
                    DialogUtils.dismissProgressDialog();
                }
                else
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();

                DialogUtils.dismissProgressDialog();
                audioAdapter.triggerPauseClick();
            }

            @Override
            public void onAudioReady(String audioPath, AudioWaveView audioWaveView) {
                // The download dialog is dismissed before playback starts; if playback throws, the
                // adapter's playback is paused.
                DialogUtils.dismissProgressDialog();
                try{
                    PlaybackHelper.playFileIfPermitted(mediaPlayerManager, mediaPlayer, getActivity(), audioPath, audioWaveView, audioAdapter.getPlaybackListener());
                }
                catch (Exception e){
                    e.printStackTrace();
                    audioAdapter.triggerPauseClick();
                }
            }
        };

        favouriteListener = new FavouriteActivity.FavouriteMainCallback() {
            @Override
            public void onSuccess(FavouriteMainModel response) {
                try{
                    // The response goes to FavouriteLoadTask so the database write runs on a
                    // background thread.
                    new FavouriteLoadTask().execute(response);
                }
                catch (Exception e){
                    e.printStackTrace();
                    dismissProgress();
                    Toast.makeText(getActivity(), ""+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                dismissProgress();
                // Only a no-internet error falls back to the local database by reloading; other
                // errors only dismiss the progress dialog.
                if(error.equalsIgnoreCase(getString(R.string.no_internet))){
                    showNoInternetSnackbar(recyclerView);
                    dismissProgress();
                    reloadAdapter(true);
                }
            }
        };

        // Only onFavouriteUpdatedById acts; the other three callbacks ignore their results.
        updateListener = new AudioDetailsListener() {
            @Override
            public void onFavouriteChanged(int position, String message) {

            }

            @Override
            public void onFavouriteUpdated(AudioDetailsModel detailsModel, boolean autoPlay, String message) {

            }

            @Override
            public void onFavouriteUpdatedById(int audioId, boolean isFavourite, String message) {
                dismissProgress();
                // The two success constants are compared ignoring case. On success the stored
                // audio row is saved again with the new favourite flag, and the list is rebuilt
                // from the loader.
                if(message.equalsIgnoreCase(AppConstants.insertSuccessMessage) || message.equalsIgnoreCase(AppConstants.updateSuccessMessage)){
                    try{
                        DatabaseService.saveAudio(DatabaseService.getAudio(audioId), isFavourite);
                        reloadAdapter(true);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(getActivity(),
                                getString(R.string.unable_to_update),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                else
                    Toast.makeText(getActivity(),
                            getString(R.string.unable_to_update),
                            Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFavouriteFailed(int position, String error) {
                dismissProgress();
                Toast.makeText(getActivity(),
                        getString(R.string.unable_to_update),
                        Toast.LENGTH_SHORT).show();
            }
        };

        // Sends the user id, the audio id and the new favourite state. The result arrives in
        // updateListener.onFavouriteUpdatedById.
        favouriteToggleListener = new AudioActionListener() {
            @Override
            public void onFavouriteToggled(AudioTableModel audio, boolean isFavourite) {
                try{
                    // The auth token comes from prefs and the user id from DatabaseService's
                    // current user; an exception before the request shows an alert.
                    favouriteApi.updateFavourite(
                            PrefsUtils.getAuthToken(prefs),
                            AppConstants.addRemoveFavoritePath,
                            DatabaseService.getCurrentUser().getUserId(),
                            audio.getAudioId(), null,
                            isFavourite, updateListener);
                }
                catch (Exception e){
                    e.printStackTrace();
                    dismissProgress();
                    showAlert(getString(R.string.unable_to_update));
                }
            }

            @Override
            public void onFavouriteChanged(AudioDetailsModel detailsModel, boolean push) {

            }
        };


        // The fetch runs only while the synced flag is unset; FavouriteLoadTask sets it, so later
        // creations read local data straight away.
        if(!PrefsUtils.isFavouriteSynced(prefs)){
            try{
                showProgress(null);
                favouriteApi.fetchFavourites(
                        PrefsUtils.getAuthToken(prefs),
                        AppConstants.favouriteListPath,
                        DatabaseService.getCurrentUser().getUserId(),
                        favouriteListener
                );
            }
            catch (Exception e){
                dismissProgress();
                e.printStackTrace();
            }
        }
        else
            reloadAdapter(true);

    }

    private class FavouriteLoadTask extends AsyncTask<FavouriteMainModel, Void, Void> {

        @Override
        protected Void doInBackground(FavouriteMainModel... responses) {

            try{

                // The flag is set before saving, so it stays set even if the save below throws.
                PrefsUtils.markFavouriteSynced(prefs);
                // An empty data list leaves the database unchanged and only rebuilds from what is
                // stored.
                if(responses != null && responses[0].getData().size() > 0)
                    DatabaseService.saveFavourites(responses[0]);
                reloadAdapter(false);

            }
            catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            dismissProgress();
            // Storage permission is checked after every load, whatever the result.
            if(!hasStoragePermission())
                requestStoragePermission();
            // The current tab's adapter is attached. It is still null when every rebuild of that
            // tab so far has failed. In that case an alert is shown and a full reload attaches
            // whatever the current tab builds.
            if((tabType.equals("audio") ? audioAdapter : gifAdapter) == null){
                showAlert(getString(R.string.error_occured));
                reloadAdapter(true);
            }
            else{
                recyclerView.setAdapter(tabType.equals("audio") ? audioAdapter : gifAdapter);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // tabType is set before reloadAdapter, which reads it; analytics are logged after the
        // rebuild.
        switch (checkedId) {
            case R.id.rb_audio:
                tabType = "audio";
                reloadAdapter(true);
                AnalyticsTracker.getInstance(getContext()).logContentSelected("Favorite","Favorite - Audio","");
                break;
            case R.id.rb_gif:
                tabType = "gif";
                reloadAdapter(true);
                AnalyticsTracker.getInstance(getContext()).logContentSelected("Favorite","Favorite - GIF","");
                break;
        }
    }

    @Override
    public boolean handleBackPress() {
        // Back handling is passed to a FragmentBackHandler built for this fragment.
        return new FragmentBackHandler(this).handleBackPress();
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        // isAdded keeps the rebuild away from a fragment not yet attached. Each time the page
        // becomes visible, the list is rebuilt from local data.
        if(isAdded() && isVisible ) {
            AnalyticsTracker.getInstance(getContext()).logContentSelected("Favorite","Favorite - Home","");
            reloadAdapter(true);
        }

    }

    private GifAdapter.GifClickListener gifClickListener =  new GifAdapter.GifClickListener() {
        @Override
        public void onGifClick(int index) {
            // Without storage permission it asks for it, and shows the enable_storage alert when
            // requestStoragePermission returns true; with permission the tapped item from
            // audioList is downloaded under the favourites label.
            if(!hasStoragePermission()) {
                if (requestStoragePermission())
                    showAlert(getString(R.string.enable_storage));
            } else
                GifDownloader.INSTANCE.download(getChildFragmentManager(), audioList.get(index), getString(R.string.favourites));
        }
    };
}
