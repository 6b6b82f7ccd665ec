package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static com.valsavan.hahahaa.jobs.JobsSupport.app;
import static com.valsavan.hahahaa.jobs.JobsSupport.goOffline;
import static com.valsavan.hahahaa.jobs.JobsSupport.latestAlertText;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.cached;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.registerMedia;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.serverAudio;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.amazonaws.SDKGlobalConfiguration;
import com.valsavan.hahahaa.AppTestSupport;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AudioListActivity;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.activity.WhatsAppPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 21: a shared link http://.../wp/<folder>/<file> opens the WhatsApp player on that audio. */
@RunWith(RobolectricTestRunner.class)
public class WhatsAppPlayerTest {

    /**
     * Collects players across the whole test; only the offline test clears it.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        PlaybackSupport.start();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        // The time offset is global AWS SDK state, so without this reset the expiry test's shift
        // would carry into later tests.
        SDKGlobalConfiguration.setGlobalTimeOffset(0);
    }

    private static WhatsAppPlayerActivity open(String file) {
        // The folder is always tamil; only the file name varies.
        return AppTestSupport.launch(WhatsAppPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8089/share/wp/tamil/" + file)));
    }

    private boolean playing() {
        for (MediaPlayer player : players) {
            if (player.isPlaying()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void linkPlaysItsAudioThatPausesResumesAndCloses() throws Exception {
        registerMedia("a102.mp3", 60000);
        WhatsAppPlayerActivity player = open("a102.mp3");
        waitFor("playback", this::playing);
        // The cached bytes must equal the server's file, so the download is complete once playback
        // starts.
        assertArrayEquals(serverAudio("a102.mp3"), Files.readAllBytes(cached("a102.mp3").toPath()));
        assertEquals(R.drawable.wa_pause_icon, shown(player.pauseIcon));

        player.pauseButton.performClick();
        assertFalse(playing());
        // While paused the icon switches to play; a second click resumes.
        assertEquals(R.drawable.wa_play_icon, shown(player.pauseIcon));
        player.pauseButton.performClick();
        assertTrue(playing());

        player.closeButton.performClick();
        assertTrue(player.isFinishing());
        // Closing finishes the screen and opens the audio list.
        AppTestSupport.nextStarted(AudioListActivity.class);
    }

    @Test
    public void closingTheScreenReleasesItsPlayerAndEndsTheSeekBarUpdates() throws Exception {
        // Replaces the shared listener for this test only.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            // As on a device: a released player throws when it is asked anything.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        registerMedia("a102.mp3", 60000);
        ActivityController<WhatsAppPlayerActivity> screen = Robolectric.buildActivity(WhatsAppPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8089/share/wp/tamil/a102.mp3"))).setup();
        waitFor("playback", this::playing);
        MediaPlayer playing = null;
        // Keeps the playing player; if several play, the last one created wins.
        for (MediaPlayer player : players) {
            playing = player.isPlaying() ? player : playing;
        }
        screen.get().closeButton.performClick();
        // Drives the lifecycle to destroy after the close click.
        screen.pause().stop().destroy();
        // One second lets any seek-bar update still posted run; with EMULATE, an update on the
        // released player would throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // END is the state a MediaPlayer reaches after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }

    @Test
    public void aLinkWithoutItsFolderAndFileSaysItCannotPlay() throws Exception {
        for (Intent link : new Intent[]{new Intent(),
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8089/share/wp/a102.mp3"))}) {
            AppTestSupport.launch(WhatsAppPlayerActivity.class, link);
            assertEquals(app().getString(R.string.unable_to_play_audio), latestAlertText());
        }
    }

    @Test
    public void replyOpensTheApp() throws Exception {
        registerMedia("a102.mp3", 60000);
        WhatsAppPlayerActivity player = open("a102.mp3");
        waitFor("playback", this::playing);
        player.replyButton.performClick();
        assertTrue(player.isFinishing());
        AppTestSupport.nextStarted(SplashActivity.class);
    }

    @Test
    public void offlineOnlyACachedAudioPlays() throws Exception {
        registerMedia("a102.mp3", 60000);
        // The screen is finished at once, yet the test still waits for playback, so the file gets
        // downloaded and cached.
        open("a102.mp3").finish();
        waitFor("the first download", this::playing);
        goOffline();

        open("a103.mp3");
        waitFor("the no-internet alert", () -> app().getString(R.string.no_internet).equals(latestAlertText()));
        // An audio that is not cached gets no file while offline.
        assertFalse(cached("a103.mp3").exists());

        // The first player may still be playing, so it is dropped before it can satisfy the next
        // wait.
        players.clear();
        open("a102.mp3");
        waitFor("playback of the cached file", this::playing);
    }

    @Test
    public void expiredLinkSaysSo() throws Exception {
        // Shifts the AWS SDK clock by 600 seconds, which makes the link count as expired.
        SDKGlobalConfiguration.setGlobalTimeOffset(600);
        open("a102.mp3");
        waitFor("the expiry alert", () -> app().getString(R.string.time_error_alert_msg).equals(latestAlertText()));
        assertFalse(playing());
        // An expired link neither plays nor caches anything.
        assertFalse(cached("a102.mp3").exists());
    }
}
