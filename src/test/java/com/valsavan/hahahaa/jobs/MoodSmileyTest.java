/*
 * Tests the mood screen: tapping a mood plays a clip for that mood, and the main screen is started
 * only after playback. A clip is either streamed from the server or, offline or when streaming is
 * too slow, a clip bundled in the app's raw resources. setUp installs a ShadowMediaPlayer info
 * provider. It records every data source the app sets into played and gives each a one-second
 * clip. Sources starting with "http" get a preparation delay of streamDelay ms. The tests change
 * streamDelay to force the slow path.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.launch;
import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static com.valsavan.hahahaa.jobs.JobsSupport.nextIntent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valsavan.hahahaa.AppTestSupport;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AudioListActivity;
import com.valsavan.hahahaa.activity.MoodSmileyActivity;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.DialogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Job 20: the mood screen plays the day's clip for a mood, then opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MoodSmileyTest {

    /** Sources the players were given, in order. */
    private final List<String> played = new ArrayList<>();
    /** How long a streamed clip takes to get ready, in ms. */
    private int streamDelay = 100;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        // Seeds the local user; the mood screen needs one to be present.
        JobsSupport.seedArun();
        // Robolectric plays nothing: each source the app sets plays for one second.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // DataSource exposes its source only in a private field, so it is read by
                // reflection.
                String uri = ReflectionHelpers.getField(source, "dataSource");
                played.add(uri);
                // A clip lasts 1000 ms; for a streamed source preparation takes streamDelay ms,
                // while bundled resources prepare at once.
                return new ShadowMediaPlayer.MediaInfo(1000, uri.startsWith("http") ? streamDelay : 0);
            }
        });
    }

    @Test
    public void theDaysClipStreamsFromTheServerThenTheMainScreenOpens() throws Exception {
        MoodSmileyActivity mood = launch(MoodSmileyActivity.class, new Intent());
        // While the clip plays, the other moods and skip are disabled so that a second tap cannot
        // start another clip or navigation.
        mood.findViewById(R.id.rr_happy).performClick();
        assertFalse(mood.findViewById(R.id.rr_sad).isEnabled());
        assertFalse(mood.findViewById(R.id.tv_toolbar_skip).isEnabled());

        Intent main = mainScreen(mood);
        // The main screen is started with the sticky alert permission extra and with the task
        // cleared, so back from it cannot return to the mood screen.
        assertTrue(main.getBooleanExtra(AppConstants.stickyAlertPermissionKey, false));
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(mood.isFinishing());

        // Exactly one source was played; no fallback to the bundled clip was needed.
        assertEquals(1, played.size());
        String link = played.get(0);
        // The object key is made of the language, the current day and month, and the mood name.
        String key = "ayioo-media/prod/tamil/mood/" + DialogUtils.currentDay() + "_" + DialogUtils.currentMonth() + "_happy.mp3";
        // The link must start with the server base plus the key and "?", so it carries a query
        // string.
        assertTrue(link, link.startsWith(GroupESupport.BASE + key + "?"));
        // Downloading the link gives back the same bytes as the server's stored happy clip, so the
        // link points at a real object.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/objects/mood/happy.mp3")),
                GroupESupport.get(link.substring(GroupESupport.BASE.length())));
    }

    @Test
    public void theBundledClipPlaysWhenOfflineOrWhenTheStreamIsSlow() throws Exception {
        JobsSupport.goOffline();
        MoodSmileyActivity offline = launch(MoodSmileyActivity.class, new Intent());
        offline.findViewById(R.id.rr_sad).performClick();
        mainScreen(offline);
        // Offline, the last source played is the bundled sad resource.
        assertEquals(rawClip(offline, R.raw.sad), played.get(played.size() - 1));

        JobsSupport.goOnline();
        // A 20 s preparation delay is longer than the app is willing to wait for a stream.
        streamDelay = 20000;
        played.clear();
        MoodSmileyActivity slow = launch(MoodSmileyActivity.class, new Intent());
        slow.findViewById(R.id.rr_angry).performClick();
        // Five seconds of looper time is enough for the app to give up on the stream and move to
        // the bundled clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        mainScreen(slow);
        // Two sources: first the stream, then the bundled angry clip that replaced it.
        assertEquals(2, played.size());
        assertTrue(played.get(0).startsWith("http"));
        assertEquals(rawClip(slow, R.raw.angry), played.get(1));
    }

    @Test
    public void backWhileTheStreamIsSlowPlaysNothingMoreAndOpensNothing() throws Exception {
        streamDelay = 20000;
        // Built by hand with a controller so the test can pause, stop and destroy the activity
        // itself.
        ActivityController<MoodSmileyActivity> mood = Robolectric.buildActivity(MoodSmileyActivity.class, new Intent()).setup();
        mood.get().findViewById(R.id.rr_happy).performClick();
        mood.get().onBackPressed();
        mood.pause().stop().destroy();
        // Ten seconds is longer than the slow stream would have taken, so any late playback or
        // start would have happened by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Only the stream was set; after back, no fallback clip was played and no screen was
        // started.
        assertEquals(1, played.size());
        assertNull(nextIntent());
    }

    @Test
    public void skipOpensTheMainScreenAtOnce() throws Exception {
        MoodSmileyActivity mood = launch(MoodSmileyActivity.class, new Intent());
        mood.findViewById(R.id.tv_toolbar_skip).performClick();
        assertEquals(AudioListActivity.class.getName(), nextIntent().getComponent().getClassName());
        // Skip starts the main screen without setting any source.
        assertTrue(played.isEmpty());
    }

    /**
     * Waits for the next started activity and returns its intent, failing if it is not
     * AudioListActivity or if a second start follows it.
     */
    private static Intent mainScreen(final MoodSmileyActivity mood) throws Exception {
        // A one-element array lets the anonymous Callable pass the intent it found back out of the
        // waitFor.
        final Intent[] next = new Intent[1];
        waitFor("the main screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = nextIntent();
                return next[0] != null;
            }
        });
        assertEquals(AudioListActivity.class.getName(), next[0].getComponent().getClassName());
        // A second start right after the first would mean the main screen was opened twice.
        assertNull(nextIntent());
        return next[0];
    }

    private static String rawClip(MoodSmileyActivity mood, int clip) {
        // Builds the android.resource URI in the same form the app uses for a bundled raw clip, so
        // it can be compared with the recorded source.
        return "android.resource://" + mood.getPackageName() + "/" + clip;
    }
}
