/*
 * Shows one GIF full screen and lets the user favourite, share, save or caption it. onCreate reads
 * a source type from the Intent that decides whether the item arrives as an AudioTableModel
 * (category) or an AudioDetailsModel, and the rest of the screen branches on that same choice.
 * Opening the screen builds a presigned storage URL, streams the file to local storage through
 * ApiRequester, and on success loads it into the ImageView with Glide. Favourite changes go to the
 * server through favouriteListener, and their results come back on favouriteUpdateListener, which
 * writes them to the local database.
 */
package com.valsavan.hahahaa.gif;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AppBaseActivity;
import com.valsavan.hahahaa.api.AnalyticsTracker;
import com.valsavan.hahahaa.api.ApiRequester;
import com.valsavan.hahahaa.api.FileDownloader;
import com.valsavan.hahahaa.api.NativeAdLoader;
import com.valsavan.hahahaa.customui.CustomNestedScrollView;
import com.valsavan.hahahaa.gif.download.GifDownloader;
import com.valsavan.hahahaa.gif.photoeditor.PhotoEditor;
import com.valsavan.hahahaa.gif.photoeditor.PhotoEditorView2;
import com.valsavan.hahahaa.listener.AudioActionListener;
import com.valsavan.hahahaa.listener.AudioDetailsListener;
import com.valsavan.hahahaa.listener.AudioWaveListener;
import com.valsavan.hahahaa.model.AudioDetailsModel;
import com.valsavan.hahahaa.model.dbmodel.AudioTableModel;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.PrefsUtils;

import java.io.File;

import rm.com.audiowave.AudioWaveView;

public class GifFullScreenActivity extends AppBaseActivity {

