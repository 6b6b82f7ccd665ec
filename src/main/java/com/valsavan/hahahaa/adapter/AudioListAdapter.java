/*
 * Shows a list of audio rows in a RecyclerView with four row kinds: a plain audio row, an expanded
 * wave ("graph") row for the selected item, a loading row and a native ad row. Tapping a plain row
 * closes the current graph row and sets playedIndex. It then calls playAfterDelay, which on
 * another thread waits briefly and then refreshes the row on the main thread, so getItemViewType
 * switches it to the graph layout. When that graph row binds with waitingForPlay set, it starts
 * playback through PlaybackHelper with a listener tied to that holder. Its close button resets the
 * player, records pausedIndex and refreshes the row back to a plain one. A scroll listener asks
 * for more data near the end, and resetAdapter swaps in the new list.
 */
package com.valsavan.hahahaa.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.action.CategoryRepository;
import com.valsavan.hahahaa.activity.MyAudiosActivity;
import com.valsavan.hahahaa.api.ApiRequester;
import com.valsavan.hahahaa.api.AnalyticsTracker;
import com.valsavan.hahahaa.api.AudioPlayer;
import com.valsavan.hahahaa.api.FileDownloader;
import com.valsavan.hahahaa.api.NativeAdLoader;
import com.valsavan.hahahaa.listener.AudioActionListener;
import com.valsavan.hahahaa.listener.AudioWaveListener;
import com.valsavan.hahahaa.listener.CallbackListener;
import com.valsavan.hahahaa.listener.PositionListener;
import com.valsavan.hahahaa.listener.SimpleActionListener;
import com.valsavan.hahahaa.model.dbmodel.AudioTableModel;
import com.valsavan.hahahaa.model.dbmodel.UserTableModel;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.service.PlaybackHelper;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.util.List;

import rm.com.audiowave.AudioWaveView;

