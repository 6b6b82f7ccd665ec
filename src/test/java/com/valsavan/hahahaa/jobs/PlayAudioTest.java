package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.cached;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.latestAlert;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.openCategory;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.openMainScreen;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.openSearch;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.playingRow;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.registerMedia;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.row;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.serverAudio;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.setOnline;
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
import com.valsavan.hahahaa.api.AudioPlayer;

import rm.com.audiowave.AudioWaveView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Job 9: play an audio through AudioPlayer, from a category list (AudioListFragment,
 * AudioListAdapter) and from search results (AudioListAdapter2).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayAudioTest {

    private final MediaPlayer player = AudioPlayer.getInstance().getMediaPlayer();

    @Before
    public void setUp() throws Exception {
        PlaybackSupport.start();
    }

    @After
    public void tearDown() {
        SDKGlobalConfiguration.setGlobalTimeOffset(0);
    }

    @Test
    public void tappedAudioDownloadsThenPausesResumesReplaysAndCloses() throws Exception {
        RecyclerView list = openCategory(openMainScreen(), "Comedy");
        registerMedia("a101.mp3", 1000);

        row(list, "Enna koduma idhu").findViewById(R.id.details_parent_layout).performClick();
        waitFor("playback", () -> player.isPlaying());
        assertArrayEquals(serverAudio("a101.mp3"), java.nio.file.Files.readAllBytes(cached("a101.mp3").toPath()));
        View playing = playingRow(list);
        assertEquals(R.drawable.pause_icon, shown(playing.findViewById(R.id.iv_pause)));
        AudioWaveView wave = playing.findViewById(R.id.wave);
        waitFor("the wave's progress", () -> wave.getProgress() > 0);

        playing.findViewById(R.id.btn_pause).performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.play_icon, shown(playing.findViewById(R.id.iv_pause)));
        assertEquals(View.VISIBLE, playing.findViewById(R.id.share_layout).getVisibility());

        playing.findViewById(R.id.btn_pause).performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.pause_icon, shown(playing.findViewById(R.id.iv_pause)));
        assertEquals(View.GONE, playing.findViewById(R.id.share_layout).getVisibility());

        waitFor("the end of the audio", () -> !player.isPlaying());
        assertEquals(R.drawable.replay_icon, shown(playing.findViewById(R.id.iv_pause)));
        assertEquals(View.VISIBLE, playing.findViewById(R.id.share_layout).getVisibility());

        playing.findViewById(R.id.btn_pause).performClick();
        waitFor("replay", () -> player.isPlaying());

        playing.findViewById(R.id.btn_close).performClick();
        assertFalse(player.isPlaying());
        waitFor("the plain row back", () -> playingRow(list) == null && row(list, "Enna koduma idhu") != null);
    }

    @Test
    public void offlineOnlyACachedAudioPlays() throws Exception {
        RecyclerView list = openCategory(openMainScreen(), "Comedy");
        registerMedia("a101.mp3", 60000);
        row(list, "Enna koduma idhu").findViewById(R.id.details_parent_layout).performClick();
        waitFor("playback", () -> player.isPlaying());
        playingRow(list).findViewById(R.id.btn_close).performClick();
        waitFor("the plain row back", () -> playingRow(list) == null && row(list, "Enna koduma idhu") != null);

        setOnline(false);
        row(list, "Vetri nichayam").findViewById(R.id.details_parent_layout).performClick();
        waitFor("the no-internet bar", () -> snackbarText(list) != null);
        assertEquals(list.getContext().getString(R.string.no_internet), snackbarText(list));
        assertFalse(player.isPlaying());
        assertFalse(cached("a102.mp3").exists());

        row(list, "Enna koduma idhu").findViewById(R.id.details_parent_layout).performClick();
        waitFor("playback of the cached file", () -> player.isPlaying());
    }

    @Test
    public void offlineACachedSearchResultPlays() throws Exception {
        RecyclerView results = openSearch(openMainScreen(), "Enna koduma");
        registerMedia("a101.mp3", 60000);
        row(results, "Enna koduma idhu").findViewById(R.id.details_parent_layout).performClick();
        waitFor("playback", () -> player.isPlaying());
        playingRow(results).findViewById(R.id.btn_close).performClick();
        waitFor("the plain row back", () -> playingRow(results) == null && row(results, "Enna koduma idhu") != null);

        setOnline(false);
        row(results, "Enna koduma idhu").findViewById(R.id.details_parent_layout).performClick();
        waitFor("playback of the cached file", () -> player.isPlaying());
    }

    @Test
    public void withoutStoragePermissionTheTapAsksForIt() throws Exception {
        RecyclerView list = openCategory(openMainScreen(), "Comedy");
        shadowOf(PlaybackSupport.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(list, "Enna koduma idhu").findViewById(R.id.details_parent_layout).performClick();
        assertEquals(list.getContext().getString(R.string.enable_storage), latestAlert());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(playingRow(list));
        assertFalse(cached("a101.mp3").exists());
    }

    @Test
    public void expiredLinkSaysSoAndClosesTheRow() throws Exception {
        RecyclerView list = openCategory(openMainScreen(), "Comedy");
        // The device clock ten minutes behind the server's: the two-minute link is already past.
        SDKGlobalConfiguration.setGlobalTimeOffset(600);
        row(list, "Enna koduma idhu").findViewById(R.id.details_parent_layout).performClick();
        String expired = list.getContext().getString(R.string.time_error_alert_msg);
        waitFor("the expiry alert", () -> expired.equals(latestAlert()));
        waitFor("the plain row back", () -> playingRow(list) == null && row(list, "Enna koduma idhu") != null);
        assertFalse(player.isPlaying());
        assertFalse(cached("a101.mp3").exists());
    }

    private static String snackbarText(View anyView) {
        View root = anyView.getRootView();
        View text = root.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }
}
