/*
 * Lets the user pick one of six moods, plays a matching sound and then opens the audio list. With
 * network, a tap builds a presigned S3 URL and prepares a MediaPlayer asynchronously. If the
 * player is not prepared within playbackTimeoutMs, the bundled raw sound for the same mood plays
 * instead; without network the raw sound plays at once. The mood tiles are disabled while a player
 * is set up and re-enabled only on failure, and completion of any sound clears the task and opens
 * the audio list. A single mediaPlayer field is replaced on each play, reset in onPause and
 * released in onDestroy.
 */
package com.valsavan.hahahaa.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.action.AudioPathBuilder;
import com.valsavan.hahahaa.api.BannerAdLoader;
import com.valsavan.hahahaa.api.S3Client;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.PrefsUtils;

import java.io.IOException;
import java.net.URL;

/**
 * Mood selection screen that plays a mood sound and then opens the audio list.
 * Shows a banner ad when ads are enabled and the network is available.
 */
public class MoodSmileyActivity extends AppBaseActivity implements View.OnClickListener {

    private AdView bannerAdView;
    private boolean adsEnabled;
    private TextView titleView, skipView;
    private ImageView backView;
    private MediaPlayer mediaPlayer;
    /**
     * The six mood tiles share this activity's onClick. bannerLayout is shown in place of the ad
     * view whenever no ad is requested.
     */
    RelativeLayout happyLayout, sadLayout, angryLayout, exitedLayout, relaxedLayout, otherLayout, bannerLayout;
    /**
     * Wait in milliseconds before the fallback check in playRemoteAudio runs, so a remote sound
     * has five seconds to prepare.
     */
    private int playbackTimeoutMs = 5000;
    /**
     * Set only by the remote player's onPrepared and never cleared in this class. Once any remote
     * sound has prepared, later fallback checks do nothing.
     */
    boolean isPrepared = false;
    /**
     * Runs the fallback timer of playRemoteAudio; its pending fallback is dropped in onDestroy.
     */
    private Handler fallbackHandler = new Handler();

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Skip opens the audio list directly, without playing a sound.
     */
    private final View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goToAudioList();
        }
    };

    /**
     * Keeps further taps from starting a second player while one is being set up.
     */
    private void disableMoodButtons() {
        happyLayout.setEnabled(false);
        sadLayout.setEnabled(false);
        angryLayout.setEnabled(false);
        exitedLayout.setEnabled(false);
        relaxedLayout.setEnabled(false);
        otherLayout.setEnabled(false);
    }

    /**
     * Called only when setting up a player fails, so that the user can try another mood.
     */
    private void enableMoodButtons() {
        happyLayout.setEnabled(true);
        sadLayout.setEnabled(true);
        angryLayout.setEnabled(true);
        exitedLayout.setEnabled(true);
        relaxedLayout.setEnabled(true);
        otherLayout.setEnabled(true);
    }

    private void bindClickListeners() {
        backView.setOnClickListener(backClickListener);
        skipView.setOnClickListener(skipClickListener);

        happyLayout.setOnClickListener(this);
        sadLayout.setOnClickListener(this);
        angryLayout.setOnClickListener(this);
        exitedLayout.setOnClickListener(this);
        relaxedLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
    }

    private void playRemoteAudio(String bucketFilePath, final int mood) {
        S3Client s3Client = S3Client.getInstance(getApplicationContext(), getString(R.string.AWS_ACCESS_TOKEN), getString(R.string.AWS_SECRET_KEY));
        // The URL expires at the date that DialogUtils.dateTwoMinutesAhead returns.
        URL audioUrl = s3Client.generatePresignedUrl(getString(R.string.AWS_BUCKET_NAME), bucketFilePath, DialogUtils.dateTwoMinutesAhead(getApplicationContext()));

        disableMoodButtons();

        // Any earlier player is stopped, reset and released before the field is replaced.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }

        mediaPlayer = new MediaPlayer();

        try {
            // Of the calls in this block, setDataSource is the one declared to throw the
            // IOException caught below.
            mediaPlayer.setDataSource(audioUrl.toString());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // When the sound ends, the audio list opens and this screen finishes.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    goToAudioList();
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Marking the player as prepared before starting it keeps the fallback timer
                    // from also playing the raw sound.
                    isPrepared = true;
                    dismissProgress();
                    mediaPlayer.start();
                }
            });

            showProgress(null);
            // prepareAsync returns at once, and onPrepared later dismisses progress and starts
            // playback.
            mediaPlayer.prepareAsync();
            // falls back to the bundled sound if the remote one is not ready in time
            fallbackHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: for the sad tile mood is 2, so after 5000 ms without onPrepared,
                    // playMoodAudio switches to R.raw.sad.
                    if (!isPrepared){
                        dismissProgress();
                        playMoodAudio(mood);
                    }
                }
            }, playbackTimeoutMs);
        } catch (IOException e) {
            dismissProgress();
            e.printStackTrace();
            enableMoodButtons();
        }
    }

    private void playRawAudio(final int audioResource) {
        // Disable smiley clicks
        disableMoodButtons();

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }

        // MediaPlayer.create prepares the player from the raw resource, so start can be called
        // straight away.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), audioResource);

        try {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    goToAudioList();
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    dismissProgress();
                    mediaPlayer.start();
                }
            });

            // MediaPlayer.create() returns an already prepared player
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            enableMoodButtons();
        }
    }

    /**
     * Must run after setContentView so that findViewById finds the views. Listeners are attached
     * at the end, once every view is bound.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.toolbar_title);
        backView = (ImageView) findViewById(R.id.iv_toolbar_back);
        titleView.setText("");

        bannerLayout = (RelativeLayout) findViewById(R.id.smiley_banner_layout);
        bannerAdView = (AdView) findViewById(R.id.moodSmileyBannerAdView);

        skipView = (TextView) findViewById(R.id.tv_toolbar_skip);
        skipView.setVisibility(View.VISIBLE);
        skipView.setText(getString(R.string.skip));

        happyLayout = (RelativeLayout) findViewById(R.id.rr_happy);
        sadLayout = (RelativeLayout) findViewById(R.id.rr_sad);
        angryLayout = (RelativeLayout) findViewById(R.id.rr_angry);
        exitedLayout = (RelativeLayout) findViewById(R.id.rr_exited);
        relaxedLayout = (RelativeLayout) findViewById(R.id.rr_relaxed);
        otherLayout = (RelativeLayout) findViewById(R.id.rr_other);

        bindClickListeners();
    }

    /**
     * Maps the mood numbers passed to playRemoteAudio back to raw sounds: 1 happy, 2 sad, 3 angry,
     * 4 exited, 5 relaxed, 6 other. Any other value plays nothing.
     */
    private void playMoodAudio(int mood) {
        switch (mood) {
            case 1:
                playRawAudio(R.raw.happy);
                break;

            case 2:
                playRawAudio(R.raw.sad);
                break;

            case 3:
                playRawAudio(R.raw.angry);
                break;

            case 4:
                playRawAudio(R.raw.exited);
                break;

            case 5:
                playRawAudio(R.raw.relaxed);
                break;

            case 6:
                playRawAudio(R.raw.other);
                break;

            default:
                break;
        }
    }

    /**
     * Either outcome dismisses the progress shown in onCreate while the ad loads.
     */
    private void setBannerAdListener(AdView adView) {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                dismissProgress();
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                dismissProgress();
                super.onAdLoaded();
            }
        });
    }

    // Opens audio list screen
    private void goToAudioList() {
        Intent intent = new Intent(this, AudioListActivity.class);
        intent.putExtra(AppConstants.stickyAlertPermissionKey, true);
        // These flags clear the existing task, so the audio list starts as its only activity and
        // back does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Each tile checks the network at tap time. With network, the sound is fetched remotely
        // along with its mood number for the fallback; otherwise the bundled sound plays.
        switch (v.getId()) {
            case R.id.rr_happy:
                if (DialogUtils.isNetworkAvailable(this)) {
                    playRemoteAudio(AudioPathBuilder.buildAudioPath(AppConstants.moodHappy), 1);
                } else {
                    playRawAudio(R.raw.happy);
                }

                break;
            case R.id.rr_sad:
                if (DialogUtils.isNetworkAvailable(this)) {
                    playRemoteAudio(AudioPathBuilder.buildAudioPath(AppConstants.moodSad), 2);
                } else {
                    playRawAudio(R.raw.sad);
                }

                break;
            case R.id.rr_angry:
                if (DialogUtils.isNetworkAvailable(this)) {
                    playRemoteAudio(AudioPathBuilder.buildAudioPath(AppConstants.moodAngry), 3);
                } else {
                    playRawAudio(R.raw.angry);
                }

                break;
            case R.id.rr_exited:
                if (DialogUtils.isNetworkAvailable(this)) {
                    playRemoteAudio(AudioPathBuilder.buildAudioPath(AppConstants.moodExcited), 4);
                } else {
                    playRawAudio(R.raw.exited);
                }

                break;
            case R.id.rr_relaxed:
                if (DialogUtils.isNetworkAvailable(this)) {
                    playRemoteAudio(AudioPathBuilder.buildAudioPath(AppConstants.moodRelaxed), 5);
                } else {
                    playRawAudio(R.raw.relaxed);
                }

                break;
            case R.id.rr_other:
                if (DialogUtils.isNetworkAvailable(this)) {
                    playRemoteAudio(AudioPathBuilder.buildAudioPath(AppConstants.moodOther), 6);
                } else {
                    playRawAudio(R.raw.other);
                }

                break;
        }

        // Disable skip button after choosing a mood
        skipView.setEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mood_smiley);
        initViews();

        adsEnabled = PrefsUtils.isAdsEnabled(PrefsUtils.getPreferences(getApplicationContext()));

        if (adsEnabled && DialogUtils.isNetworkAvailable(this)) {
            bannerAdView.setVisibility(View.VISIBLE);
            showProgress(null);
            BannerAdLoader.getInstance(this).loadBanner(bannerAdView);
            setBannerAdListener(bannerAdView);
            // The ad view and bannerLayout are alternatives: one is visible and the other is gone.
            bannerLayout.setVisibility(View.GONE);
        } else {
            bannerAdView.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        // Stop any playing audio. A player that is not playing, such as one an earlier pause has
        // reset, is only reset, as stop is not allowed on an idle player.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A pending fallback must not play or open the audio list from a closed screen
        fallbackHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            // The player is released only after the pending fallback has been removed, so no timer
            // can start new playback afterwards.
            mediaPlayer.release();
        }
        super.onDestroy();
    }
}
