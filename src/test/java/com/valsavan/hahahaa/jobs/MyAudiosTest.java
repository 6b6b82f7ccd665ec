/*
 * Tests the screen that lists the signed-in user's own uploads. The first visit fetches the list
 * from the server, stores it and sets a synced flag; later visits read only the database. Deleting
 * a row asks for confirmation and removes the upload from the server and the database. setUp signs
 * in as the seeded user whose one upload is titled "Semma comedy" (audio id 106). The tests use
 * the helpers listOf and title below, and post to reach the server directly.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.launch;
import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static com.valsavan.hahahaa.jobs.JobsSupport.appToken;
import static com.valsavan.hahahaa.jobs.JobsSupport.latestAlertText;
import static com.valsavan.hahahaa.jobs.JobsSupport.post;
import static com.valsavan.hahahaa.jobs.JobsSupport.row;
import static com.valsavan.hahahaa.jobs.JobsSupport.signInAsArun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valsavan.hahahaa.AppTestSupport;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.MyAudiosActivity;
import com.valsavan.hahahaa.api.AudioRepository;
import com.valsavan.hahahaa.utility.PrefsUtils;
import com.valsavan.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Job 18: my audios, fetched from the server once, then read from the DB; delete an upload. */
@RunWith(RobolectricTestRunner.class)
public class MyAudiosTest {

    /**
     * Lets a test expire every token the server has issued.
     */
    private LocalServer server;
    /**
     * The app's preferences, where the my-audios synced flag lives.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        signInAsArun();
        prefs = JobsSupport.prefs();
    }

    @Test
    public void listsMyUploadAndDeletesIt() throws Exception {
        MyAudiosActivity screen = launch(MyAudiosActivity.class, new Intent());
        // Waits until the adapter holds exactly one row.
        RecyclerView list = listOf(screen, 1);
        assertEquals("Semma comedy", title(list, 0));
        // The flag is set once the server's list has been stored, which makes later visits skip
        // the server.
        assertTrue(PrefsUtils.isMyAudiosSynced(prefs));

        // On this screen the row's icon with this id starts the delete, which opens a confirmation
        // dialog.
        row(list, 0).findViewById(R.id.iv_fav_icon).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.delete_msg), ((TextView) confirm.findViewById(R.id.tv_msg)).getText().toString());
        confirm.findViewById(R.id.tv_ok).performClick();

        // Waits for the list to drop to zero rows, which happens only after the server accepted
        // the delete.
        listOf(screen, 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_audio_Layout).getVisibility());
        assertNull(AudioRepository.getAudioById(106));
        // Asking the server for the user's audios directly shows the upload is gone there too.
        assertFalse(post("audio/my", appToken(), "user_id=1").contains("Semma comedy"));
    }

    @Test
    public void laterVisitsReadTheDbOnly() throws Exception {
        listOf(launch(MyAudiosActivity.class, new Intent()), 1);
        // Gone on the server, still listed: the second visit does not ask it again.
        assertTrue(post("audio/delete", appToken(), "user_id=1&audio_id=106").contains("Audio deleted successfully"));
        MyAudiosActivity again = launch(MyAudiosActivity.class, new Intent());
        // The row is still listed because the second visit reads the stored list and does not call
        // the server.
        assertEquals("Semma comedy", title(listOf(again, 1), 0));
    }

    @Test
    public void anExpiredTokenIsRenewedAndTheListStillComes() throws Exception {
        server.expireAllTokens();
        MyAudiosActivity screen = launch(MyAudiosActivity.class, new Intent());
        // The fetch is refused once, the app logs in again and repeats it, and the row still
        // appears.
        assertEquals("Semma comedy", title(listOf(screen, 1), 0));
    }

    @Test
    public void offlineFirstVisitShowsNoAudiosAndTheNextVisitFetches() throws Exception {
        JobsSupport.goOffline();
        MyAudiosActivity offline = launch(MyAudiosActivity.class, new Intent());
        listOf(offline, 0);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.no_audio_Layout).getVisibility());
        // A failed first fetch leaves the flag unset, so the next visit tries the server again.
        assertFalse(PrefsUtils.isMyAudiosSynced(prefs));

        JobsSupport.goOnline();
        MyAudiosActivity online = launch(MyAudiosActivity.class, new Intent());
        assertEquals("Semma comedy", title(listOf(online, 1), 0));
    }

    @Test
    public void aDeleteTheServerRefusesKeepsTheRow() throws Exception {
        MyAudiosActivity screen = launch(MyAudiosActivity.class, new Intent());
        RecyclerView list = listOf(screen, 1);
        // The upload is deleted on the server first, so the app's own delete request is refused.
        post("audio/delete", appToken(), "user_id=1&audio_id=106");
        row(list, 0).findViewById(R.id.iv_fav_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Please provide valid details".equals(latestAlertText());
            }
        });
        // The refused delete leaves both the listed row and the stored audio in place.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Semma comedy", AudioRepository.getAudioById(106).getTitle());
    }

    /**
     * Blocks until the list's adapter is set and holds exactly rows items, then returns the list;
     * the wait fails if that count never comes.
     */
    private static RecyclerView listOf(MyAudiosActivity screen, final int rows) throws Exception {
        final RecyclerView list = screen.findViewById(R.id.rv_audio_list);
        waitFor(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
            }
        });
        return list;
    }

    private static String title(RecyclerView list, int position) throws Exception {
        // Reads the title text of the row at that position through row, a helper defined elsewhere
        // in this package.
        return ((TextView) row(list, position).findViewById(R.id.tv_audio)).getText().toString();
    }
}
