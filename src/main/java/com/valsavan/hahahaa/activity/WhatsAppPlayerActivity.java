/*
 * Plays one audio clip named in the launching intent's data URI, fetching it first when it is not
 * already in the app's external files directory. onCreate checks storage permission and parses the
 * URI into a folder and a file name. It then either plays the local file through playAudio and
 * startPlayback, or shows a buffering dialog and hands off to PlaybackHelper with loadListener,
 * whose onAudioReady plays the fetched file. One MediaPlayer is shared by playAudio,
 * togglePlayback and a progress runnable that polls every 50 ms; onDestroy stops the polling and
 * releases the player. Errors surface through showCustomAlert, whose OK button closes the screen.
 */
package com.valsavan.hahahaa.activity;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.api.ApiRequester;
import com.valsavan.hahahaa.api.AudioPlayer;
import com.valsavan.hahahaa.listener.AudioWaveListener;
import com.valsavan.hahahaa.listener.SimpleActionListener;
import com.valsavan.hahahaa.service.PlaybackHelper;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.PrefsUtils;

import java.io.File;
import java.io.IOException;

import rm.com.audiowave.AudioWaveView;

public class WhatsAppPlayerActivity extends AppBaseActivity {

    public AudioWaveView audioWaveView;

    private MediaPlayer mediaPlayer;

    private AudioWaveListener loadListener;

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the UI
     * looper and the progress runnable posted through it runs there.
     */
    private Handler progressHandler = new Handler();
    public SeekBar seekBar;
    public RelativeLayout pauseButton, closeButton;
    public ImageView pauseIcon, replyButton;

    private final boolean autoPlay = true;

    private final boolean showBuffering = false;

    public FrameLayout touchAudioWave, audioLayoutParent;

    private AudioPlayer audioPlayer;
    private ApiRequester apiRequester;
    private SharedPreferences prefs;

    public LinearLayout parentLayout;

    /**
     * Segments of relativePath: index 0 is the folder used to build the download key, index 1 is
     * the file name.
     */
    String[] pathParts;

    private SimpleActionListener audioSource;

    /**
     * Name of the clip inside the external files directory; the completion listener reuses it to
     * reload the same clip.
     */
    private String fileName;

    private Uri audioUri;

    private String relativePath;

