/*
 * Covers the phone verification step of onboarding. setUp runs the real path: splash, home,
 * ticking the agreement and pressing continue. It then captures the OtpVerificationActivity
 * request and launches it. sendCode types the digits, presses send and reads the code the app
 * logged for "+91" plus the digits. enterCode types a code and presses verify. The OTP screen's
 * result is handed back to home with receiveResult, which then checks the number with the server
 * and stores the user or routes to the language choice.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.launch;
import static com.valsavan.hahahaa.AppTestSupport.nextStarted;
import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static com.valsavan.hahahaa.jobs.JobsSupport.goOffline;
import static com.valsavan.hahahaa.jobs.JobsSupport.latestAlertText;
import static com.valsavan.hahahaa.jobs.JobsSupport.nextAppScreen;
import static com.valsavan.hahahaa.jobs.JobsSupport.prefs;
import static com.valsavan.hahahaa.jobs.JobsSupport.showsText;
import static com.valsavan.hahahaa.jobs.OnboardingSupport.idle;
import static com.valsavan.hahahaa.jobs.OnboardingSupport.loggedCode;
import static com.valsavan.hahahaa.jobs.OnboardingSupport.loggedCodeCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valsavan.hahahaa.AppTestSupport;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AudioListActivity;
import com.valsavan.hahahaa.activity.HomeActivity;
import com.valsavan.hahahaa.activity.LanguageActivity;
import com.valsavan.hahahaa.activity.OtpVerificationActivity;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.listener.ConfigurationListener;
import com.valsavan.hahahaa.model.ConfigurationMainModel;
import com.valsavan.hahahaa.model.dbmodel.UserTableModel;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.PrefsUtils;
import com.valsavan.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Job 3: phone verification (code sent, resent, verified; then the server's verify-phone). */
@RunWith(RobolectricTestRunner.class)
public class PhoneVerificationTest {

    /**
     * Used to expire issued tokens so the verify-phone call after the code has to log in again.
     */
    private LocalServer server;
    /**
     * Kept so results from the OTP screen can be delivered back to it.
     */
    private HomeActivity home;
    /**
     * The start request home made for the OTP screen; receiveResult needs it to match the result
     * to that request.
     */
    private Intent otpRequest;
    private OtpVerificationActivity otp;