    private ImageView gifImageView;
    private ImageView toolbarBack, whatsAppButton, otherShareView, favIcon, downIcon;
    private TextView toolbarTitle, editGifText;
    private String sourceType;
    private AudioDetailsModel audioDetailsModel;
    private AudioTableModel audioTableModel;
    /**
     * Set once in onCreate from whichever model was passed; it is used both as the local file name
     * and in the storage key.
     */
    String fileName;
    private ApiRequester downloader;
    private AudioWaveListener downloadListener;
    private AudioDetailsListener favouriteUpdateListener;
    private AudioActionListener favouriteListener;
    private GifDownloader gifManager;
    private SharedPreferences preferences;
    private String title;
    private PhotoEditor photoEditor;
    private PhotoEditorView2 editorView;
    private CustomNestedScrollView scrollView;
    /**
     * Recomputed on each share click from the id of the tapped view.
     */
    private boolean shareToWhatsApp = true;


    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * The icon is picked from the model's flag as read right after the request is sent, so a
     * favourite item now shows the unselected icon and vice versa, matching the state that was
     * requested.
     */
    View.OnClickListener favouriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (sourceType.equals(GifKeys.category)) {
                favouriteListener.onFavouriteToggled(audioTableModel, !audioTableModel.isFavorite());
                favIcon.setImageResource(audioTableModel.isFavorite() ? R.drawable.fav_icon : R.drawable.fav_icon_selected);

                if (!audioTableModel.isFavorite())
                    favIcon.setColorFilter(ContextCompat.getColor(view.getContext(), R.color.white));
            } else {
                favouriteListener.onFavouriteChanged(audioDetailsModel, !audioDetailsModel.isFavourite());
                favIcon.setImageResource(audioDetailsModel.isFavourite() ? R.drawable.fav_icon : R.drawable.fav_icon_selected);
                if (!audioDetailsModel.isFavourite())
                    favIcon.setColorFilter(ContextCompat.getColor(view.getContext(), R.color.white));
            }
        }
    };

    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Re-enables scrolling in case the text editor had turned it off.
            scrollView.setEnableScrolling(true);
            // Both share buttons use this listener, so the tapped view's id picks WhatsApp or the
            // generic share sheet.
            shareToWhatsApp = view.getId()==R.id.iv_whats_app;
            if(shareToWhatsApp){
                DialogUtils.shareGifToWhatsapp(GifFullScreenActivity.this,fileName);
            }else{
                DialogUtils.shareGifFile(GifFullScreenActivity.this,fileName);
            }
            AnalyticsTracker.getInstance(GifFullScreenActivity.this).logContentSelected("GIF", "GIF - " + title + " -  Shared", "");

        }
    };


    View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // When requestStoragePermissions returns true, only the alert is shown and nothing is
            // saved.
            if (requestStoragePermissions()) {
                showCustomAlert(getString(R.string.enable_storage));

            } else {

                // Saves only a file the screen has already downloaded; if it is not on disk yet,
                // the tap does nothing.
                File file = new File(externalFilesPath + File.separator + fileName);
                if (file.exists()) {

                    Uri uri = Uri.fromFile(file);
                    new FileDownloader().downloadFile(uri, title, "gif");
                }

            }
        }
    };

    View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Scrolling is turned off while the text editor is open, so drag gestures reach the
            // editor instead of the scroll view.
            scrollView.setEnableScrolling(false);
            gifManager.openTextEditor(GifFullScreenActivity.this,photoEditor);
            AnalyticsTracker.getInstance(GifFullScreenActivity.this).logContentSelected("GIF", "GIF - " + title + " -  Text Added", "");

        }
    };

    GifActionListener gifActionListener = new GifActionListener() {
    };


    private void downloadGif() {


        // Dismissed either by downloadListener when the stream finishes or fails, or in the catch
        // block if the URL could not be built.
        showProgress(getString(R.string.downlaoding_text));
        String url = "";
        try {

            if (sourceType.equals(GifKeys.category)) {

                url = buildTableDownloadUrl();
            } else {
                url = buildDetailsDownloadUrl();
            }
            // The stream is written under fileName, and downloadListener then loads it with
            // loadGifImage.
            downloader.getAudioStream(url, fileName, downloadListener, null);

        } catch (Exception e) {

            e.printStackTrace();
            Toast.makeText(this, getString(R.string.gif_unable_download) , Toast.LENGTH_SHORT).show();
            dismissProgress();

        }


    }


    private void initViews() {

        // gifManager is fetched here, and onCreate calls init on it only after initViews returns.
        gifManager = GifDownloader.getInstance();
        gifImageView = findViewById(R.id.gif_image_view);
        toolbarBack = findViewById(R.id.iv_toolbar_back);
        whatsAppButton = findViewById(R.id.iv_whats_app);
        otherShareView = findViewById(R.id.iv_other_share);
        favIcon = findViewById(R.id.iv_fav_icon);
        editGifText = findViewById(R.id.edit_gif);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.app_name);
        scrollView = findViewById(R.id.nested_scroll);
        editorView = findViewById(R.id.editor_view);
        downIcon = findViewById(R.id.iv_down_icon);

        photoEditor = new PhotoEditor.Builder(this,editorView).setTextScalable(true).build();


        toolbarBack.setOnClickListener(backClickListener);
        favIcon.setOnClickListener(favouriteClickListener);
        whatsAppButton.setOnClickListener(shareClickListener);
        otherShareView.setOnClickListener(shareClickListener);
        downIcon.setOnClickListener(downloadClickListener);
        // Text editing is wired only below Android Q; on Q and later the label is hidden but keeps
        // its space in the layout.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            editGifText.setOnClickListener(editClickListener);
        } else{
            editGifText.setVisibility(View.INVISIBLE);
        }

        // Ad loading is wrapped so that a failure there still leaves the rest of the screen
        // usable.
        try {

            NativeAdLoader nativeAdLoader = new NativeAdLoader();
            nativeAdLoader.loadNativeAd(GifFullScreenActivity.this,findViewById(R.id.gif_full_screen_parent));

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void loadGifImage(String filePath) {

        Context context = getApplicationContext();
        // No separator is added, so with the empty filePath used by downloadListener the path is
        // externalFilesPath directly followed by fileName.
        File file = new File(externalFilesPath + filePath + fileName);
        Uri uri = Uri.fromFile(file);
        // The empty path allows Glide to cache the source on disk; any other path turns off both
        // disk and memory caching, so a file rewritten at the same location is read again.
        if (filePath.isEmpty()) {

            Glide.with(context)
                    .load(uri).asGif()
                    .placeholder(new ColorDrawable(DialogUtils.randomColor()))
                    .error(R.drawable.error_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(gifImageView);

        } else {

            Glide.with(context)
                    .load(uri).asGif()
                    .placeholder(new ColorDrawable(DialogUtils.randomColor()))
                    .error(R.drawable.error_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(gifImageView);

        }

        // The save button is shown once a load has been requested.
        downIcon.setVisibility(View.VISIBLE);
    }


    private void refreshFavouriteAndDownload() {

        // audioTableModel is non-null only when the source type was category, so this check
        // matches the branch taken in onCreate.
        if (audioTableModel != null) {

            favIcon.setImageResource(audioTableModel.isFavorite() ? R.drawable.fav_icon_selected : R.drawable.fav_icon);
            if (!audioTableModel.isFavorite())
                favIcon.setColorFilter(ContextCompat.getColor(GifFullScreenActivity.this, R.color.white));
        } else {
            favIcon.setImageResource(audioDetailsModel.isFavourite() ? R.drawable.fav_icon_selected : R.drawable.fav_icon);
            if (!audioDetailsModel.isFavourite())
                favIcon.setColorFilter(ContextCompat.getColor(GifFullScreenActivity.this, R.color.white));
        }

        // Refreshing also starts the download, so downloadListener must already be set when this
        // runs.
        downloadGif();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gif_full_view_layout);
        // The source-type extra must be present, because equals is called on it directly.
        sourceType = getIntent().getStringExtra(GifKeys.searchOrCategory);
        if (sourceType.equals(GifKeys.category)) {
            audioTableModel = getIntent().getParcelableExtra(GifKeys.imageKey);
            fileName = audioTableModel.getFileName();
        } else {
            audioDetailsModel = getIntent().getParcelableExtra(GifKeys.imageKey);
            fileName = audioDetailsModel.getFileName();
        }

        // Exactly one of the two models is set, so the title comes from whichever was passed.
        title = audioTableModel != null ? audioTableModel.getTitle() : audioDetailsModel.getTitle();


        AnalyticsTracker.getInstance(GifFullScreenActivity.this).logContentSelected("GIF", "GIF - " + title + " - Seen", "");
        downloader = new ApiRequester(this);
        preferences = PrefsUtils.getPreferences(this);
        initViews();

        gifManager.init(getApplicationContext());

        // This must be assigned before refreshFavouriteAndDownload runs below, because downloadGif
        // hands this listener to the downloader.
        downloadListener = new AudioWaveListener() {
            @Override
            public void onAudioReady(String file, AudioWaveView view) {

                dismissProgress();
                loadGifImage("");

            }

            @Override
            public void onAudioFailed(String message) {
                dismissProgress();
            }
        };

        refreshFavouriteAndDownload();

        // Assigned after the download starts; it is used only from favourite clicks, which come
        // after onCreate returns.
        favouriteListener = new AudioActionListener() {
            @Override
            public void onFavouriteChanged(AudioDetailsModel audioDetailsModel, boolean isFavourite) {

                try {

                    // The request carries the auth token, the current user id, the audio id, the
                    // model and the new flag, and its answer arrives on favouriteUpdateListener.
                    downloader.updateFavourite(PrefsUtils.getAuthToken(preferences),
                            AppConstants.addRemoveFavoritePath, DatabaseService.getCurrentUser().getUserId(),
                            audioDetailsModel.getAudio_id(),
                            audioDetailsModel, isFavourite,
                            favouriteUpdateListener);

                    // The leading space yields labels such as "GIF - Title -  Add Favorite".
                    String eventName = isFavourite ? " Add Favorite" : " Remove Favorite";
                    AnalyticsTracker.getInstance(GifFullScreenActivity
                            .this).logContentSelected("GIF",
                            "GIF - " + title + " - " + eventName, "");

                } catch (Exception e) {

                    e.printStackTrace();
                    dismissProgress();
                    Toast.makeText(GifFullScreenActivity.this, getString(R.string.unable_to_update), Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onFavouriteToggled(AudioTableModel audioTableModel, boolean isFavourite) {

                // A GIF from the favourites screen: the result arrives by id on
                // favouriteUpdateListener, which writes the local flag.
                try {
                    downloader.updateFavourite(PrefsUtils.getAuthToken(preferences),
                            AppConstants.addRemoveFavoritePath, DatabaseService.getCurrentUser().getUserId(),
                            audioTableModel.getAudioId(), null, isFavourite, favouriteUpdateListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(GifFullScreenActivity.this, getString(R.string.unable_to_update), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Called back by ApiRequester, and only ever referenced at call time, so assigning it
        // after favouriteListener is fine.
        favouriteUpdateListener = new AudioDetailsListener() {
            @Override
            public void onFavouriteUpdated(AudioDetailsModel audioDetails, boolean isFavourite, String syncedDateTime) {


                try {

                    // Stores the returned details and then sets the favourite flag on the matching
                    // local audio row.
                    DatabaseService.saveAudioDetails(audioDetails);
                    DatabaseService.saveAudio(DatabaseService.getAudio(audioDetails.getAudio_id()), isFavourite);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFavouriteFailed(int audioId, String message) {
                dismissProgress();
                Toast.makeText(GifFullScreenActivity.this, getString(R.string.unable_to_update), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFavouriteUpdatedById(int audioId, boolean isFavourite, String message) {

                dismissProgress();
                // Only the insert or update success message, compared without case, counts as
                // success; any other message leaves the local row unchanged and shows a toast.
                if (message.equalsIgnoreCase(AppConstants.insertSuccessMessage) || message.equalsIgnoreCase(AppConstants.updateSuccessMessage)) {


                    try {
                        DatabaseService.saveAudio(DatabaseService.getAudio(audioId), isFavourite);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showCustomAlert(getString(R.string.unable_to_update));
                    }


                } else {

                    Toast.makeText(GifFullScreenActivity.this, getString(R.string.unable_to_update), Toast.LENGTH_SHORT).show();


                }


            }

            @Override
            public void onFavouriteChanged(int audioId, String audioFavoriteId) {


            }
        };



    }


    private String buildTableDownloadUrl() {

        // For example, language "Hindi" and file "cat.gif" give "hindi/gif/cat.gif", which is
        // signed below as "prod/hindi/gif/cat.gif".
        String path = audioTableModel.getLanguage().toLowerCase() + File.separator + "gif" + File.separator + audioTableModel.getFileName();
        // The URL expires at the time from dateTwoMinutesAhead, so the download has to start
        // before then.
        String downloadUrl = DialogUtils.createAwsStorageClient(getApplicationContext())
                .generatePresignedUrl(getString(R.string.AWS_BUCKET_NAME), "prod/" + path,
                        DialogUtils.dateTwoMinutesAhead(getApplicationContext())).toString();
        return downloadUrl;

    }


    private String buildDetailsDownloadUrl() {

        // Same key layout as buildTableDownloadUrl, but read from the details model used by the
        // non-category source.
        String path = audioDetailsModel.getLanguage().toLowerCase() + File.separator + "gif" + File.separator + audioDetailsModel.getFileName();
        String downloadUrl = DialogUtils.createAwsStorageClient(getApplicationContext())
                .generatePresignedUrl(getString(R.string.AWS_BUCKET_NAME), "prod/" + path,
                        DialogUtils.dateTwoMinutesAhead(getApplicationContext())).toString();
        return downloadUrl;

    }


}