    /**
     * Must run after setContentView, since every lookup reads the inflated layout; close and reply
     * each finish this screen before opening the next one.
     */
    private void initViews() {
        seekBar = findViewById(R.id.seek_prog);
        touchAudioWave = findViewById(R.id.touch_audioWave);
        audioLayoutParent = findViewById(R.id.fl_audio_layout_parent);
        pauseButton = findViewById(R.id.btn_pause);
        pauseIcon = findViewById(R.id.iv_pause);
        replyButton = findViewById(R.id.iv_reply);
        closeButton = findViewById(R.id.btn_close);
        parentLayout = findViewById(R.id.parent_layout);
        parentLayout.setBackground(getResources().getDrawable(R.drawable.whats_app_player_bg));

        // The empty listener makes the wave area clickable, so taps on it are consumed without any
        // effect.
        touchAudioWave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while toggling is only logged, and the screen stays open.
                try {
                    togglePlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                startActivity(new Intent(WhatsAppPlayerActivity.this, AudioListActivity.class));
            }
        });

        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                startActivity(new Intent(WhatsAppPlayerActivity.this, SplashActivity.class));
            }
        });

        seekBar.setProgress(0);
    }

    /**
     * Pauses when playing, otherwise resumes from the current position; the icon always shows what
     * the next tap will do.
     */
    private void togglePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pauseIcon.setImageResource(R.drawable.wa_play_icon);
        } else {
            startPlayback();
            pauseIcon.setImageResource(R.drawable.wa_pause_icon);
        }
    }

    /**
     * Builds the path from the external files directory plus the name and reuses the player after
     * reset, or creates one. It prepares synchronously so start can follow at once, but never
     * starts playback itself.
     */
    private void playAudio(String fileName) throws IOException {
        String filePath = getApplicationContext().getExternalFilesDir(null) + File.separator + fileName;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        } else {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(filePath));
        mediaPlayer.prepare();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mediaPlayer) {
                seekBar.setProgress(0);
                // Max is in whole seconds to match the progress runnable; a 65400 ms clip gives a
                // max of 65.
                seekBar.setMax(mediaPlayer.getDuration() / 1000);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The reset player is prepared again with the same file, so the next play tap
                // starts the clip from the beginning.
                mediaPlayer.reset();
                pauseIcon.setImageResource(R.drawable.wa_play_icon);
                try {
                    // Reload the track named in the launching URI so it can be played again
                    playAudio(WhatsAppPlayerActivity.this.fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Needs a player already prepared by playAudio.
     */
    private void startPlayback() {
        mediaPlayer.start();
        pauseIcon.setImageResource(R.drawable.wa_pause_icon);
    }

    @Override
    protected void showCustomAlert(String message) {
        final Dialog dialog = new Dialog(WhatsAppPlayerActivity.this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_layout);
        dialog.setCanceledOnTouchOutside(true);
        TextView tvOK = dialog.findViewById(R.id.tv_ok);
        TextView tvMsg = dialog.findViewById(R.id.tv_msg);
        ImageView appLogo = dialog.findViewById(R.id.appLogoImageView);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wobble);
        appLogo.startAnimation(animation);
        tvMsg.setText(message);
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        // This replaces the earlier true, so only OK dismisses the dialog, and OK also finishes
        // the activity.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_player_layout);
        initViews();

        // On Marshmallow or later without storage permission, only the alert is shown and the rest
        // of setup is skipped.
        if (DialogUtils.isMarshmallowOrLater()) {
            if (!hasStoragePermission()) {
                String title = this.getString(R.string.enable_storage);
                showCustomAlert(title);
                return;
            }
        }

        Intent intent = getIntent();
        if (intent != null) {
            audioUri = intent.getData();
        }

        // The part after "wp/" holds the folder and the file name, separated by "/"
        try {
            // For a URI ending in wp/folderA/clip.mp3, relativePath is folderA/clip.mp3, pathParts
            // is [folderA, clip.mp3] and fileName is clip.mp3. A null URI, a missing wp/ or a
            // missing second segment throws and lands in the catch.
            relativePath = audioUri.toString().split("wp/")[1];
            pathParts = relativePath.split("/");
            fileName = pathParts[1];
        } catch (Exception e) {
            e.printStackTrace();
            showCustomAlert(getString(R.string.unable_to_play_audio));
            return;
        }


        audioPlayer = AudioPlayer.getInstance();
        apiRequester = new ApiRequester(this);
        prefs = PrefsUtils.getPreferences(this);

        loadListener = new AudioWaveListener() {
            @Override
            public void onAudioFailed(String message) {
                // The no-internet and time-error messages are swapped for friendlier alert texts;
                // any other message is shown as it is.
                if (message.equalsIgnoreCase(getString(R.string.no_internet))) {
                    showCustomAlert(getString(R.string.no_internet));
                } else if (message.equals(getString(R.string.time_error))) {
                    showCustomAlert(getString(R.string.time_error_alert_msg));
                } else {
                    showCustomAlert(message);
                }
                DialogUtils.dismissProgressDialog();
            }

            @Override
            public void onAudioReady(String audioUrl, AudioWaveView audioWave) {
                // The value passed back is used as a file name, because playAudio prefixes the
                // external files directory.
                DialogUtils.dismissProgressDialog();
                try {
                    playAudio(audioUrl);
                    startPlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                    showCustomAlert(getString(R.string.unable_to_play_audio));
                }
            }
        };

        // Whether the file already exists decides between local playback and fetching.
        File file = new File(getApplicationContext().getExternalFilesDir(null) + File.separator + fileName);
        if (!file.exists()) {
            try {
                DialogUtils.showProgressDialog(this, "Buffering...", null);
                audioPlayer.setIconView(pauseIcon);
                // With folder folderA and file clip.mp3, this gives folderA/audio/clip.mp3 on
                // Android's / separator.
                String audioS3Key = pathParts[0] + File.separator + "audio" + File.separator + fileName;
                // mediaPlayer is passed as it stands; on this path playAudio has not run yet.
                PlaybackHelper.playIfPermitted(WhatsAppPlayerActivity.this, mediaPlayer, audioS3Key, fileName, apiRequester, loadListener, audioPlayer, audioWaveView, audioSource);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                playAudio(fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
            startPlayback();
        }

        // Keeps the seek bar in step with the playback position
        Runnable progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // Animates to the position in whole seconds over 20 ms; a position of 12750 ms
                    // gives progress 12.
                    ObjectAnimator progressAnimator = ObjectAnimator.ofInt(seekBar, "progress", mediaPlayer.getCurrentPosition() / 1000);
                    progressAnimator.setDuration(20);
                    progressAnimator.setInterpolator(new DecelerateInterpolator());
                    progressAnimator.start();
                }
                // Reposts itself every 50 ms whether or not audio is playing, until onDestroy
                // removes it.
                progressHandler.postDelayed(this, 50);
            }
        };

        // Called on the main thread, so the first run happens immediately and the later runs come
        // from progressHandler.
        runOnUiThread(progressRunnable);
    }

    @Override
    protected void onDestroy() {
        // The seek bar updates and the player end with the screen
        progressHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }
}
