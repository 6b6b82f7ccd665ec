/*
 * Plays one audio clip at a time from app-specific external storage through a single shared
 * MediaPlayer, drawing the clip's bytes as a waveform and animating the waveform's progress in
 * step with playback. play checks for a cached file and either plays it directly via playFile or
 * asks ApiRequester to download it from a presigned S3 URL. playFile prepares the player, feeds
 * the file bytes to the AudioWaveView and starts playback only when the view's sampling callback
 * fires. togglePlayback then pauses, resumes, or restarts through play once a clip has finished.
 * The player, animator, millisecond position and waveform progress are state shared by these
 * calls, and reset clears them.
 */
package com.valsavan.hahahaa.api;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;
import android.widget.Toast;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.listener.AudioWaveListener;
import com.valsavan.hahahaa.listener.SimpleActionListener;
import com.valsavan.hahahaa.utility.DialogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import rm.com.audiowave.AudioWaveView;
import rm.com.audiowave.OnProgressListener;
import rm.com.audiowave.OnSamplingListener;

/**
 * Singleton: the private constructor and Holder mean every caller shares one instance, and
 * therefore one MediaPlayer and one set of playback state.
 */
public class AudioPlayer {

    /**
     * Created once with the instance and reused for every clip; playFile resets it before each new
     * data source rather than replacing it.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private AudioWaveListener waveInfo;
    private ImageView iconView;
    /**
     * Waveform progress on the 0 to 100 scale the animator drives, updated by the view's progress
     * listener and used as the starting point when resuming.
     */
    private Float progress = 0f;
    /**
     * Set when playback completes, so that togglePlayback restarts the clip through play instead
     * of resuming a stopped player.
     */
    private boolean finished = false;
    /**
     * Guards the single retry in playFile, so a repeated failure cannot recurse without end.
     */
    private boolean retrying = false;
    private String audioS3Key, saveFileName;
    private Context context;
    private ApiRequester apiRequester;
    private ObjectAnimator progressAnimation;
    /**
     * Playback position in milliseconds captured on pause; 0 means the next animation covers the
     * full duration.
     */
    private int progressValue;
    private AudioWaveView audioWaveView;
    private SimpleActionListener simpleActionListener;
    private OnProgressListener onProgressListener;

    /**
     * The JVM initializes Holder, and so the instance, only on the first getInstance call, and
     * class initialization makes that happen once across threads.
     */
    private static class Holder{
        private static final AudioPlayer instance = new AudioPlayer();
    }

    public static AudioPlayer getInstance(){
        return Holder.instance;
    }

    // 向s3请求音频数据
    public void play(Context context, MediaPlayer mediaPlayer, String audioS3Key, String saveFileName, ApiRequester apiRequester, AudioWaveListener waveInfo, AudioWaveView audioWaveView, SimpleActionListener simpleActionListener) {
        // Arguments are stored so that togglePlayback can later replay the same clip with no
        // arguments of its own.
        this.context = context;
        this.audioS3Key = audioS3Key;
        this.saveFileName = saveFileName;
        this.apiRequester = apiRequester;
        this.waveInfo = waveInfo;
        this.simpleActionListener = simpleActionListener;

        // 重复播放，之前正在播放的先停止
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }

        // Downloads are kept under the app's external files directory as saveFileName, so the same
        // name on a later call skips the network.
        File file = new File(context.getExternalFilesDir(null) + File.separator + saveFileName);

