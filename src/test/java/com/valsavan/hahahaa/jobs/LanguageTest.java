/*
 * Drives the language-and-name screen that a phone-verified user reaches from the splash, using
 * Robolectric and a local server. setUp seeds a user row holding only the phone number and
 * launches the splash, then captures the LanguageActivity intent it starts, without launching it.
 * Each test opens that screen through openScreen, which waits for the server's language list to
 * fill the spinner. choose then picks a spinner item and a name and presses next. The tests then
 * check the stored user, categories and preferences, the refusals, the token renewal and the
 * offline state.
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
import static com.valsavan.hahahaa.jobs.OnboardingSupport.seedVerifiedPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.valsavan.hahahaa.AppTestSupport;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AudioListActivity;
import com.valsavan.hahahaa.activity.LanguageActivity;
import com.valsavan.hahahaa.activity.SplashActivity;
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

import java.util.concurrent.Callable;

/** Job 4: language and name. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    /**
     * Kept so tests can expire every token the server has issued, which forces the app to log in
     * again.
     */
    private LocalServer server;
    /**
     * The intent the splash started for LanguageActivity; each test launches a fresh screen from
     * it, so the screen sees the same extras the splash sent.
     */
    private Intent languageIntent;
    private LanguageActivity screen;

    /** A user whose phone is verified (server user 2, no language yet) starts at the splash. */
    @Before
    public void setUp() throws Exception {
        // The server is started before any app code runs, so the splash's calls find it.
        server = AppTestSupport.startServer();
        seedVerifiedPhone("+919000000002");
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Only records the start request; the activity itself is launched later by openScreen or
        // by the offline test.
        languageIntent = nextStarted(LanguageActivity.class);
    }

    @Test
    public void nameAndLanguageSaveTheProfileAndOpenTheMainScreen() throws Exception {
        openScreen();
        Spinner spinner = screen.findViewById(R.id.languageSpinner);
        // Four items: the language names plus the "Select Language ..." prompt that the refusal
        // test selects by label.
        assertEquals(4, spinner.getAdapter().getCount());
        assertEquals("Tamil", spinner.getAdapter().getItem(1));
        assertEquals("Hindi", spinner.getAdapter().getItem(3));

        // choose triggers the profile save, which then has to finish before AudioListActivity is
        // started.
        choose("Tamil", "Priya");

        nextStarted(AudioListActivity.class);
        UserTableModel user = DatabaseService.getCurrentUser();
        assertEquals("Priya", user.getDisplayName());
        assertEquals("Tamil", user.getLanguage());
        assertEquals(2, user.getUserId());
        assertEquals(AppConstants.validUserKey, DatabaseService.getUserStatus());
        // Five categories and five audios in category 1 for the chosen language show that the
        // configuration was fetched and stored after the profile save.
        assertEquals(5, DatabaseService.getAllCategories().size());
        assertEquals(5, DatabaseService.getAudiosByCategory(1, user.getLanguage()).size());
        assertEquals("2024-01-01", PrefsUtils.getLiveVersion(prefs()));
        assertTrue(PrefsUtils.isRegistered(prefs()));
    }

    @Test
    public void emptyNameOrNoLanguageIsRefused() throws Exception {
        openScreen();
        String refusal = "Please enter the values";

        // An empty name with a valid language must be refused by the same toast text as a missing
        // language.
        choose("Tamil", "");
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // This works only because the prompt is an adapter item; choose leaves the earlier Tamil
        // selection in place if no item matches.
        choose("Select Language ...", "Priya");
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());

        // Runs delayed posts for a second so that a screen start the refusal should have prevented
        // would have appeared by now.
        idle(1000);
        assertNull(nextAppScreen());
        // The row still exists from setUp, but no name was saved to it.
        assertNull(DatabaseService.getCurrentUser().getDisplayName());
    }

    /** Hindi has no categories yet: the configuration is refused and the screen stays. */
    @Test
    public void languageWithoutCategoriesIsNotAccepted() throws Exception {
        openScreen();
        // The profile request goes out, but the configuration for Hindi has no categories, so the
        // alert below is the result.
        choose("Hindi", "Priya");

        waitFor("the alert", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Something went wrong".equals(latestAlertText());
            }
        });
        // The screen must stay open; finishing it would leave the user with no screen at all.
        assertFalse(screen.isFinishing());
        assertNull(nextAppScreen());
        assertFalse(PrefsUtils.isRegistered(prefs()));
    }

    /** The language list and the profile each log in again on an expired token and repeat. */
    @Test
    public void expiredTokensAreRenewedForTheListAndTheProfile() throws Exception {
        // Expired before the screen opens, so the language list request meets an expired token
        // first.
        server.expireAllTokens();
        openScreen();

        // Expired again, so the profile request separately has to renew and repeat.
        server.expireAllTokens();
        choose("Telugu", "Priya");

        nextStarted(AudioListActivity.class);
        assertEquals("Priya", DatabaseService.getCurrentUser().getDisplayName());
        // The first stored category is checked by id, so the categories saved are the ones loaded
        // for Telugu after the renewed requests.
        assertEquals(6, DatabaseService.getAllCategories().get(0).getCategoryId());
    }

    @Test
    public void offlineScreenSaysNoInternet() throws Exception {
        // Offline before the launch, so the language list request fails right away.
        goOffline();
        screen = launch(LanguageActivity.class, languageIntent);
        idle(500);

        assertTrue(showsText(screen, screen.getString(R.string.no_internet)));
        // With no list loaded, the adapter is never set.
        assertEquals(null, ((Spinner) screen.findViewById(R.id.languageSpinner)).getAdapter());
        Dialog progress = ShadowDialog.getLatestDialog();
        // Passes whether no progress dialog was created or one was dismissed; fails only if one
        // was left showing.
        assertFalse(progress != null && progress.isShowing());
    }

    /**
     * Launches the screen and blocks until the language list arrives; tests call this before
     * choose, which needs the adapter.
     */
    private void openScreen() throws Exception {
        screen = launch(LanguageActivity.class, languageIntent);
        final Spinner spinner = screen.findViewById(R.id.languageSpinner);
        waitFor("the language list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A set adapter is the sign that the server's list has been loaded.
                return spinner.getAdapter() != null;
            }
        });
    }

    /**
     * Selects the first item equal to language (no match leaves the selection unchanged), lets the
     * selection listener run, then types the name and presses next.
     */
    private void choose(String language, String name) {
        Spinner spinner = screen.findViewById(R.id.languageSpinner);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (language.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
            }
        }
        // Gives the spinner's selection callback time to run before the click reads the selection.
        idle(100);
        ((EditText) screen.findViewById(R.id.nameEditText)).setText(name);
        screen.findViewById(R.id.next_Btn).performClick();
    }
}
