/*
 * Shows one GIF full-screen and lets the user favourite it, share it to WhatsApp or elsewhere,
 * save a copy, and, below Android 10, add text over it through a PhotoEditor. onActivityCreated
 * reads the item from the fragment arguments, which is either an AudioTableModel or an
 * AudioDetailsModel, and all later code branches on which of the two fields is non-null. If the
 * GIF file is not already in external storage, startDownload fetches it from a presigned storage
 * URL, and downloadListener then shows it through loadGifImage. Favourite clicks go through
 * favouriteListener, which sends a server request; the reply arrives in favouriteUpdateListener,
 * which updates the local database.
 */
package com.valsavan.hahahaa.gif;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.fragment.base.BaseFragment;
import com.valsavan.hahahaa.api.AnalyticsTracker;
import com.valsavan.hahahaa.api.ApiRequester;
import com.valsavan.hahahaa.api.AudioRepository;
import com.valsavan.hahahaa.api.FileDownloader;
import com.valsavan.hahahaa.api.NativeAdLoader;
import com.valsavan.hahahaa.customui.CustomNestedScrollView;
import com.valsavan.hahahaa.gif.download.GifDownloader;
import com.valsavan.hahahaa.gif.gifeditor.TextEditorDialogFragment;
import com.valsavan.hahahaa.gif.photoeditor.EditorItemType;
import com.valsavan.hahahaa.gif.photoeditor.PhotoEditor;
import com.valsavan.hahahaa.gif.photoeditor.PhotoEditorCallback;
import com.valsavan.hahahaa.gif.photoeditor.PhotoEditorView2;
import com.valsavan.hahahaa.listener.AudioActionListener;
import com.valsavan.hahahaa.listener.AudioDetailsListener;
import com.valsavan.hahahaa.listener.AudioWaveListener;
import com.valsavan.hahahaa.model.AudioDetailsModel;
import com.valsavan.hahahaa.model.dbmodel.AudioTableModel;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.BackPressListener;
import com.valsavan.hahahaa.utility.Constants;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.FragmentBackHandler;
import com.valsavan.hahahaa.utility.PrefsUtils;

import java.io.File;

import rm.com.audiowave.AudioWaveView;

public class GifFullScreenFragment extends BaseFragment implements BackPressListener, PhotoEditorCallback {
    private View rootView;
    private TextView editGifButton;
    private ImageView backButton, favIcon, gifImageView, whatsAppButton, otherShareButton;
    private AudioWaveListener downloadListener;
    private AudioActionListener favouriteListener;
    private AudioDetailsListener favouriteUpdateListener;
    private SharedPreferences sharedPreferences;
    private GifDownloader gifManager;
    private PhotoEditorView2 editorView;
    private PhotoEditor photoEditor;
    private CustomNestedScrollView nestedScrollView;
    private View appBarLayout;
    private AudioTableModel audioTableModel;
    private AudioDetailsModel audioDetailsModel;
    private String contentType;
    private ApiRequester downloader;
    private ImageView downIconView;
    /**
     * Package-private. Set in onActivityCreated from whichever model was passed, then read by the
     * share, download and analytics code.
     */
    String fileName, title;
    /**
     * Starts as true and is overwritten on every share click with whether the WhatsApp button was
     * the one tapped.
     */
    private boolean shareToWhatsApp = true;

    GifEditorListener editorListener = new GifEditorListener() {
    };
    View.OnClickListener backClickListener = v -> handleBackPress();

    /**
     * Sends the opposite of the current favourite flag. The table model is checked first, so the
     * details model is only used when no table model was passed.
     */
    View.OnClickListener favClickListener = v -> {
        if (audioTableModel != null) {
            favouriteListener.onFavouriteToggled(audioTableModel, !audioTableModel.isFavorite());
        } else {
            favouriteListener.onFavouriteChanged(audioDetailsModel, !audioDetailsModel.isFavourite());
        }
    };

    View.OnClickListener editClickListener = v -> {
        // Scrolling stays off while text is being added. The only place in this class that turns
        // it back on is shareClickListener.
        nestedScrollView.setEnableScrolling(false);
        gifManager.openTextEditor(getActivity(), photoEditor);
        AnalyticsTracker.getInstance(getContext()).logContentSelected("GIF", "GIF - " + title + " -  Text Added", "");
    };

