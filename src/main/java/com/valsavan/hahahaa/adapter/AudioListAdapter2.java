/*
 * A RecyclerView adapter for a list of audio clips, where each item shows as a plain row, an ad
 * row, or an expanded waveform row for the clip being played. Tapping a plain row records it as
 * playingPosition, sets playOnBind and schedules a DelayedPlayTask. That task sleeps briefly and
 * then posts notifyItemChanged to the main thread. The rebind asks getItemViewType, which now
 * returns the graph type, and onBindViewHolder starts playback through PlaybackHelper. Closing
 * reverses this by setting closedPosition and refreshing the row back to plain, with
 * closedPosition, playingPosition, playOnBind, isReplaying and currentHolder shared across these
 * steps.
 */
package com.valsavan.hahahaa.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.Toast;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.action.CategoryRepository;
import com.valsavan.hahahaa.activity.MyAudiosActivity;
import com.valsavan.hahahaa.activity.SearchActivity;
import com.valsavan.hahahaa.api.AnalyticsTracker;
import com.valsavan.hahahaa.api.ApiRequester;
import com.valsavan.hahahaa.api.AudioPlayer;
import com.valsavan.hahahaa.api.FileDownloader;
import com.valsavan.hahahaa.api.NativeAdLoader;
import com.valsavan.hahahaa.listener.AudioActionListener;
import com.valsavan.hahahaa.listener.AudioWaveListener;
import com.valsavan.hahahaa.listener.SimpleActionListener;
import com.valsavan.hahahaa.model.AudioDetailsModel;
import com.valsavan.hahahaa.model.dbmodel.UserTableModel;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.service.PlaybackHelper;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.util.List;

import rm.com.audiowave.AudioWaveView;

/**
 * Positions passed to notify calls are a list index plus one, and both holders' getCurrentPosition
 * subtract that one again.
 */