    /** Splash (login) -> Home -> agree -> the OTP screen, as a new user reaches it. */
    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Splash sends a new user to home; the captured intent is used to launch home.
        home = launch(HomeActivity.class, nextStarted(HomeActivity.class));
        ((CheckBox) home.findViewById(R.id.check_agree)).setChecked(true);
        home.findViewById(R.id.agree_continue_Btn).performClick();
        // The OTP screen is started only after the agreement box is ticked.
        otpRequest = nextStarted(OtpVerificationActivity.class);
        otp = launch(OtpVerificationActivity.class, otpRequest);
    }

    @Test
    public void knownUserVerifiesTheCodeAndReachesTheMainScreen() throws Exception {
        String code = sendCode("9000000001");
        TextView message = otp.findViewById(R.id.tv_otp_phone_message);
        // The sent message repeats the digits exactly as typed, without the country code.
        assertEquals(otp.getString(R.string.otp_sent_verification_msg, "9000000001"), message.getText().toString());
        // The phone entry area is hidden once the code is sent.
        assertEquals(View.GONE, otp.findViewById(R.id.ll_phone_verification).getVisibility());

        enterCode(code);
        assertTrue(otp.isFinishing());
        Intent result = shadowOf(otp).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());
        // A correct code finishes the screen with RESULT_OK and a true verification status extra.
        assertTrue(result.getBooleanExtra(AppConstants.otpVerificationStatusKey, false));

        // Home's handling of the result is what calls the server and, for a known user, loads the
        // configuration and starts the main screen.
        shadowOf(home).receiveResult(otpRequest, shadowOf(otp).getResultCode(), result);
        nextStarted(AudioListActivity.class);
        UserTableModel user = DatabaseService.getCurrentUser();
        // The server knows this number as user 1, and its name and language are stored locally.
        assertEquals(1, user.getUserId());
        assertEquals("Arun", user.getDisplayName());
        assertEquals("tamil", user.getLanguage());
        assertEquals(AppConstants.validUserKey, DatabaseService.getUserStatus());
        assertEquals(5, DatabaseService.getAllCategories().size());
        assertTrue(PrefsUtils.isRegistered(prefs()));
    }

    /** A configuration reply without data closes the verification's progress and says so; one without a body too. */
    @Test
    public void configurationReplyWithoutDataClosesTheProgress() throws Exception {
        enterCode(sendCode("9000000001"));
        shadowOf(home).receiveResult(otpRequest, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        // The configuration load shows a progress dialog, which must still be showing before the
        // replies are fed in.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Reads home's private listener so that empty replies can be fed in by hand.
        ConfigurationListener configuration = ReflectionHelpers.getField(home, "configCallback");
        // A model with no data dismisses the progress and shows the unable-to-update toast.
        configuration.onConfigurationLoaded(new ConfigurationMainModel());
        assertFalse(progress.isShowing());
        assertEquals(home.getString(R.string.unable_to_update), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A null reply gets the same toast.
        configuration.onConfigurationLoaded(null);
        assertEquals(home.getString(R.string.unable_to_update), ShadowToast.getTextOfLatestToast());
        // The server's own replies, which come after these, still lead on to the main screen.
        nextStarted(AudioListActivity.class);
    }

    /** A number the server does not know goes on to the language choice, after a token renewal. */
    @Test
    public void newUserGoesToLanguageChoiceEvenWithAnExpiredToken() throws Exception {
        enterCode(sendCode("9000000077"));
        // Expired after verifying but before home's server call, so that call has to renew the
        // token.
        server.expireAllTokens();

        shadowOf(home).receiveResult(otpRequest, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());

        nextStarted(LanguageActivity.class);
        assertEquals("9000000077", DatabaseService.getCurrentUser().getPhoneNumber());
        // An unknown number is saved only as verified, with no categories, until a language is
        // chosen.
        assertEquals(AppConstants.otpVerifiedUserKey, DatabaseService.getUserStatus());
        assertTrue(DatabaseService.getAllCategories().isEmpty());
    }

    /** Two wrong codes only warn; the third ends the screen with the error, which Home shows. */
    @Test
    public void thirdWrongCodeEndsVerificationWithTheError() throws Exception {
        // wrongCode differs from the real code, so each attempt is a mismatch.
        String wrong = wrongCode(sendCode("9000000001"));
        for (int attempt = 1; attempt <= 2; attempt++) {
            ShadowToast.reset();
            enterCode(wrong);
            assertEquals(otp.getString(R.string.otp_enter_mismatch), ShadowToast.getTextOfLatestToast());
            // The first two mismatches only show a toast and leave the screen open.
            assertFalse(otp.isFinishing());
        }
        enterCode(wrong);

        assertTrue(otp.isFinishing());
        Intent result = shadowOf(otp).getResultIntent();
        // A true default would make this fail if the extra were missing, so the false must
        // actually be set.
        assertFalse(result.getBooleanExtra(AppConstants.otpVerificationStatusKey, true));
        String error = result.getStringExtra(AppConstants.otpVerificationErrorKey);
        assertNotNull(error);
        shadowOf(home).receiveResult(otpRequest, shadowOf(otp).getResultCode(), result);
        // Home shows the error string from the result as its alert.
        assertEquals(error, latestAlertText());
        idle(1000);
        assertNull(nextAppScreen());
        // No local user was created, because verification failed before any was stored.
        assertNull(DatabaseService.getCurrentUser());
    }

    /** The resend link shows after the timer; three sends in all, and a resend gives new tries. */
    @Test
    public void resendWaitsForTheTimerAndStopsAfterThreeSends() throws Exception {
        String first = sendCode("9000000001");
        TextView resend = otp.findViewById(R.id.tv_resend_otp);
        TextView countdown = otp.findViewById(R.id.tv_countdown_resend);
        assertEquals(View.GONE, resend.getVisibility());
        // After 30 s the resend link is still hidden, so the timer is longer than that.
        idle(30000);
        assertEquals(View.GONE, resend.getVisibility());
        // At 46 s in total the link is shown, so the timer ends between 30 s and 46 s.
        idle(16000);
        assertEquals(View.VISIBLE, resend.getVisibility());

        // Two wrong tries are used before the resends, to show below that a resend resets the
        // count.
        enterCode(wrongCode(first));
        enterCode(wrongCode(first));
        for (int send = 2; send <= 3; send++) {
            resend.performClick();
            idle(100);
            // Each resend logs one more code, so after send n the log holds n codes.
            assertEquals(send, loggedCodeCount());
            assertEquals(View.GONE, resend.getVisibility());
            // A resend clears the code field and hides the link again until the timer ends.
            assertEquals("", ((EditText) otp.findViewById(R.id.et_otp_field)).getText().toString());
            // Waits past the timer again so the next round can click the link.
            idle(46000);
        }
        assertEquals(View.GONE, resend.getVisibility());
        // After the third send the link stays hidden, and the countdown text shows the limit
        // reached.
        assertEquals(otp.getString(R.string.otp_max_resend_reached), countdown.getText().toString());

        // The wrong tries before the resends no longer count: two more are allowed.
        String last = loggedCode("+919000000001");
        // With the count reset by the resends, two more wrong tries are allowed before the screen
        // ends.
        enterCode(wrongCode(last));
        enterCode(wrongCode(last));
        assertFalse(otp.isFinishing());
        enterCode(last);
        // The last logged code is the valid one; earlier codes are not checked here.
        assertTrue(shadowOf(otp).getResultIntent().getBooleanExtra(AppConstants.otpVerificationStatusKey, false));
    }

    @Test
    public void offlineSendAndVerifySayNoInternet() throws Exception {
        String code = sendCode("9000000001");
        goOffline();
        enterCode(code);
        // Verifying offline shows the no-internet text and keeps the screen open.
        assertTrue(showsText(otp, otp.getString(R.string.no_internet)));
        assertFalse(otp.isFinishing());

        // A fresh OTP screen is launched from the same request to test sending offline.
        OtpVerificationActivity again = launch(OtpVerificationActivity.class, otpRequest);
        ((EditText) again.findViewById(R.id.et_phone_number)).setText("9000000001");
        again.findViewById(R.id.btn_otp_send).performClick();
        idle(500);
        // Still only the one code from the earlier online send, so the offline send logged
        // nothing.
        assertEquals(1, loggedCodeCount());
        assertTrue(showsText(again, again.getString(R.string.no_internet)));
        // The phone entry area stays visible, so the user can send again.
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_phone_verification).getVisibility());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse("no progress left over the screen", progress != null && progress.isShowing());
    }

    private String sendCode(String digits) throws Exception {
        ((EditText) otp.findViewById(R.id.et_phone_number)).setText(digits);
        View send = otp.findViewById(R.id.btn_otp_send);
        // The send button must already be enabled by the typed digits before the click.
        assertTrue(send.isEnabled());
        send.performClick();
        final View codeLayout = otp.findViewById(R.id.ll_otp_verification);
        waitFor("the code sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The code entry area becomes visible once the send has succeeded.
                return codeLayout.getVisibility() == View.VISIBLE;
            }
        });
        // The code is logged under the number with the +91 country code.
        String code = loggedCode("+91" + digits);
        // Fails here if no code was logged for that number.
        assertNotNull(code);
        return code;
    }

    private void enterCode(String code) {
        ((EditText) otp.findViewById(R.id.et_otp_field)).setText(code);
        View verify = otp.findViewById(R.id.btn_verify);
        // Verify must be enabled for the typed code, or the click would do nothing.
        assertTrue(verify.isEnabled());
        verify.performClick();
        // Gives the verification result 100 ms of looper time to arrive before the test checks.
        idle(100);
    }

    private static String wrongCode(String code) {
        // Changes only the first digit, keeping the length, so the result always differs: "0123"
        // becomes "1123" and "5678" becomes "0678".
        return code.charAt(0) == '0' ? "1" + code.substring(1) : "0" + code.substring(1);
    }
}
