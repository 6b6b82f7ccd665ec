/*
 * Drives the splash start against a local stub server that is started before each test. It checks
 * which screen a new, phone-verified or registered user is sent to, when the configuration refresh
 * is skipped, what happens offline, and how an expired token is renewed. Each test seeds the
 * stored preferences before launching SplashActivity, because the route is chosen from that stored
 * state. Outcomes are read from the next started activity, the stored token from appToken, the
 * stored live version, and the categories in DatabaseService.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.launch;
import static com.valsavan.hahahaa.AppTestSupport.nextStarted;
import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static com.valsavan.hahahaa.jobs.JobsSupport.appToken;
import static com.valsavan.hahahaa.jobs.JobsSupport.goOffline;
import static com.valsavan.hahahaa.jobs.JobsSupport.nextAppScreen;
import static com.valsavan.hahahaa.jobs.JobsSupport.prefs;
import static com.valsavan.hahahaa.jobs.OnboardingSupport.idle;
import static com.valsavan.hahahaa.jobs.OnboardingSupport.seedRegisteredUser;
import static com.valsavan.hahahaa.jobs.OnboardingSupport.seedVerifiedPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.valsavan.hahahaa.AppTestSupport;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AudioListActivity;
import com.valsavan.hahahaa.activity.HomeActivity;
import com.valsavan.hahahaa.activity.LanguageActivity;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.PrefsUtils;
import com.valsavan.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Job 1: the start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The server is kept in a field so a test can expire its tokens while the start is in
     * progress.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @Test
    public void newUserIsLoggedInAndSentToRegistration() throws Exception {
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        nextStarted(HomeActivity.class);
        String token = appToken();
        // The stored value is a full Authorization header: characters 0 to 7 must be "Bearer "
        // including the space.
        assertEquals("Bearer ", token.substring(0, 7));
    }

    @Test
    public void phoneVerifiedUserIsSentToLanguageChoice() throws Exception {
        // Only a verified phone is seeded, with no registration, so the splash sends the user to
        // the language choice.
        seedVerifiedPhone("+919000000002");

        SplashActivity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));

        nextStarted(LanguageActivity.class);
        // The splash must close itself after handing over.
        assertTrue(splash.isFinishing());
    }

    /** The refresh rule: a stored version that is not before today opens the list at once. */
    @Test
    public void storedVersionOfTodaySkipsTheConfigurationRefresh() throws Exception {
        seedRegisteredUser("+919000000001", "Arun", "tamil", 1);
        // Today's date is written in the same dashed format DialogUtils produces, so the stored
        // version compares as equal to today.
        PrefsUtils.setAppLiveVersion(prefs(), DialogUtils.currentDateDashed());

        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));

        nextStarted(AudioListActivity.class);
        // No stored categories shows that no configuration request ran, and the stored version is
        // left as it was.
        assertTrue("no configuration was fetched", DatabaseService.getAllCategories().isEmpty());
        assertEquals(DialogUtils.currentDateDashed(), PrefsUtils.getLiveVersion(prefs()));
    }

    @Test
    public void offlineStartSaysNoInternetUnlessATokenIsSaved() throws Exception {
        seedRegisteredUser("+919000000001", "Arun", "tamil", 1);
        // A first start online logs in and syncs the configuration.
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        nextStarted(AudioListActivity.class);
        // The token is kept so the offline start can be shown not to replace it.
        String token = appToken();

        // Offline with that token saved, the start goes on to the list without a refresh.
        goOffline();
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        nextStarted(AudioListActivity.class);
        // An unchanged token shows that the offline start neither logged in again nor cleared the
        // token.
        assertEquals(token, appToken());

        // Offline without a token, it stops and says so.
        prefs().edit().clear().commit();
        SplashActivity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Advancing the main looper 2000 ms lets the splash's delayed work run before its screen
        // is checked.
        idle(2000);
        TextView loading = splash.findViewById(R.id.tv_loading);
        assertEquals(splash.getString(R.string.no_internet), loading.getText().toString());
        // No screen is opened and the splash stays up, showing the no-internet text.
        assertNull(nextAppScreen());
        assertFalse(splash.isFinishing());
    }

    /** The token stored by the login is the Authorization value; once expired it is renewed. */
    @Test
    public void expiredTokenIsRenewedAndTheConfigurationRequestRepeated() throws Exception {
        seedRegisteredUser("+919000000001", "Arun", "tamil", 1);
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // This waits until the login has stored a non-empty token, because there is nothing to
        // expire before then.
        waitFor("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !appToken().isEmpty();
            }
        });
        String first = appToken();
        // The configuration request goes out after the splash delay, with the expired token.
        server.expireAllTokens();

        // Reaching the list means the configuration request was repeated with a fresh token after
        // the expired one failed.
        nextStarted(AudioListActivity.class);

        String renewed = appToken();
        assertNotEquals(first, renewed);
        // The new value must be "Bearer " followed by exactly 40 lowercase hex characters.
        assertTrue(renewed, renewed.matches("Bearer [0-9a-f]{40}"));
        // Five stored categories show that the repeated request succeeded and its configuration
        // was saved.
        assertEquals(5, DatabaseService.getAllCategories().size());
    }
}