    /**
     * Both share buttons use this one listener, and the view id picks the target. For example, a
     * tap on iv_other_share sets shareToWhatsApp to false and goes to shareGifFile.
     */
    View.OnClickListener shareClickListener = v -> {
        nestedScrollView.setEnableScrolling(true);
        shareToWhatsApp = v.getId() == R.id.iv_whats_app;
        if (shareToWhatsApp) {
            DialogUtils.shareGifToWhatsapp(getContext(), fileName);
        } else {
            DialogUtils.shareGifFile(getContext(), fileName);
        }
        AnalyticsTracker.getInstance(getContext()).logContentSelected("GIF", "GIF - " + title + " -  Shared", "");
    };

    /**
     * When requestStoragePermission returns true, the user only sees an alert and nothing is
     * saved.
     */
    View.OnClickListener downloadClickListener = v -> {
        if (requestStoragePermission()) {
            showAlert(getString(R.string.enable_storage));
            return;
        }

        // Unlike loadGifImage, this path puts File.separator between storageDir and the file name.
        // If the file is absent, the click does nothing and shows no message.
        File gifFile = new File(storageDir + File.separator + fileName);
        if(gifFile.exists()) {
            Uri uri = Uri.fromFile(gifFile);

            new FileDownloader().downloadFile(uri, title, "gif");
        }
    };

