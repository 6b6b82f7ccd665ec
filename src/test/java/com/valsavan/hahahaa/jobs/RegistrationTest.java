/*
 * Tests the home screen's agree-and-continue gate and its terms link. setUp starts the stub server
 * and launches the splash screen, then launches HomeActivity from the exact intent the splash
 * started, so the home screen is reached the way the app reaches it. The first test ticks the box
 * and expects verification to be started for a result, then follows the terms link into its web
 * view. The second checks that an unticked box only shows a toast, and that the terms link shows
 * the no-internet message while offline. In both cases no screen may open.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.launch;
import static com.valsavan.hahahaa.AppTestSupport.nextStarted;
import static com.valsavan.hahahaa.jobs.JobsSupport.goOffline;
import static com.valsavan.hahahaa.jobs.JobsSupport.nextAppScreen;
import static com.valsavan.hahahaa.jobs.JobsSupport.showsText;
import static com.valsavan.hahahaa.jobs.OnboardingSupport.idle;
import static com.valsavan.hahahaa.jobs.OnboardingSupport.nextForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.valsavan.hahahaa.AppTestSupport;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.HomeActivity;
import com.valsavan.hahahaa.activity.OtpVerificationActivity;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.activity.TermsAndConditionsActivity;
import com.valsavan.hahahaa.utility.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 2: registration (agree and continue, terms). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * A fresh home screen for each test, built in setUp.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Launching with the splash's own intent keeps whatever extras the splash put on it.
        home = launch(HomeActivity.class, nextStarted(HomeActivity.class));
    }

    @Test
    public void agreeingContinuesToPhoneVerificationAndTheLinkShowsTheTerms() throws Exception {
        ((CheckBox) home.findViewById(R.id.check_agree)).setChecked(true);
        home.findViewById(R.id.agree_continue_Btn).performClick();

        // The start must be for a result and carry otpRequestCode, so the verification's answer
        // comes back tagged with that code.
        ShadowActivity.IntentForResult otp = nextForResult(home);
        assertEquals(OtpVerificationActivity.class.getName(), otp.intent.getComponent().getClassName());
        assertEquals(HomeActivity.otpRequestCode, otp.requestCode);
        nextStarted(OtpVerificationActivity.class);

        home.findViewById(R.id.termsConditionsSubDescriptionTextView).performClick();
        Intent terms = nextStarted(TermsAndConditionsActivity.class);
        TermsAndConditionsActivity screen = launch(TermsAndConditionsActivity.class, terms);
        WebView web = screen.findViewById(R.id.web_view);
        // The terms screen loads the fixed terms address into its web view on launch, with no
        // further action.
        assertEquals(AppConstants.termsUrl, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void continueNeedsTheBoxTickedAndTheTermsNeedTheNetwork() throws Exception {
        CheckBox agree = home.findViewById(R.id.check_agree);
        // The box was never ticked: only the toast, and no screen.
        home.findViewById(R.id.agree_continue_Btn).performClick();
        assertEquals(home.getString(R.string.home_tap_agree_toast), ShadowToast.getTextOfLatestToast());
        assertNull(nextAppScreen());

        // Ticking and then unticking checks that the button reads the box's state at click time,
        // not whether it was ever ticked.
        agree.setChecked(true);
        agree.setChecked(false);
        // Reset so the assertion sees the toast from this click, not the one left from the first.
        ShadowToast.reset();
        home.findViewById(R.id.agree_continue_Btn).performClick();
        assertEquals(home.getString(R.string.home_tap_agree_toast), ShadowToast.getTextOfLatestToast());
        assertNull(nextAppScreen());

        goOffline();
        home.findViewById(R.id.termsConditionsSubDescriptionTextView).performClick();
        // Lets the click's pending work run before the screen is checked.
        idle(500);
        // Offline, the message appears on the home screen itself instead of the terms opening.
        assertTrue(showsText(home, home.getString(R.string.no_internet)));
        assertNull(nextAppScreen());
    }
}
