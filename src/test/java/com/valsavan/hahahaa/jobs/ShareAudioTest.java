/*
 * Plays one audio row and sends it three ways: through the dedicated button aimed at the
 * com.whatsapp package, through the general share chooser, and through the download icon. Before
 * each pass, play opens the same title and waits until the shared AudioPlayer reports that it is
 * playing. Each result is then compared byte for byte with the stub server's copy of a101.mp3. For
 * the two share passes, received reads the shared content URI back through the app's
 * ContentResolver, which is how a receiving app would read it. After each share, the test also
 * waits for the playing row to close and the plain row to come back, so the next pass starts from
 * a closed row.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static com.valsavan.hahahaa.jobs.JobsSupport.app;
import static com.valsavan.hahahaa.jobs.JobsSupport.nextIntent;
import static com.valsavan.hahahaa.jobs.JobsSupport.openMainScreen;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.openCategory;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.playingRow;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.registerMedia;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.row;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.serverAudio;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.api.AudioPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** Job 10: share a played audio to WhatsApp or another app; save a copy to the device. */
@RunWith(RobolectricTestRunner.class)
public class ShareAudioTest {

    /**
     * This title finds the row to play and is also the file name the download must use.
     */
    private static final String TITLE = "Enna koduma idhu";

    @Before
    public void setUp() throws Exception {
        PlaybackSupport.start();
    }

    @Test
    public void playedAudioGoesToWhatsAppToOtherAppsAndToTheDevice() throws Exception {
        RecyclerView list = openCategory(openMainScreen(), "Comedy");
        registerMedia("a101.mp3", 60000);

        play(list);
        // The share and download controls are read from the row that playingRow returns once
        // playback has begun.
        playingRow(list).findViewById(R.id.btn_whatsApp).performClick();
        Intent whatsApp = nextIntent();
        assertEquals(Intent.ACTION_SEND, whatsApp.getAction());
        // The intent goes straight to the com.whatsapp package with no chooser in between.
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals("audio/*", whatsApp.getType());
        assertArrayEquals(serverAudio("a101.mp3"), received(whatsApp));
        // The next play clicks the title's plain row, so this wait makes sure the playing row has
        // closed and the plain row is back in the list.
        waitFor("the row closed after sharing", () -> playingRow(list) == null && row(list, TITLE) != null);

        play(list);
        playingRow(list).findViewById(R.id.btn_share).performClick();
        Intent chooser = nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT, so that inner intent is the
        // one whose type and stream are checked.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // With no package set, the user may pick any app that accepts audio.
        assertNull(send.getPackage());
        assertEquals("audio/*", send.getType());
        assertArrayEquals(serverAudio("a101.mp3"), received(send));
        waitFor("the row closed after sharing", () -> playingRow(list) == null && row(list, TITLE) != null);

        play(list);
        playingRow(list).findViewById(R.id.iv_down_icon).performClick();
        // The saved copy must match the server file exactly, and a toast must confirm the
        // download.
        File copy = new File(Environment.getExternalStorageDirectory(), "Hahahaa/Hahahaa-Audio/" + TITLE + ".mp3");
        assertArrayEquals(serverAudio("a101.mp3"), Files.readAllBytes(copy.toPath()));
        assertEquals("File Downloaded Successfully", ShadowToast.getTextOfLatestToast());
    }

    /** What the receiving app reads from the shared stream. */
    private static byte[] received(Intent send) throws Exception {
        // The content URI travels in EXTRA_STREAM. The loop copies it in 8192-byte chunks until
        // read returns -1, and an empty stream gives an empty array.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = app().getContentResolver().openInputStream(stream)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void play(RecyclerView list) throws Exception {
        row(list, TITLE).findViewById(R.id.details_parent_layout).performClick();
        // Returns only when the singleton AudioPlayer's MediaPlayer reports playing, so the
        // buttons clicked next belong to an active row.
        waitFor("playback", () -> AudioPlayer.getInstance().getMediaPlayer().isPlaying());
    }
}