public class AudioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * List backing every row; adapter positions index into it directly, and resetAdapter replaces
     * it.
     */
    private List<AudioTableModel> audioList;
    private ApiRequester downloader;
    private AudioWaveListener callback;
    private SimpleActionListener playbackListener;
    private AudioActionListener favoriteManager;
    private PositionListener clickCallback;
    /**
     * List index of the row drawn as the graph row, or -1 for none.
     */
    private int playedIndex = -1;
    /**
     * List index of the row just closed; getItemViewType checks it before playedIndex, so that row
     * is forced back to a plain row.
     */
    private int pausedIndex = -1;
    /**
     * How close to the end the last visible row must be before more data is requested: with 1 and
     * 20 rows, the request fires once the last visible index reaches 19.
     */
    private int preloadOffset = 1;
    private int totalItemCount;
    private int lastVisibleIndex;
    private CallbackListener loadMoreListener;

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int viewTypeAudio = 1;
    private final int viewTypeGraph = 2;
    private final int viewTypeLoading = 3;
    private final int viewTypeAd = 4;

    private AudioPlayer playerController;
    private MediaPlayer mediaPlayer;
    /**
     * Last graph holder bound; closing, pausing and the completion callback all act on it.
     */
    private RecyclerView.ViewHolder currentHolder;
    private RecyclerView recyclerView;
    public Activity activity;

    private final boolean allowLoadMore = true;
    private final boolean isLocked = false;

    /**
     * True from a load-more request until clearLoading or resetAdapter runs; it stops each scroll
     * event from requesting again.
     */
    private boolean loading;
    private String color;
    private UserTableModel user;
    private NativeAdLoader adLoader;
    private boolean loadingAd;

    public AudioListAdapter(Activity act, List<AudioTableModel> items, ApiRequester dl, AudioWaveListener resp,
                            AudioPlayer controller, MediaPlayer player, String color,
                            AudioActionListener fav, RecyclerView view) {
        this.audioList = items;
        this.activity = act;
        this.playerController = controller;
        this.downloader = dl;
        this.callback = resp;
        this.mediaPlayer = player;
        this.favoriteManager = fav;
        this.recyclerView = view;
        this.color = color;
        user = DatabaseService.getCurrentUser();
        adLoader = new NativeAdLoader();
        loadingAd = false;



        // The RecyclerView must already have a LinearLayoutManager set, because the cast and every
        // scroll callback depend on it.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisibleIndex = layoutManager.findLastVisibleItemPosition();

                // More data is requested only if no request is pending, the last visible row is
                // within preloadOffset of the end, a listener is set and canLoadMore agrees.
                if (!loading && totalItemCount <= (lastVisibleIndex + preloadOffset)
                        && loadMoreListener != null && canLoadMore(layoutManager)) {
                    // When offline it returns without setting loading, so the next scroll event
                    // tries again.
                    if(!DialogUtils.isNetworkAvailable(act)){
                        return;
                    }
                    loadMoreListener.onLoadMore();
                    // Set after the request so later scroll events skip it until clearLoading is
                    // called.
                    loading = true;
                } else {
                    // Once the last visible row is at or past playedIndex (always true when it is
                    // -1), waitingForPlay is cleared, so a later rebind of the graph row does not
                    // restart playback.
                    if (layoutManager.findLastVisibleItemPosition() >= playedIndex) {
                        waitingForPlay = false;
                    }
                }
            }
        });

    }

    /**
     * Set by a tap on a plain row; while true, binding the graph row starts playback.
     */
    private boolean waitingForPlay = false;
    /**
     * Set when playback completes, so a rebind of the graph row shows the replay icon again; a
     * pause tap or a new selection clears it.
     */
    private boolean pendingReplay = false;

    /**
     * Recreated on every graph bind and tied to that holder. onPlaybackPaused casts the captured
     * holder.
     */
    private void createPlaybackListener(final RecyclerView.ViewHolder holder) {
        // Replaces the shared field on every graph bind, so getPlaybackListener returns the
        // listener for the most recently bound graph row.
        playbackListener = new SimpleActionListener() {
            @Override
            public void onPlaybackPaused() {
                AudioGraphViewHolder graphHolder  = (AudioGraphViewHolder) holder;
                graphHolder.shareLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPlaybackComplete() {

                // Completion uses currentHolder rather than the captured holder, so the replay
                // icon goes to the most recently bound graph row.
                pendingReplay = true;
                showReplayIcon(currentHolder);
            }
        };
    }


    public boolean isLoading() {
        return loading;
    }

    public SimpleActionListener getPlaybackListener() {
        return playbackListener;
    }

    /**
     * True while the last fully visible position comes before the last adapter position: with 20
     * rows and row 19 fully visible it returns false. The count comes from recyclerView's adapter,
     * not from audioList.
     */
    public boolean canLoadMore(LinearLayoutManager layoutManager) {
        return (layoutManager.findLastCompletelyVisibleItemPosition() < recyclerView.getAdapter().getItemCount() - 1);
    }

    /**
     * Rebinds every row from the new list, then clears loading so the scroll listener can request
     * the next batch.
     */
    public void resetAdapter(List<AudioTableModel> list, boolean addFooter) {
        this.audioList = list;
        notifyDataSetChanged();
        clearLoading();
    }

    @Override
    public int getItemCount() {
        return audioList.size();
    }

    public void setClickCallback(PositionListener callback) {
        this.clickCallback = callback;
    }

    public void clearLoading() {
        this.loading = false;
    }

    /**
     * Loading and ad flags are checked first, so those rows never become graph rows. Then
     * pausedIndex wins over playedIndex: with playedIndex 3, an unflagged row 3 gets the graph
     * type.
     */
    @Override
    public int getItemViewType(int position) {
        if (audioList.get(position).isSecondaryFlag()) {
            return viewTypeLoading;
        } else if(audioList.get(position).isTertiaryFlag()) {
            return viewTypeAd;
        }else if (pausedIndex == position) {
            return viewTypeAudio;  // show audio list view

        } else if (playedIndex == position) {
            return viewTypeGraph;   // show playing audio view

        } else {
            return viewTypeAudio;   // default
        }
    }

    /**
     * Acts as a tap on the current graph row's close button, resetting playback and reverting that
     * row. Any exception is printed and ignored.
     */
    private void clickCurrentPlayButton(){
        try {
            if (currentHolder instanceof AudioGraphViewHolder) {
               AudioGraphViewHolder holder = ((AudioGraphViewHolder) currentHolder);
                holder.closeButton.callOnClick();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The holder must be a graph holder, since the cast is unchecked. It swaps the pause icon for
     * the replay icon and shows the share buttons.
     */
    public void showReplayIcon(RecyclerView.ViewHolder holder){
        AudioGraphViewHolder graphHolder = (AudioGraphViewHolder) holder;
        graphHolder.pauseIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.replay_icon));
        graphHolder.shareLayout.setVisibility(View.VISIBLE);
    }

    private void shareAudioFile(String fileName, boolean whatsapp){
        if(whatsapp){
            // The WhatsApp flag picks which CategoryRepository share call receives the file name.
            CategoryRepository.shareToWhatsApp(activity, fileName);
        }else{
            CategoryRepository.shareToOthers(activity, fileName);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AudioItemViewHolder) {
            final AudioTableModel item = audioList.get(position);
            AudioItemViewHolder itemHolder = (AudioItemViewHolder) holder;

            itemHolder.audioNameView.setText(item.getTitle());
            itemHolder.movieNameView.setText(item.getFilmName());
            itemHolder.uploaderNameView.setText(item.getUserName());
            // In MyAudiosActivity the icon is a delete icon, matching the removal that its click
            // sends there.
            if(activity instanceof MyAudiosActivity){
                itemHolder.favIcon.setImageResource(R.drawable.delete_icon);
            }else {
                updateFavoriteIcon(item.isFavorite(), itemHolder.favIcon);
            }
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        } else if (holder instanceof AudioGraphViewHolder) {

            // Recorded before anything else, so close, pause and completion callbacks reach this
            // row.
            currentHolder = holder;
            AudioGraphViewHolder graphHolder = (AudioGraphViewHolder) holder;
            // Share buttons stay hidden until playback pauses or completes.
            graphHolder.shareLayout.setVisibility(View.GONE);
            String fileName = audioList.get(position).getFileName();
            // Path is the lowercased language, then "audio", then the file name: language "EN" and
            // "a.mp3" give "en/audio/a.mp3".
            String filePath = audioList.get(position).getLanguage().toLowerCase()
                    + File.separator + "audio"+ File.separator + fileName;
            // Created before playback starts so the listener handed to PlaybackHelper refers to
            // this holder.
            createPlaybackListener(holder);
            if (waitingForPlay) {
                try {
                    // Puts flat wave data in the view before playback begins.
                    byte[] rawData = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    graphHolder.waveView.setRawData(rawData);
                    DialogUtils.showProgressDialog(activity,"Buffering...",null);
                    // The controller gets this row's icon before playback so it updates the right
                    // view.
                    playerController.setIconView(graphHolder.pauseIcon);
                    PlaybackHelper.playIfPermitted(activity, mediaPlayer, filePath, fileName, downloader,
                            callback, playerController, graphHolder.waveView, playbackListener);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }else if(pendingReplay){
                showReplayIcon(currentHolder);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeAudio) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_list_item_layout, parent, false);
            return new AudioItemViewHolder(v);

        } else if (viewType == viewTypeAd) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_view_list_item_layout, parent, false);
            return new AdViewHolder(v);

        }else if (viewType == viewTypeGraph) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_graph_layout, parent, false);
            return new AudioGraphViewHolder(v);

        } else if (viewType == viewTypeLoading) {

            // Loading rows inflate from the activity; every other type inflates from the parent's
            // context.
            View view = LayoutInflater.from(activity).inflate(R.layout.item_loading_layout, parent, false);
            return new LoadingViewHolder(view);

        } else {

            // Any unknown type falls back to a plain audio row.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_list_item_layout, parent, false);
            return new AudioItemViewHolder(v);
        }
    }

    private void updateFavoriteIcon(boolean value, ImageView iconView) {
        if (value) {
            iconView.setImageResource(R.drawable.music_fav_enable);
        } else {
            iconView.setImageResource(R.drawable.music_fav);
        }
    }

    /**
     * Public way to close the current graph row; does nothing if no graph row has been bound.
     */
    public void triggerPauseClick() {
        RecyclerView.ViewHolder currHolder = currentHolder;
        if (currHolder == null) {
            return;
        } else {
            if (currHolder instanceof AudioGraphViewHolder) {
                ((AudioGraphViewHolder) currHolder).closeButton.callOnClick();
            }
        }
    }
    ///////////// ViewHolder Class Related methods /////////////////////

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Plain audio row; its click, favorite and long-press handlers are wired once at creation and
     * read the row's position when clicked.
     */
    public class AudioItemViewHolder extends RecyclerView.ViewHolder {
        public TextView audioNameView;
        public TextView movieNameView;
        public TextView uploaderNameView;
        public ImageView audioIcon;
        public ImageView movieIcon;
        public LinearLayout detailsLayout;
        public ImageView favIcon;
        public View divider;

        public AudioItemViewHolder(View v) {
            super(v);
            detailsLayout = (LinearLayout) v.findViewById(R.id.details_parent_layout);
            favIcon = (ImageView) v.findViewById(R.id.iv_fav_icon);
            audioNameView = (TextView) v.findViewById(R.id.tv_audio);
            movieNameView = (TextView) v.findViewById(R.id.tv_movie_name);
            uploaderNameView = (TextView) v.findViewById(R.id.tv_uploader_name);
            audioIcon = (ImageView) v.findViewById(R.id.iv_audio);
            movieIcon = (ImageView) v.findViewById(R.id.iv_movie);
            divider = v.findViewById(R.id.item_divider);

            detailsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at click time so a recycled holder acts on the row it now
                    // shows.
                    int itemPosition = getItemPosition();
                    // The saved file's name is looked up in external storage, so playback
                    // still works offline if the file is already there.
                    String text = audioList.get(itemPosition).getFileName();
                    // Playback is blocked only when the device is offline and the file is not
                    // already saved; the current graph row is still closed.
                    if(!DialogUtils.isNetworkAvailable(activity) && !DialogUtils.fileExistsInExternalDir(activity,text)){
                        DialogUtils.showNoInternetSnackbar(activity, recyclerView);
                        clickCurrentPlayButton();
                        return;
                    }
                    // On Android 6 and later, missing storage permission shows a message and
                    // closes the current row without selecting this one.
                    if(DialogUtils.isMarshmallowOrLater() && !DialogUtils.hasStoragePermission(activity)){
                        DialogUtils.showMessageDialog(activity.getString(R.string.enable_storage),activity);
                        clickCurrentPlayButton();
                    } else{
                        // Closing first reverts the old graph row (its refresh sees playedIndex
                        // pointing elsewhere). Then this row becomes the played one, and its
                        // delayed refresh turns it into the graph row.
                        clickCurrentPlayButton();
                        pausedIndex = -1;
                        playedIndex = itemPosition;
                        playAfterDelay(itemPosition);
                        // The refresh waits 28 ms on another thread, so this flag is set before
                        // the new graph row binds and starts playback.
                        waitingForPlay = true;
                        pendingReplay = false;
                        String title = audioList.get(itemPosition).getTitle();
                        AnalyticsTracker.getInstance(v.getContext()).logContentSelected("Audio","Audio - " +
                                title +" -  Played","");
                    }
                }
            });

            favIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!DialogUtils.isNetworkAvailable(activity)) {
                        DialogUtils.showMessageDialog(activity.getString(R.string.no_internet),activity);
                        return;
                    }

                    int itemPosition = getItemPosition();
                    // In MyAudiosActivity the tap always reports false (removal) and leaves the
                    // local flag unchanged. Elsewhere the flag is flipped, the icon is updated at
                    // once, and then the listener is told.
                    if(activity instanceof MyAudiosActivity){
                        favoriteManager.onFavouriteToggled(audioList.get(itemPosition), false);
                    }else{
                        boolean val = !audioList.get(itemPosition).isFavorite();
                        audioList.get(itemPosition).setFavorite(val);
                        updateFavoriteIcon(val, favIcon);

                        favoriteManager.onFavouriteToggled(audioList.get(itemPosition), val);
                        String title =  audioList.get(itemPosition).getTitle();
                        String favStatus= (val) ? " Add Favorite" : " Remove Favorite";
                        AnalyticsTracker.getInstance(v.getContext()).logContentSelected("Audio","Audio - " +
                                title + " - " + favStatus,"");
                    }
                }
            });

            detailsLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // When offline the long press is not consumed; otherwise it is consumed even
                    // when no callback is set.
                    if (!DialogUtils.isNetworkAvailable(activity)) {
                        DialogUtils.showMessageDialog(activity.getString(R.string.no_internet),activity);
                        return false;
                    }
                    if (clickCallback != null) {
                        int itemPosition = getItemPosition();
                        clickCallback.onAudioSelected(audioList.get(itemPosition).getAudioId());
                    }
                    return true;
                }
            });
        }

        /**
         * For an XRecyclerView one is subtracted from the adapter position to get the audioList
         * index: adapter position 4 maps to index 3.
         */
        public int getItemPosition() {
            int itemPosition;
            if (recyclerView instanceof XRecyclerView) {
                itemPosition = getAdapterPosition() - 1;
            } else {
                itemPosition = getAdapterPosition();
            }
            return itemPosition;
        }
    }

    /**
     * Expanded row for the selected item, with the wave, pause, close, share and download
     * controls.
     */
    public class AudioGraphViewHolder extends RecyclerView.ViewHolder {
        public AudioWaveView waveView;
        public FrameLayout touchArea;
        public RelativeLayout pauseButtonLayout;
        public ImageView pauseIcon;
        public RelativeLayout closeButton;
        public LinearLayout shareLayout;
        public Button whatsAppButton;
        public Button shareButton;
        public ImageView downloadIcon;


        public AudioGraphViewHolder(View v) {
            super(v);
            waveView = (AudioWaveView) v.findViewById(R.id.wave);
            touchArea = (FrameLayout) v.findViewById(R.id.touch_audioWave);
            pauseButtonLayout = (RelativeLayout) v.findViewById(R.id.btn_pause);
            pauseIcon = (ImageView) v.findViewById(R.id.iv_pause);
            closeButton = (RelativeLayout) v.findViewById(R.id.btn_close);
            shareLayout = (LinearLayout) v.findViewById(R.id.share_layout);

            whatsAppButton = (Button) v.findViewById(R.id.btn_whatsApp);
            shareButton = (Button) v.findViewById(R.id.btn_share);
            downloadIcon = (ImageView) v.findViewById(R.id.iv_down_icon);

            touchArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            pauseButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pausing or resuming drops the replay state and hides the share buttons until
                    // the next pause or completion.
                    pendingReplay = false;
                    shareLayout.setVisibility(View.GONE);
                    playerController.togglePlayback(pauseIcon);
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close resets the player and wave and marks this row paused. The delayed
                    // refresh then rebinds it as a plain row. Other handlers reuse this button
                    // through callOnClick.
                    int itemPosition = getItemPosition();
                    playerController.reset(waveView);
                     playedIndex = -1;
                     pausedIndex = itemPosition;
                      playAfterDelay(itemPosition);
                }
            });

            whatsAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int itemPosition = getItemPosition();
                    String fileName = audioList.get(itemPosition).getFileName();
                    shareAudioFile(fileName, true);
                    // After sharing, the row is closed the same way as a close tap.
                    closeButton.callOnClick();
                    String title = audioList.get(itemPosition).getTitle();
                    AnalyticsTracker.getInstance(v.getContext()).logContentSelected("Audio","Audio - " +
                            title +" -  Shared","");
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int itemPosition = getItemPosition();
                    String fileName = audioList.get(itemPosition).getFileName();
                    shareAudioFile(fileName, false);
                    closeButton.callOnClick();
                    String title = audioList.get(itemPosition).getTitle();
                    AnalyticsTracker.getInstance(v.getContext()).logContentSelected("Audio","Audio - " +
                            title +" -  Shared","");
                }
            });

            downloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Download needs storage permission on Android 6 and later.
                    if(DialogUtils.isMarshmallowOrLater() && !DialogUtils.hasStoragePermission(activity)){
                        DialogUtils.showMessageDialog(activity.getString(R.string.enable_storage),activity);
                        return;
                    }
                    int itemPosition = getItemPosition();
                    String fileName = audioList.get(itemPosition).getFileName();
                    // The saved copy is looked up by file name directly in the app's external
                    // files directory; if it is missing the tap does nothing.
                    File file = new File(v.getContext().getExternalFilesDir(null)+ File.separator + fileName);
                    String audioName = audioList.get(itemPosition).getTitle();
                    if(file.exists()){
                        Uri uri = Uri.fromFile(file);
                        new FileDownloader().downloadFile(uri, audioName, "audio");
                    }
                }
            });
        }

        public int getItemPosition() {
            int itemPosition;
            if (recyclerView instanceof XRecyclerView) {
                itemPosition = getAdapterPosition() - 1;
            } else {
                itemPosition = getAdapterPosition();
            }
            return itemPosition;
        }
    }

    /**
     * Ad row; the ad loads once when the holder is created, not on each bind, so a recycled ad row
     * keeps its loaded ad.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = (LinearLayout) itemView.findViewById(R.id.native_ad_container);
            adLoader.loadNativeAd(activity, adContainer);
        }
    }

    // Refreshes the row after a short pause so its view type can switch.
    public void playAfterDelay(int position){
        // Each call starts a new thread; PlayDelayTask sleeps 28 ms, then posts a NextItemTask to
        // the main thread, which refreshes adapter position position + 1, the row's position once
        // the XRecyclerView offset is added back.
        Thread t = new Thread(new PlayDelayTask(this, position));
        t.start();
    }
}
