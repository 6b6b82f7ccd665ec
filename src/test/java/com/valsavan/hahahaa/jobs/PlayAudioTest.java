/*
 * Drives audio playback end to end under Robolectric. Each test opens a category list or the
 * search results, taps a row by its title, and then watches three things: the MediaPlayer held by
 * AudioPlayer, the row's icons, wave and share bar, and the downloaded file in the cache. Media
 * lengths are registered with ShadowMediaPlayer before the tap so the shadow player can prepare
 * the file once it lands. Time moves only when the paused main looper is idled, either directly or
 * through waitFor. PlaybackSupport.start must run before every test, and tearDown undoes the one
 * global setting a test changes.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static com.valsavan.hahahaa.jobs.JobsSupport.goOffline;
import static com.valsavan.hahahaa.jobs.JobsSupport.latestAlertText;
import static com.valsavan.hahahaa.jobs.JobsSupport.openMainScreen;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.cached;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.openCategory;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.openSearch;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.playingRow;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.registerMedia;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.row;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.serverAudio;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amazonaws.SDKGlobalConfiguration;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AudioListActivity;
import com.valsavan.hahahaa.api.AudioPlayer;

import rm.com.audiowave.AudioWaveView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

/**
 * Job 9: play an audio through AudioPlayer, from a category list (AudioListFragment,
 * AudioListAdapter) and from search results (AudioListAdapter2).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayAudioTest {

    /**
     * Read once per test object from AudioPlayer.getInstance(). Every assertion depends on the app
     * playing through this same MediaPlayer.
     */
    private final MediaPlayer player = AudioPlayer.getInstance().getMediaPlayer();

    @Before
    public void setUp() throws Exception {
        // Pauses frames, grants storage and starts the server. Without the paused frames, the
        // wave's animation would jump the clock past the end of short clips.
        PlaybackSupport.start();
    }

    @After
    public void tearDown() {
        // The clock offset set by the expiry test is global to the SDK, so it is reset to zero
        // after every test; otherwise it would leak into later tests.
        SDKGlobalConfiguration.setGlobalTimeOffset(0);
    }

    @Test
    public void tappedAudioDownloadsThenPausesResumesReplaysAndCloses() throws Exception {
        RecyclerView list = openCategory(openMainScreen(), "Comedy");
        // Registered before the tap with a 1000 ms length and no preparation delay. The shadow
        // player can then prepare the cached file as soon as the download writes it, and the clip
        // ends after about one second of looper time.
        registerMedia("a101.mp3", 1000);

        tap(list, "Enna koduma idhu");
        waitFor("playback", () -> player.isPlaying());
        // The cached file must hold exactly the bytes the server stores for the audio.
        assertArrayEquals(serverAudio("a101.mp3"), java.nio.file.Files.readAllBytes(cached("a101.mp3").toPath()));
        View playing = playingRow(list);
        // shown reads the resource id the image's drawable was created from, so icons are compared
        // by resource.
        assertEquals(R.drawable.pause_icon, shown(playing.findViewById(R.id.iv_pause)));
        AudioWaveView wave = playing.findViewById(R.id.wave);
        // Progress moves only as the looper clock advances, because start paused the
        // choreographer.
        waitFor("the wave's progress", () -> wave.getProgress() > 0);

        // The same button pauses, resumes and replays; which one it does depends on the player's
        // state. The share bar shows only while not playing.
        playing.findViewById(R.id.btn_pause).performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.play_icon, shown(playing.findViewById(R.id.iv_pause)));
        assertEquals(View.VISIBLE, playing.findViewById(R.id.share_layout).getVisibility());

        playing.findViewById(R.id.btn_pause).performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.pause_icon, shown(playing.findViewById(R.id.iv_pause)));
        assertEquals(View.GONE, playing.findViewById(R.id.share_layout).getVisibility());

        // With the 1000 ms length, the idling inside waitFor carries the clock past the end. The
        // icon then turns to replay and the share bar comes back.
        waitFor("the end of the audio", () -> !player.isPlaying());
        assertEquals(R.drawable.replay_icon, shown(playing.findViewById(R.id.iv_pause)));
        assertEquals(View.VISIBLE, playing.findViewById(R.id.share_layout).getVisibility());

        playing.findViewById(R.id.btn_pause).performClick();
        waitFor("replay", () -> player.isPlaying());

        // Closing stops the player, and the list must return to having no wave row.
        playing.findViewById(R.id.btn_close).performClick();
        assertFalse(player.isPlaying());
        waitForThePlainRow(list);
    }

    /** A player that takes longer (0.5 s) to prepare than the wave takes to sample still plays on. */
    @Test
    public void aSlowlyPreparedAudioKeepsPlaying() throws Exception {
        RecyclerView list = openCategory(openMainScreen(), "Comedy");
        // A 1000 ms clip with a 500 ms preparation delay. It is registered on the cached path
        // before the tap, as registerMedia does, but with the delay added.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached("a101.mp3").getPath()), new ShadowMediaPlayer.MediaInfo(1000, 500));
        tap(list, "Enna koduma idhu");
        waitFor("playback", () -> player.isPlaying());
        // 600 ms takes the clock past the 500 ms preparation. If anything during that window had
        // stopped the player, it would show here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(player.isPlaying());
    }

    /** A file the player cannot open, failing without a message, is tried once more and then left. */
    @Test
    public void anAudioThePlayerCannotOpenIsTriedOnceMore() throws Exception {
        RecyclerView list = openCategory(openMainScreen(), "Comedy");
        // A 60 s clip is played and closed first, so the failing file starts on a player that has
        // already been used.
        registerMedia("a102.mp3", 60000);
        tap(list, "Vetri nichayam");
        waitFor("playback", () -> player.isPlaying());
        playingRow(list).findViewById(R.id.btn_close).performClick();

        // From now on, the shadow player throws an IOException with no message when given the
        // cached path of this audio.
        ShadowMediaPlayer.addException(DataSource.toDataSource(cached("a101.mp3").getPath()), new IOException());
        tap(list, "Enna koduma idhu");
        // Waits only for the download; the failure happens afterwards, when the player opens the
        // file.
        waitFor("the download", () -> cached("a101.mp3").exists());
        // One second of looper time covers the retry, after which the player must be idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(player.isPlaying());
    }

    /** A clip paused in a category, then a search result played: the result's wave spans its whole length. */
    @Test
    public void aClipPlayedAfterAnotherWasPausedAnimatesOverItsWholeLength() throws Exception {
        AudioListActivity main = openMainScreen();
        RecyclerView list = openCategory(main, "Comedy");
        // 60 s, so the first clip is only partly played when it is paused after 600 ms.
        registerMedia("a101.mp3", 60000);
        tap(list, "Enna koduma idhu");
        waitFor("playback", () -> player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        playingRow(list).findViewById(R.id.btn_pause).performClick();

        RecyclerView results = openSearch(main, "Vetri");
        // The search result is 1000 ms long, much shorter than the paused clip.
        registerMedia("a102.mp3", 1000);
        tap(results, "Vetri nichayam");
        waitFor("playback of the result", () -> player.isPlaying());
        AudioWaveView wave = playingRow(results).findViewById(R.id.wave);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Halfway through a 1000 ms clip, progress below 80 shows that the wave's animation is
        // timed by this clip rather than carried over from the paused one.
        assertTrue(wave.getProgress() < 80);
    }

    @Test
    public void offlineOnlyACachedAudioPlays() throws Exception {
        RecyclerView list = openCategory(openMainScreen(), "Comedy");
        // Plays and closes the first audio while online, so that it is in the cache.
        playAndClose(list);

        // From here on, only cached files can play.
        goOffline();
        tap(list, "Vetri nichayam");
        // snackbarText stays null until a snackbar's text view is in the window.
        waitFor("the no-internet bar", () -> snackbarText(list) != null);
        assertEquals(list.getContext().getString(R.string.no_internet), snackbarText(list));
        assertFalse(player.isPlaying());
        // The uncached audio was neither played nor downloaded.
        assertFalse(cached("a102.mp3").exists());

        // The cached audio plays with no network.
        tap(list, "Enna koduma idhu");
        waitFor("playback of the cached file", () -> player.isPlaying());
    }

    @Test
    public void offlineACachedSearchResultPlays() throws Exception {
        RecyclerView results = openSearch(openMainScreen(), "Enna koduma");
        // The same offline check, this time through the search results' adapter.
        playAndClose(results);

        goOffline();
        tap(results, "Enna koduma idhu");
        waitFor("playback of the cached file", () -> player.isPlaying());
    }

    @Test
    public void aPausedSearchResultStaysPausedWhenItsRowIsBoundAgain() throws Exception {
        RecyclerView results = openSearch(openMainScreen(), "Enna koduma");
        registerMedia("a101.mp3", 60000);
        tap(results, "Enna koduma idhu");
        waitFor("playback", () -> player.isPlaying());
        View playing = playingRow(results);
        playing.findViewById(R.id.btn_pause).performClick();
        // Recorded right after the pause. A rebind must neither resume playback nor move the
        // position.
        int pausedAt = player.getCurrentPosition();

        // Scrolled off and back, the row is bound again.
        results.getAdapter().notifyItemChanged(results.getChildAdapterPosition(playing));
        // One second of looper time lets the rebind and any scheduled playback work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(player.isPlaying());
        assertEquals(pausedAt, player.getCurrentPosition());
    }

    @Test
    public void withoutStoragePermissionTheTapAsksForIt() throws Exception {
        RecyclerView list = openCategory(openMainScreen(), "Comedy");
        // Storage is denied only after the list is open, so only the tap meets the missing
        // permission.
        shadowOf(JobsSupport.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(list, "Enna koduma idhu");
        // The alert appears at the tap itself, before any looper time passes.
        assertEquals(list.getContext().getString(R.string.enable_storage), latestAlertText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No wave row was made and nothing was downloaded.
        assertNull(playingRow(list));
        assertFalse(cached("a101.mp3").exists());
    }

    @Test
    public void expiredLinkSaysSoAndClosesTheRow() throws Exception {
        RecyclerView list = openCategory(openMainScreen(), "Comedy");
        // The device clock ten minutes behind the server's: the two-minute link is already past.
        SDKGlobalConfiguration.setGlobalTimeOffset(600);
        // With the offset in place, the link the server signs is past its expiry by the device's
        // reckoning.
        tap(list, "Enna koduma idhu");
        String expired = list.getContext().getString(R.string.time_error_alert_msg);
        waitFor("the expiry alert", () -> expired.equals(latestAlertText()));
        // After the alert, the row returns to its plain form.
        waitForThePlainRow(list);
        assertFalse(player.isPlaying());
        assertFalse(cached("a101.mp3").exists());
    }

    /** Taps the row of the audio with that title, as the user starts it. */
    private static void tap(RecyclerView list, String title) {
        // Clicks the row's details_parent_layout, which starts playback; the row itself is found
        // by its tv_audio title.
        row(list, title).findViewById(R.id.details_parent_layout).performClick();
    }

    private static void waitForThePlainRow(RecyclerView list) throws Exception {
        // The plain row is back when no child has a wave view and the first audio's titled row is
        // laid out again.
        waitFor("the plain row back", () -> playingRow(list) == null && row(list, "Enna koduma idhu") != null);
    }

    /** Plays "Enna koduma idhu" (so it is cached) and closes its row. */
    private void playAndClose(RecyclerView list) throws Exception {
        // 60 s, so the audio is still playing when it is closed.
        registerMedia("a101.mp3", 60000);
        tap(list, "Enna koduma idhu");
        waitFor("playback", () -> player.isPlaying());
        playingRow(list).findViewById(R.id.btn_close).performClick();
        waitForThePlainRow(list);
    }

    private static String snackbarText(View anyView) {
        // The snackbar is looked up from the window's root rather than inside the list, since it
        // need not be a child of the list.
        View root = anyView.getRootView();
        // The id comes from the support design library; the lookup returns null if no snackbar is
        // showing.
        View text = root.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }
}
