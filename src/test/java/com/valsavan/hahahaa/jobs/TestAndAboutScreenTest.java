/*
 * Launches TestActivity with a custom-scheme VIEW intent and checks three things: it toasts the
 * incoming data URI, its float button opens the usage access settings, and its song button shows
 * the loading dialog. It also launches AboutActivity and checks that it shows its version label
 * and finishes when the back arrow is pressed.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AboutActivity;
import com.valsavan.hahahaa.activity.TestActivity;
import com.valsavan.hahahaa.utility.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 25: the test screen and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class TestAndAboutScreenTest {

    @Test
    public void testScreenShowsItsLinkAndItsButtonsWork() {
        TestActivity test = launch(TestActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ayioo://test/1111")));
        // The toast text must be the full data URI exactly as it was passed in.
        assertEquals("ayioo://test/1111", ShadowToast.getTextOfLatestToast());

        test.findViewById(R.id.btn_float).performClick();
        // The expected action is the literal usage access settings action string.
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", JobsSupport.nextIntent().getAction());

        test.findViewById(R.id.btn_song5).performClick();
        // The latest dialog is the one the button just opened; its status text must be the shared
        // loading message.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(Constants.loadingMessage, ((TextView) progress.findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void aboutScreenShowsTheVersionAndGoesBack() {
        AboutActivity about = launch(AboutActivity.class, new Intent());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());

        about.findViewById(R.id.iv_about_back).performClick();
        // The back arrow finishes the activity.
        assertTrue(about.isFinishing());
    }
}