public class AudioListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * STATE MANAGEMENT TRACKERS
     * ------------------------
     * These integer flags act as the "traffic controllers" for the RecyclerView.
     * They determine which layout to show and how to react to user scrolls.
     */
    // Tracks the 'index' of a specific item that was closed or is currently playing.
    // It acts as a lookup: "If a row at index X asks for a view type,
    // should it be the Wave Graph?"
    private int closedPosition = -1;
    /**
     * -1 means no row is expanded. getItemViewType checks closedPosition first, so an index that
     * matches both resolves to the plain layout.
     */
    private int playingPosition = -1;

    // Defines constants for different UI section (view types).
    private final int TYPE_AUDIO = 1;
    /**
     * Only the match with playingPosition in getItemViewType yields this type, and playingPosition
     * holds a single index, so only one position can be a wave row.
     */
    private final int TYPE_GRAPH = 2;
    private final int TYPE_LOADING = 3;
    /**
     * Returned for items whose isAd() is true, unless that index equals closedPosition.
     */
    private final int TYPE_AD = 4;

    private final int TYPE_GRAPH_FALLBACK = 2;
    private final boolean autoPlay = true, repeat = false;
    /**
     * Set to true on each row tap, and set to false by the scroll listener once the last visible
     * position reaches playingPosition.
     */
    private boolean canAutoScroll = true;
    /**
     * Set when playback completes. While it is set, binding the wave row shows the replay icon
     * instead of starting playback. A tap on pause or on another row clears it.
     */
    private boolean isReplaying = false;
    /**
     * Set by a tap on an audio row. The next bind of the wave row starts playback and clears it, so
     * a later rebind (a paused row scrolled back into view) leaves the player as it is.
     */
    private boolean playOnBind = false;
    /**
     * The wave row bound most recently. closeCurrentAudioSafely and stopCurrentAudio reach the
     * open row through it, and the close handler does not clear it.
     */
    private RecyclerView.ViewHolder currentHolder;
    public Activity mainActivity;
    AudioWaveListener audioWaveListener;
    ApiRequester apiRequester;
    NativeAdLoader nativeAds;
    private AudioPlayer audioPlayer;

    // Stores the audio metadata (titles, URLs, etc.) shown in the list.
    private List<AudioDetailsModel> audioDetailsModelList;
    /**
     * Handed to PlaybackHelper together with audioPlayer on each playback start.
     */
    private MediaPlayer mediaPlayer;
    private AudioActionListener favouriteListener;
    private String color;
    private XRecyclerView recyclerView;
    private UserTableModel usr;
    /**
     * Rebuilt by bindCallbacks on every wave bind so that it targets the current wave holder. It
     * is handed out through getPlaybackCallback.
     */
    private SimpleActionListener playbackCallback;
    private boolean loading;


    public AudioListAdapter2(Activity mainActivity,
                             List<AudioDetailsModel> rows,
                             ApiRequester requester,
                             AudioWaveListener listener,
                             AudioPlayer audioPlayer,
                             MediaPlayer mediaPlayer,
                             String color,
                             AudioActionListener favouriteListener,
                             XRecyclerView recyclerView) {

        this.audioDetailsModelList = rows;
        this.mainActivity = mainActivity;
        this.audioPlayer = audioPlayer;
        this.apiRequester = requester;
        this.audioWaveListener = listener;
        this.mediaPlayer = mediaPlayer;
        this.favouriteListener = favouriteListener;
        this.color = color;
        // Read once here. Every wave bind later calls usr.getLanguage() to build the playback
        // path, so a user must exist when the adapter is constructed.
        usr = DatabaseService.getCurrentUser();
        this.recyclerView = recyclerView;

        // One loader is shared by all ad rows, and each AdViewHolder asks it to fill its container
        // when the holder is created.
        nativeAds = new NativeAdLoader();

        // The scroll listener is attached only for linear layouts, because it needs
        // findLastVisibleItemPosition.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // With nothing playing (-1), any scroll passes this test. Example:
                    // playingPosition 5 and last visible position 5 turn auto-scroll off.
                    if (layoutManager.findLastVisibleItemPosition() >= playingPosition) {
                        canAutoScroll = false;
                    }
                }
            });
        }
    }

    /**
     * The callback captures this holder. Completion puts the replay icon and share bar on this
     * row, and a pause reveals the share bar.
     */
    private void bindCallbacks(final RecyclerView.ViewHolder holder) {
        playbackCallback = new SimpleActionListener() {
            @Override
            public void onPlaybackComplete() {
                // This is set before showReplay so that a later rebind of this row keeps the
                // replay state instead of starting playback again.
                isReplaying = true;
                showReplay(holder);
            }

            @Override
            public void onPlaybackPaused() {
                ((WaveViewHolder) holder).shareLayout.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Utility: Safely closes the current audio UI before opening a new one.
     * This prevents multiple Wave Graphs from being open at the same time.
     */
    private void closeCurrentAudioSafely() {
        // Goes through the close button's click handler, so the player reset, the flag changes and
        // the row refresh all happen exactly as on a user tap. Exceptions are printed and
        // swallowed.
        try {
            // The instanceof test also skips a null holder, which is the case before any wave row
            // has been bound.
            if (currentHolder instanceof WaveViewHolder)
                ((WaveViewHolder) currentHolder).closeButton.callOnClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles sharing audio file paths either via WhatsApp or others
     */
    private void shareAudio(String filePath, boolean isWhatsApp) {
        if (isWhatsApp)
            CategoryRepository.shareToWhatsApp(mainActivity, filePath);
        else CategoryRepository.shareToOthers(mainActivity, filePath);
    }

    /**
     * Updates the visual heart icon based on isFavourite status.
     * Uses different drawables for 'Enabled' vs 'Disabled' states.
     */
    private void setFavIcon(boolean isFavourite, ImageView favIconView) {
        if (isFavourite) favIconView.setImageResource(R.drawable.music_fav_enable);
        else favIconView.setImageResource(R.drawable.music_fav);
    }

    /**
     * Closes the last bound wave row the way a tap on its close button does. It does nothing if no
     * wave row has been bound.
     */
    public void stopCurrentAudio() {
        if (currentHolder != null) ((WaveViewHolder) currentHolder).closeButton.callOnClick();
    }

    public boolean isLoading() {
        return loading;
    }

    public SimpleActionListener getPlaybackCallback() {
        return playbackCallback;
    }

    /**
     * When the list is null, the given list becomes the backing list itself, so later appends also
     * change the caller's list. After the insert notification, loading is cleared.
     */
    public void addAudios(List<AudioDetailsModel> audioList, boolean userRefresh, int page) {
        if (audioDetailsModelList == null) audioDetailsModelList = audioList;
        else audioDetailsModelList.addAll(audioList);
        // Computed after the append: the previous size, plus one for the XRecyclerView's header
        // row, and the count added. Example: 20 rows plus 10 new gives 21 and 10.
        notifyItemRangeInserted(audioDetailsModelList.size() - audioList.size() + 1, audioList.size());
        finishLoading();
    }

    /**
     * Each call starts a new thread. The refresh itself runs on the main thread through
     * DelayedPlayTask.
     */
    public void scheduleDelayedPlay(int position) {
        new Thread(new DelayedPlayTask(position)).start();
    }

    public void finishLoading() {
        loading = false;
    }

    /**
     * The holder is cast without a check, so callers pass only wave holders.
     */
    public void showReplay(RecyclerView.ViewHolder holder) {
        ((WaveViewHolder) holder).pauseIcon.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.replay_icon));
        ((WaveViewHolder) holder).shareLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return audioDetailsModelList.size();
    }


    //  determine which view to use for a specific adapter position
    @Override
    public int getItemViewType(int position) {
        // If this item was just closed, show the Simple Text/Icon view
        if (closedPosition == position) return TYPE_AUDIO;
        // If this item is an Ad, return its specific view type
        else if (audioDetailsModelList.get(position).isAd()) return TYPE_AD;
        // If this item is the one currently playing music, show the Graph
        else if (playingPosition == position) return TYPE_GRAPH;
        // Otherwise, show the default Simple Audio item
        return TYPE_AUDIO;
    }

    //  bind data to the views
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        /**===========================   Simple Audio Item    ===========================**/
        if (holder instanceof AudioViewHolder) {
            // Plain rows show the title, film name and uploader, and set the heart icon from the
            // item's favourite flag using the same drawables as setFavIcon.
            AudioDetailsModel audio = audioDetailsModelList.get(position);
            ((AudioViewHolder) holder).audioTitle.setText(audio.getTitle());
            ((AudioViewHolder) holder).filmName.setText(audio.getFilmName());
            ((AudioViewHolder) holder).uploaderName.setText(audio.getUploadedUser());

            if (audio.isFavourite())
                ((AudioViewHolder) holder).favIcon.setImageResource(R.drawable.music_fav_enable);
            else ((AudioViewHolder) holder).favIcon.setImageResource(R.drawable.music_fav);
        }
        /**===========================   Loading Item    ===========================**/
        else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
        /**===========================   Audio Wave Item    ===========================**/
        else if (holder instanceof WaveViewHolder) {
            if (color != null) {
                // Color.parseColor accepts strings such as "#FF5722" and throws
                // IllegalArgumentException on a string it does not recognise.
                int tintColor = Color.parseColor(color);
                ((WaveViewHolder) holder).waveView.setWaveColor(tintColor);
            }
            /* Set the current holder, so we can control that item's UI elements anytime */
            currentHolder = holder;

            ((WaveViewHolder) holder).shareLayout.setVisibility(View.GONE);

            String fileName = audioDetailsModelList.get(position).getFileName();
            String lang  = usr.getLanguage().toLowerCase();
            // Path relative to the server: the lowercased language, "audio", then the file name.
            // Example: language "Tamil" and "a101.mp3" give "tamil/audio/a101.mp3".
            String url = lang+File.separator+"audio"+File.separator+fileName;
            // Built before playback so that the callback passed below refers to this holder.
            bindCallbacks(holder);
            // Replay state takes priority over playOnBind, so after completion a rebind shows the
            // replay icon and does not restart playback.
            if (isReplaying) {
                showReplay(currentHolder);
            } else if (playOnBind && !audioPlayer.getMediaPlayer().isPlaying()) {   //  Start playback, once per tap.
                // Cleared before the call, so a failure inside the try block is not retried on the
                // next bind.
                playOnBind = false;
                try {
                    ((WaveViewHolder) holder).waveView.setRawData(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
                    DialogUtils.showProgressDialog(mainActivity, "Buffering...", null);
                        // The player gets this row's pause icon and wave view, plus the
                        // playbackCallback just built, so completion and pause events reach this
                        // row.
                        audioPlayer.setIconView(((WaveViewHolder) holder).pauseIcon);
                        PlaybackHelper.playIfPermitted(mainActivity, mediaPlayer, url, fileName, apiRequester, audioWaveListener, audioPlayer, ((WaveViewHolder) holder).waveView, playbackCallback);
                } catch (Exception e) {
                    // Because playOnBind is already false, the user has to tap the row again after
                    // a failure here.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unified Creator: Decides which UI template to inflate based on data type
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        /**===========================   Ad / Simple Audio Item    ===========================**/
        if (viewType == TYPE_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_view_list_item_layout, parent, false);
            // The ad holder loads its native ad in its constructor, so an ad is requested each
            // time an ad holder is created, not each time one is bound.
            holder = new AdViewHolder(view);
        } else if (viewType == TYPE_AUDIO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_list_item_layout, parent, false);
            holder = new AudioViewHolder(view);
        }
        /**===========================   Audio Wave Item   ===========================**/
        else if (viewType == TYPE_GRAPH) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_graph_layout, parent, false);
            holder = new WaveViewHolder(view);
        }
        /**===========================   Loading Item    ===========================**/
        else if (viewType == TYPE_LOADING) {
            View view = LayoutInflater.from(mainActivity).inflate(R.layout.item_loading_layout, parent, false);
            holder = new LoadingViewHolder(view);
        } else {
            // Any other view type falls back to the plain audio row.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_list_item_layout, parent, false);
            holder = new AudioViewHolder(view);
        }
        return holder;
    }

    /**==============================================    Simple Audio Item    ==============================================**/
    public class AudioViewHolder extends RecyclerView.ViewHolder {
        /**
         * favButton and favIcon are both looked up by R.id.iv_fav_icon, so they are the same view.
         * The click listener and the drawable change apply to that one view.
         */
        public ImageView audioIcon, movieIcon, favButton, favIcon;
        public TextView audioTitle, filmName, uploaderName;
        public LinearLayout detailsLayout;
        public View divider;

        public AudioViewHolder(View view) {
            super(view);

            detailsLayout = view.findViewById(R.id.details_parent_layout);

            favButton = view.findViewById(R.id.iv_fav_icon);
            audioTitle = view.findViewById(R.id.tv_audio);
            filmName = view.findViewById(R.id.tv_movie_name);
            uploaderName = view.findViewById(R.id.tv_uploader_name);

            audioIcon = view.findViewById(R.id.iv_audio);
            movieIcon = view.findViewById(R.id.iv_movie);
            favIcon = view.findViewById(R.id.iv_fav_icon);

            divider = view.findViewById(R.id.item_divider);
            detailsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list index is one below getAdapterPosition(), matching the +1 added in
                    // NextPositionTask.
                    int index = getCurrentPosition();
                    // A row no longer bound to a position (while the list is being updated) does
                    // nothing.
                    if (index < 0) return;
                    // The file name playback saves under, e.g. "a101.mp3". Playback is allowed
                    // offline when a local file with this name exists.
                    String fileId = audioDetailsModelList.get(index).getFileName();
                    // On the search screen, the search input loses focus before playback starts.
                    if (mainActivity instanceof SearchActivity) {
                        ((SearchActivity) mainActivity).clearSearchFocus();
                    }

                    // Playback is blocked only when the device is offline and no local copy
                    // exists. Either a connection or a saved file lets it proceed.
                    if (!DialogUtils.isNetworkAvailable(mainActivity) &&
                            !DialogUtils.fileExistsInExternalDir(mainActivity, fileId)) {
                        DialogUtils.showNoInternetSnackbar(mainActivity, recyclerView);
                        // Any wave row that is open is also closed.
                        closeCurrentAudioSafely();
                    } else {
                        // Before Android 6.0, no runtime storage permission is checked.
                        if (!DialogUtils.isMarshmallowOrLater() ||
                                DialogUtils.hasStoragePermission(mainActivity)) {
                            // Example: wave row at 3 and a tap on 7. The close handler sets
                            // closedPosition to 3 and schedules a refresh of 3. The next lines
                            // then set closedPosition to -1 and playingPosition to 7. When both
                            // delayed refreshes run, row 3 rebinds as plain and row 7 as the wave
                            // row.
                            closeCurrentAudioSafely();

                            closedPosition = -1;
                            playingPosition = index;

                            // The refresh runs later on the main thread. By then the flags set
                            // below are in place, so the rebind sees playOnBind as true.
                            scheduleDelayedPlay(index);

                            canAutoScroll = true;
                            isReplaying = false;
                            playOnBind = true;

                            String name = audioDetailsModelList.get(index).getTitle();
                            AnalyticsTracker.getInstance(view.getContext())
                                    .logContentSelected("Audio", "Audio - " + name + " -  Played", "");
                        } else {
                            DialogUtils.showMessageDialog(mainActivity.getString(R.string.enable_storage), mainActivity);
                            closeCurrentAudioSafely();
                        }
                    }
                }
            });
            favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both branches need a network connection. When offline, a toast is shown and
                    // nothing else changes.
                    if (DialogUtils.isNetworkAvailable(mainActivity)) {
                        int index = getCurrentPosition();
                        if (index < 0) return;
                        // On MyAudiosActivity a tap always reports removal (false), and the item's
                        // flag and icon are left for the listener to handle.
                        if (mainActivity instanceof MyAudiosActivity) {
                            favouriteListener.onFavouriteChanged(audioDetailsModelList.get(index), false);
                        } else {
                            // The flag is flipped and the icon updated locally before the listener
                            // is told. Example: a non-favourite becomes true and shows the enabled
                            // heart.
                            boolean val = !audioDetailsModelList.get(index).isFavourite();
                            audioDetailsModelList.get(index).setFavourite(val);
                            setFavIcon(val, favIcon);
                            favouriteListener.onFavouriteChanged(audioDetailsModelList.get(index), val);

                            String name = audioDetailsModelList.get(index).getTitle();
                            String txt = val ? " Add Favorite" : " Remove Favorite";
                            AnalyticsTracker.getInstance(view.getContext())
                                    .logContentSelected("Audio", "Audio - " + name + " - " + txt, "");
                        }
                    } else {
                        Toast.makeText(mainActivity, mainActivity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

        /**
         * Adapter position minus the header row. RecyclerView.NO_POSITION (-1) gives -2, which the
         * index < 0 checks in the click handlers catch.
         */
        public int getCurrentPosition() {
            return (getAdapterPosition() - 1);
        }
    }

    /**==============================================    Loading Item    ==============================================**/
    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    /**==============================================    Audio Wave Item    ==============================================**/
    public class WaveViewHolder extends RecyclerView.ViewHolder {

        public AudioWaveView waveView;
        public FrameLayout touchArea;
        public RelativeLayout pauseButton, closeButton;
        public ImageView pauseIcon, downloadIcon;
        public LinearLayout shareLayout;
        public Button shareButton, whatsAppButton;

        public WaveViewHolder(View view) {
            super(view);

            waveView = view.findViewById(R.id.wave);
            touchArea = view.findViewById(R.id.touch_audioWave);

            pauseButton = view.findViewById(R.id.btn_pause);
            pauseIcon = view.findViewById(R.id.iv_pause);
            closeButton = view.findViewById(R.id.btn_close);

            shareLayout = view.findViewById(R.id.share_layout);
            whatsAppButton = view.findViewById(R.id.btn_whatsApp);
            shareButton = view.findViewById(R.id.btn_share);
            downloadIcon = view.findViewById(R.id.iv_down_icon);

            // Registering a listener makes the area clickable, so it takes taps on the wave and
            // does nothing with them.
            touchArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Do nothing.
                }
            });

            // Clears the replay state and hides the share bar, then lets the player switch between
            // play and pause using the icon.
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggle the state.
                    isReplaying = false;
                    shareLayout.setVisibility(View.GONE);
                    audioPlayer.togglePlayback(pauseIcon);
                }
            });

            // Resets the player with this row's wave view, then marks this row as closed so that
            // the delayed refresh rebinds it as a plain row. closeCurrentAudioSafely,
            // stopCurrentAudio and both share buttons go through this handler.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getCurrentPosition();
                    audioPlayer.reset(waveView);

                    playingPosition = -1;
                    closedPosition = position;
                    scheduleDelayedPlay(position);
                }
            });

            whatsAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = getCurrentPosition();
                    if (index < 0) return;

                    String fileName = audioDetailsModelList.get(index).getFileName();
                    // The bare file name, not a full path, is passed to the share helper.
                    shareAudio(fileName, true);
                    // Closing only schedules a refresh and does not change the list, so index
                    // still points at the same item when the title is read below.
                    closeButton.callOnClick();

                    String title = audioDetailsModelList.get(index).getTitle();
                    AnalyticsTracker.getInstance(view.getContext())
                            .logContentSelected("Audio", "Audio - " + title + " -  Shared", "");
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = getCurrentPosition();
                    if (index < 0) return;
                    String filePath = audioDetailsModelList.get(index).getFileName();
                    shareAudio(filePath, false);
                    closeButton.callOnClick();

                    String title = audioDetailsModelList.get(index).getTitle();
                    AnalyticsTracker.getInstance(view.getContext())
                            .logContentSelected("Audio", "Audio - " + title + " -  Shared", "");
                }
            });

            downloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (DialogUtils.isMarshmallowOrLater() && !DialogUtils.hasStoragePermission(mainActivity)) {
                        DialogUtils.showMessageDialog(mainActivity.getString(R.string.enable_storage), mainActivity);
                    } else {
                        int index = getCurrentPosition();
                        if (index < 0) return;
                        String fileName = audioDetailsModelList.get(index).getFileName();
                        // The file is looked up by its name in the app's external files directory.
                        // Nothing happens if no such file exists.
                        File audioFile = new File(view.getContext().getExternalFilesDir(null) + File.separator + fileName);
                        String title = audioDetailsModelList.get(index).getTitle();
                        if (audioFile.exists()) {
                            Uri uri = Uri.fromFile(audioFile);
                            FileDownloader downloader = new FileDownloader();
                            // An existing local file is handed to FileDownloader along with the
                            // clip's title.
                            downloader.downloadFile(uri, title, "audio");
                        }
                    }
                }
            });

        }


        public int getCurrentPosition() {
            return (getAdapterPosition() - 1);
        }
    }



    /**
     * Each run sleeps on its own background thread and then posts the refresh to the main looper,
     * because adapter notifications must run on the main thread.
     */
    class DelayedPlayTask implements Runnable {
        private final int position;

        DelayedPlayTask(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            try {
                // Short pause before the row is refreshed.
                Thread.sleep(28);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A new Handler bound to the main looper is created on every run.
            new Handler(Looper.getMainLooper()).post(new NextPositionTask());
        }

        class NextPositionTask implements  Runnable {
            @Override
            public void run() {
                try {
                    // Refresh the row; adapter positions are offset by one.
                    notifyItemChanged(position + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);

            adContainer = (LinearLayout) itemView.findViewById(R.id.native_ad_container);


            // Called only in the constructor, and onBindViewHolder has no ad branch, so a recycled
            // ad row keeps the ad it first loaded.
            nativeAds.loadNativeAd(mainActivity, adContainer);
        }

    }
}