        if (file.exists()) {
            playFile(mediaPlayer, context, saveFileName, audioWaveView, simpleActionListener);

        } else {
            try {
                // Not cached: a presigned URL under the "prod/" key prefix is handed to
                // apiRequester with saveFileName, and that download is played from there. A
                // failure to start it is reported to waveInfo.
                apiRequester.getAudioStream(S3Client.getInstance(context,
                                context.getString(R.string.AWS_ACCESS_TOKEN),
                                context.getString(R.string.AWS_SECRET_KEY))
                        .generatePresignedUrl(context.getString(R.string.AWS_BUCKET_NAME),
                                "prod/" + audioS3Key,
                                DialogUtils.dateTwoMinutesAhead(context))
                        .toString(), saveFileName, waveInfo, audioWaveView);
            } catch (Exception e) {
                e.printStackTrace();
                waveInfo.onAudioFailed(context.getString(R.string.unable_to_play_audio));
            }
        }
    }

    // 播放 Activity or chat 的音频
    public void playFile(MediaPlayer mediaPlayer, Context context, String saveFileName, AudioWaveView audioWaveView, SimpleActionListener simpleActionListener) {
        // Closes any progress dialog left over from a download before loading the file.
        DialogUtils.dismissProgressDialog();
        try {
            // Returns the shared player to the idle state, which setDataSource requires even after
            // a previous clip.
            this.mediaPlayer.reset();

            String audiofile = context.getExternalFilesDir(null) + File.separator + saveFileName;

            this.mediaPlayer.setDataSource(context, Uri.parse(audiofile));
            // On completion the view and counters are cleared and finished is set; if there is no
            // listener, a toast is shown instead.
            this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    reset(AudioPlayer.this.audioWaveView);
                    finished = true;
                    if (simpleActionListener != null) {
                        simpleActionListener.onPlaybackComplete();
                    } else {
                        Toast.makeText(context, context.getString(R.string.ubale_to_share), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // prepare blocks until the local file is ready, so the player is prepared when start
            // is issued later, from the sampling callback.
            this.mediaPlayer.prepare();

            // scale for audio spectrum
            byte[] mByteArray = readFileBytes(audiofile);

            // audioWaveView should be null first, than new assign
            this.audioWaveView = null;
            // The view is stored before the listener attaches, because attachProgressListener and
            // later animators read this field rather than the parameter.
            this.audioWaveView = audioWaveView;
            attachProgressListener();

            this.audioWaveView.setScaledData(mByteArray);
            // Playback starts in the sampling callback rather than here, so the sound and the
            // waveform's progress animation begin together once the data is sampled.
            this.audioWaveView.setRawData(mByteArray, new OnSamplingListener() {
                @Override
                public void onComplete() {
                    // progressValue is cleared, so the animation spans the full duration. For
                    // example, a 30 000 ms clip animates 0 to 100 over 30 s.
                    progressValue = 0;
                    progressAnimation = createAnimator(AudioPlayer.this.audioWaveView, 0);
                    AudioPlayer.this.mediaPlayer.start();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getIconView().setImageDrawable(context.getResources().getDrawable(R.drawable.pause_icon, context.getTheme()));
                    } else {
                        getIconView().setImageDrawable(context.getResources().getDrawable(R.drawable.pause_icon));
                    }

                    finished = false;
                }
            });
        } catch (Exception e) {
            // Only an exception with no message gets the single retry after a reset; retrying is
            // cleared afterwards, so the next playFile call may retry again. Any other failure is
            // only logged.
            if (e.getMessage() == null && !retrying) {
                // reset the player and try playing the file again, once
                retrying = true;
                reset(audioWaveView);
                playFile(mediaPlayer, context, saveFileName, audioWaveView, simpleActionListener);
                retrying = false;
            }

            e.printStackTrace();
        }
    }

    // toggle audio play or pause
    public void togglePlayback(ImageView imageView) {
        // Three cases: while playing, this pauses and shows the play icon; once finished, it
        // replays from the start through play; otherwise it shows the pause icon and resumes from
        // the paused point.
        if (mediaPlayer.isPlaying()) {
            pausePlayback();
            simpleActionListener.onPlaybackPaused();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.play_icon, context.getTheme()));
            } else {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.play_icon));
            }
        } else {
            if(finished) {
                play(context, mediaPlayer, audioS3Key, saveFileName, apiRequester, waveInfo, audioWaveView, simpleActionListener);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_icon, context.getTheme()));
                } else {
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_icon));
                }

                resumePlayback();
            }
        }
    }

    public void setIconView(ImageView iconView) {
        this.iconView = iconView;
    }

    /**
     * Mirrors the waveform's reported progress into the progress field, which startAnimator uses
     * when no animator exists yet.
     */
    private void initListener() {
        onProgressListener = new OnProgressListener() {
            @Override
            public void onProgressChanged(float progress, boolean dragging) {
                AudioPlayer.this.progress = progress;
            }

            @Override
            public void onStartTracking(float progress) {
            }

            @Override
            public void onStopTracking(float progress) {
            }
        };
    }

    /**
     * Skipped when no listener exists; the constructor always creates one, so it is attached on
     * every playFile.
     */
    private void attachProgressListener() {
        OnProgressListener listener = this.onProgressListener;
        if (listener != null) {
            audioWaveView.setOnProgressListener(listener);
        }
    }

    /**
     * Does nothing when not playing, so progressValue keeps its old value. The position is stored
     * so that the resumed animation lasts only the remaining time.
     */
    private void pausePlayback() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            progressValue = mediaPlayer.getCurrentPosition();
            pauseAnimator();
        }
    }

    private void resumePlayback() {
        startAnimator();
        mediaPlayer.start();
    }

    private void startAnimator() {
        if(progressAnimation != null) {
            // The current animator's value replaces the listener-reported progress before a new
            // animator is built from it.
            progress = (Float) progressAnimation.getAnimatedValue();
            progressAnimation = null;
        }
        progressAnimation = createAnimator(audioWaveView, progress);
        progressAnimation.start();
    }

    private void pauseAnimator() {
        if(progressAnimation != null){
            progressAnimation.pause();
        }
    }

    private ImageView getIconView() {
        return iconView;
    }

    /**
     * Animates the view's progress property from the given value up to 100 over the remaining play
     * time, and starts the animator before returning it.
     */
    private ObjectAnimator createAnimator(AudioWaveView audioWaveView, float from) {
        ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(audioWaveView, "progress", from, 100f);
        // Negative durations are clamped to 0, since MediaPlayer.getDuration returns -1 when no
        // duration is available.
        progressAnimator.setDuration(getRemainingDuration() < 0 ? 0 : getRemainingDuration());
        progressAnimator.start();
        return progressAnimator;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Returns the milliseconds left to animate. Example: a duration of 30 000 with progressValue
     * 12 000 gives 18 000; a progressValue of 0, or any value at or past the duration, gives the
     * full 30 000.
     */
    private int getRemainingDuration(){
        int dur = 0;

        if(progressValue < 1){
            dur = mediaPlayer.getDuration();
        }else{
            int duration = mediaPlayer.getDuration() - progressValue;
            if(duration > 0) {
                dur = mediaPlayer.getDuration() - progressValue;
            }else{
                dur = mediaPlayer.getDuration();
            }
        }

        return dur;
    }

    /**
     * Loads the whole file into memory in 8 KB reads for the waveform; returns null if opening or
     * reading fails.
     */
    private byte[] readFileBytes(String audiofile){
        File fileToStream = new File(audiofile);
        byte[] mByteArray = null;
        try {
            InputStream inputStream = new FileInputStream(fileToStream);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int size;
            while ((size = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, size);
            }
            inputStream.close();
            mByteArray = outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mByteArray;
    }

    /**
     * Stops and resets the shared player and zeroes the view and both progress counters; the view
     * passed in is dereferenced, so it must not be null.
     */
    public void reset(AudioWaveView audioWaveView){
        mediaPlayer.stop();
        mediaPlayer.reset();
        audioWaveView.setProgress(0);
        progressValue = 0;
        progress = 0f;
    }

    /**
     * Creating the listener here means it exists before the first playFile attaches it.
     */
    private AudioPlayer() {
        initListener();
    }
}
