/*
 * Tests reporting an audio by long-pressing its row in the Comedy category. PlaybackSupport.start
 * provides the stub server, and serverReportCount reads how many reports it holds for id 101, the
 * audio in the row titled TITLE. A long press opens a reasons dialog, and clicking one radio
 * button sends the report with no confirm step. The tests wait on the toast because the server's
 * answer arrives later. Offline, the long press is not consumed and only an alert appears.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static com.valsavan.hahahaa.jobs.JobsSupport.goOffline;
import static com.valsavan.hahahaa.jobs.JobsSupport.latestAlertText;
import static com.valsavan.hahahaa.jobs.JobsSupport.openMainScreen;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.openCategory;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.row;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.serverReportCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.valsavan.hahahaa.R;
import com.valsavan.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 12: report an audio: long press, a reason, the server. */
@RunWith(RobolectricTestRunner.class)
public class ReportAudioTest {

    /**
     * The row reported in every test; the server counts its reports under id 101.
     */
    private static final String TITLE = "Enna koduma idhu";

    /**
     * Kept so a test can expire tokens after the list has loaded.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = PlaybackSupport.start();
    }

    @Test
    public void longPressAndReasonReportTheAudio() throws Exception {
        RecyclerView list = openCategory(openMainScreen(), "Comedy");
        // performLongClick returns true only when a listener consumed the press.
        assertTrue(row(list, TITLE).findViewById(R.id.details_parent_layout).performLongClick());
        Dialog reasons = ShadowDialog.getLatestDialog();
        assertNotNull(reasons.findViewById(R.id.rg_report));

        // The click on a reason alone sends the report.
        reasons.findViewById(R.id.radio_copyrights).performClick();
        waitFor("the server's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Audio reported successfully", ShadowToast.getTextOfLatestToast());
        // Exactly one report stored, so the reason click sent it once.
        assertEquals(1, serverReportCount(101));
        // The dialog closes only after the answer, so it is waited on rather than checked at once.
        waitFor("the reasons closed", () -> !reasons.isShowing());
    }

    @Test
    public void expiredTokenIsRenewedAndTheReportSent() throws Exception {
        RecyclerView list = openCategory(openMainScreen(), "Comedy");
        // Expiring tokens after the list loaded makes the report the first call to meet a dead
        // token.
        server.expireAllTokens();
        row(list, TITLE).findViewById(R.id.details_parent_layout).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.radio_duplicate).performClick();
        waitFor("the server's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Audio reported successfully", ShadowToast.getTextOfLatestToast());
        // Still one: the retry with the renewed token is stored and the rejected first try is not.
        assertEquals(1, serverReportCount(101));
    }

    @Test
    public void offlineLongPressSaysNoInternet() throws Exception {
        RecyclerView list = openCategory(openMainScreen(), "Comedy");
        goOffline();
        // Offline the long press is not consumed as a report.
        assertFalse(row(list, TITLE).findViewById(R.id.details_parent_layout).performLongClick());
        assertEquals(list.getContext().getString(R.string.no_internet), latestAlertText());
        // Nothing reached the server.
        assertEquals(0, serverReportCount(101));
    }
}