    /**
     * Only exceptions thrown while the request is being started are caught here, including any
     * from buildDownloadUrl. Results that arrive later go to downloadListener: onAudioReady loads
     * the GIF, and onAudioFailed only dismisses the progress dialog.
     */
    private void startDownload() {
        if (DialogUtils.isNetworkAvailable(getActivity())) {
            showProgress(getString(R.string.downlaoding_text));
            try {
                downloader.getAudioStream(buildDownloadUrl(), fileName, downloadListener, null);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getString(R.string.gif_unable_download), Toast.LENGTH_SHORT).show();
                dismissProgress();
            }
        } else {
            // With no network, no request is made. The image shows the sad icon in place of the
            // GIF.
            gifImageView.setImageResource(R.drawable.sad_icon);
            showNoInternetSnackbar(getView());
        }
    }

    // Signed URL for prod/<language>/gif/<file> in the app's bucket
    private String buildDownloadUrl() {
        // fileName was taken from the same model in onActivityCreated, so both branches use the
        // same file name. For example, language "EN" and file "cat.gif" give the key
        // "prod/en/gif/cat.gif". The URL expires at the date returned by
        // DialogUtils.dateTwoMinutesAhead.
        String key = "prod/";
        if (audioTableModel != null) {
            key += audioTableModel.getLanguage().toLowerCase() + File.separator + "gif" + File.separator + this.fileName;
        } else {
            key += audioDetailsModel.getLanguage().toLowerCase() + File.separator + "gif" + File.separator + audioDetailsModel.getFileName();
        }

        return DialogUtils.createAwsStorageClient(getActivity().getApplicationContext())
                .generatePresignedUrl(getString(R.string.AWS_BUCKET_NAME), key, DialogUtils.dateTwoMinutesAhead(getActivity().getApplicationContext())).toString();
    }

    /**
     * Must run after onCreateView has set rootView. It wires the click listeners, which read their
     * fields only at click time, so the favourite and download listeners may be created after this
     * runs.
     */
    private void initViews() {
        gifImageView = rootView.findViewById(R.id.gif_image_view);
        backButton = rootView.findViewById(R.id.iv_toolbar_back);
        whatsAppButton = rootView.findViewById(R.id.iv_whats_app);
        otherShareButton = rootView.findViewById(R.id.iv_other_share);
        favIcon = rootView.findViewById(R.id.iv_fav_icon);
        editGifButton = rootView.findViewById(R.id.edit_gif);
        editorView = rootView.findViewById(R.id.editor_view);
        nestedScrollView = rootView.findViewById(R.id.nested_scroll);
        appBarLayout = rootView.findViewById(R.id.app_bar_layout);
        downIconView = rootView.findViewById(R.id.iv_down_icon);

        // The app bar is hidden every time the view is set up.
        appBarLayout.setVisibility(View.GONE);
        photoEditor = new PhotoEditor.Builder(getActivity(), editorView)
                .setTextScalable(true)
                .build();

        photoEditor.setCallback(this);
        backButton.setOnClickListener(backClickListener);
        favIcon.setOnClickListener(favClickListener);
        whatsAppButton.setOnClickListener(shareClickListener);
        otherShareButton.setOnClickListener(shareClickListener);
        downIconView.setOnClickListener(downloadClickListener);

        // On Android 10 (Q) and later, the edit button gets no listener. INVISIBLE, unlike GONE,
        // keeps its space in the layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            editGifButton.setOnClickListener(editClickListener);
        } else {
            editGifButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Errors from loading the ad are printed and swallowed, so a failed ad never stops the rest of
     * onActivityCreated.
     */
    private void loadAd() {
        try {
            new NativeAdLoader().loadNativeAd(getActivity(), rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Keeps the inflated view in rootView, which initViews and loadAd use later.
        return rootView = inflater.inflate(R.layout.gif_full_view_layout, container, false);
    }

    /**
     * filePath is placed directly between storageDir and the file name, with no separator added.
     * An empty filePath caches the decoded source on disk. Any other value skips both the disk and
     * memory caches, so the file is read fresh each time.
     */
    private void loadGifImage(String filePath) {
        Uri uri = Uri.fromFile(new File(storageDir + filePath + this.fileName));
        if (filePath.isEmpty()) {
            Glide.with(getContext()).load(uri).asGif().placeholder(new ColorDrawable(DialogUtils.randomColor()))
                    .error(R.drawable.error_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(gifImageView);
        } else {
            Glide.with(getContext()).load(uri).asGif().placeholder(new ColorDrawable(DialogUtils.randomColor()))
                    .error(R.drawable.error_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(gifImageView);
        }
        // The save icon appears only once a GIF load has been started, whether the file was
        // already stored or has just been downloaded.
        downIconView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean handleBackPress() {
        // A new FragmentBackHandler is made on every call. The toolbar back button goes through
        // this same method.
        return new FragmentBackHandler(this).handleBackPress();
    }

    @Override
    public void onEditorReady(EditorItemType itemType) {

    }

    @Override
    public void onItemSelected(EditorItemType itemType, int position) {

    }

    @Override
    public void openTextEditor(View view, String defaultText, int defaultColor) {
        // Called by PhotoEditor when a text item should be edited. The text the user enters is
        // added to the view PhotoEditor passed in.
        TextEditorDialogFragment textEditor = TextEditorDialogFragment.newInstance((AppCompatActivity) getActivity(), defaultText, defaultColor);
        textEditor.setOnTextEditorListener(new TextEditorDialogFragment.OnTextEditorListener() {
            @Override
            public void onTextEdited(String inputText, int colorCode, String fontPath) {
                // A null fontPath passes a null Typeface to addText. Otherwise the font is loaded
                // from the app's assets on each edit.
                if (fontPath != null) {
                    Typeface textFont = Typeface.createFromAsset(getActivity().getAssets(), fontPath);
                    photoEditor.addText(view, textFont, inputText, colorCode);
                } else {
                    photoEditor.addText(view, null, inputText, colorCode);
                }
            }
        });
    }

    @Override
    public void onEditorClosed(EditorItemType itemType) {

    }

    @Override
    public void onPageChanged(int position) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Whichever of the two model types the argument turns out to be decides every later branch
        // in the class, and the other model field stays null.
        if (getArguments().getParcelable(GifKeys.imageKey) instanceof AudioTableModel) {
            audioTableModel = getArguments().getParcelable(GifKeys.imageKey);
        } else {
            audioDetailsModel = getArguments().getParcelable(GifKeys.imageKey);
        }
        contentType = getArguments().getString(GifKeys.categoryId);
        gifManager = GifDownloader.getInstance();

        fileName = audioTableModel != null ? audioTableModel.getFileName() : audioDetailsModel.getFileName();
        title = audioTableModel != null ? audioTableModel.getTitle() : audioDetailsModel.getTitle();

        // The "Seen" event is logged each time this method runs.
        AnalyticsTracker.getInstance(getContext()).logContentSelected("GIF", "GIF - " + title + " - Seen", "");

        downloader = new ApiRequester(getActivity());
        sharedPreferences = PrefsUtils.getPreferences(getActivity());

        initViews();
        // The GifDownloader singleton is set up with the application context before any edit click
        // can reach openTextEditor.
        gifManager.init(getActivity().getApplicationContext());
        downloadListener = new AudioWaveListener() {
            @Override
            public void onAudioFailed(String message) {
                dismissProgress();
            }

            @Override
            public void onAudioReady(String path, AudioWaveView waveView) {
                dismissProgress();
                // Passing an empty path picks the disk-cached branch of loadGifImage.
                loadGifImage("");
            }
        };

        favouriteListener = new AudioActionListener() {
            @Override
            public void onFavouriteChanged(AudioDetailsModel detailsModel, boolean favourite) {
                try {
                    detailsModel.setFavourite(favourite);
                    DatabaseService.saveAudioDetails(detailsModel);
                    downloader.updateFavourite(PrefsUtils.getAuthToken(sharedPreferences), AppConstants.addRemoveFavoritePath,
                            DatabaseService.getCurrentUser().getUserId(), detailsModel.getAudio_id(), null, favourite, favouriteUpdateListener);

                    int audioId = detailsModel.getAudio_id();
                    // An audio id of 0 falls back to the upload id. For example, audio_id 0 with
                    // upload id 57 looks up record 57.
                    AudioTableModel updatedTableModel = AudioRepository.findAudio(audioId == 0 ? detailsModel.getUpload_audio_id() : audioId);
                    if (updatedTableModel != null && updatedTableModel.isFavorite()) {
                        favIcon.setImageResource(R.drawable.fav_icon_selected);
                        favIcon.setColorFilter(null);
                    } else {
                        favIcon.setImageResource(R.drawable.fav_icon);
                        favIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
                    }
                    String action = favourite ? " Add Favorite" : " Remove Favorite";
                    AnalyticsTracker.getInstance(getContext()).logContentSelected("GIF", "GIF - " + title + " - " + action, "");

                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgress();
                    Toast.makeText(getActivity(), getString(R.string.unable_to_update), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFavouriteToggled(AudioTableModel audioTableModel, boolean favourite) {
                try {
                    downloader.updateFavourite(PrefsUtils.getAuthToken(sharedPreferences), AppConstants.addRemoveFavoritePath,
                            DatabaseService.getCurrentUser().getUserId(), audioTableModel.getAudioId(), null, favourite, favouriteUpdateListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgress();
                    Toast.makeText(getActivity(), getString(R.string.unable_to_update), Toast.LENGTH_SHORT).show();
                }

                if (favourite) {
                    favIcon.setImageResource(R.drawable.fav_icon_selected);
                    favIcon.setColorFilter(null);
                } else {
                    favIcon.setImageResource(R.drawable.fav_icon);
                    favIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
                }

                String action = favourite ? " Add Favorite" : " Remove Favorite";
                AnalyticsTracker.getInstance(getContext()).logContentSelected("GIF", "GIF - " + title + " - " + action, "");
            }

        };

        favouriteUpdateListener = new AudioDetailsListener() {
            @Override
            public void onFavouriteUpdated(AudioDetailsModel detailsModel, boolean favourite, String audioIdResult) {

            }

            @Override
            public void onFavouriteFailed(int audioId, String successString) {
                dismissProgress();
                Toast.makeText(getActivity(), getString(R.string.unable_to_update), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFavouriteUpdatedById(int audioId, boolean favourite, String message) {
                dismissProgress();
                if (message.equalsIgnoreCase(AppConstants.insertSuccessMessage) || message.equalsIgnoreCase(AppConstants.updateSuccessMessage)) {
                    try {
                        DatabaseService.saveAudio(DatabaseService.getAudio(audioId), favourite);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showAlert(getActivity().getString(R.string.unable_to_update));
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.unable_to_update), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFavouriteChanged(int audioId, String successString) {
            }
        };

        // If neither model is set, the icon is not updated and no GIF is loaded or downloaded. The
        // ad still loads.
        if (audioTableModel != null || audioDetailsModel != null) {
            // A table model's own favourite flag is used as it is. A details model is checked
            // against its AudioRepository record, looked up with the same upload-id fallback as in
            // onFavouriteChanged.
            if (audioTableModel != null && audioTableModel.isFavorite()) {
                favIcon.setImageResource(R.drawable.fav_icon_selected);
                favIcon.setColorFilter(null);
            } else {
                if (audioDetailsModel != null) {
                    int audioId = audioDetailsModel.getAudio_id();
                    AudioTableModel updatedTableModel = AudioRepository.findAudio(audioId == 0 ? audioDetailsModel.getUpload_audio_id() : audioId);
                    if (updatedTableModel != null && updatedTableModel.isFavorite()) {
                        favIcon.setImageResource(R.drawable.fav_icon_selected);
                        favIcon.setColorFilter(null);
                    } else {
                        favIcon.setImageResource(R.drawable.fav_icon);
                        favIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
                    }
                } else {
                    favIcon.setImageResource(R.drawable.fav_icon);
                    favIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
                }
            }
            // Whether the file exists is checked under getExternalFilesDir(null), which decides
            // whether to download or to load the stored copy.
            File gifContainerFile = new File(getActivity().getExternalFilesDir(null) + File.separator + fileName);
            if (!gifContainerFile.exists()) {
                startDownload();
            } else {
                loadGifImage("");
            }
        }

        loadAd();
    }
}
