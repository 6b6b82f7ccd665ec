/*
 * Tests that start the app from SplashActivity with a user seeded in storage, against the stub
 * server, and check what the configuration fetch stores. The stored items are the category rows
 * and cached audios in DatabaseService, the live version, ads flag and upload count in the
 * preferences, and the user's last sync date. Each test seeds a user, launches the splash, then
 * either takes the next started AudioListActivity intent or waits for the error alert. The refresh
 * test runs the splash twice and changes the user's language in between, to show that the second
 * configuration replaces the first while favourites survive.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.launch;
import static com.valsavan.hahahaa.AppTestSupport.nextStarted;
import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static com.valsavan.hahahaa.jobs.JobsSupport.latestAlertText;
import static com.valsavan.hahahaa.jobs.JobsSupport.nextAppScreen;
import static com.valsavan.hahahaa.jobs.JobsSupport.prefs;
import static com.valsavan.hahahaa.jobs.OnboardingSupport.idle;
import static com.valsavan.hahahaa.jobs.OnboardingSupport.seedRegisteredUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valsavan.hahahaa.AppTestSupport;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AudioListActivity;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.api.AudioRepository;
import com.valsavan.hahahaa.model.dbmodel.AudioTableModel;
import com.valsavan.hahahaa.model.dbmodel.CategoryTableModel;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Job 5: configuration sync (categories and flags into the DB and prefs). */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationSyncTest {

    @Before
    public void setUp() throws Exception {
        // The server's handle is not kept because no test here changes its state.
        AppTestSupport.startServer();
    }

    @Test
    public void registeredUserStartStoresCategoriesAndFlags() throws Exception {
        seedRegisteredUser("+919000000001", "Arun", "tamil", 1);
        // Set to true first, so reading false afterwards shows the configuration overwrote it.
        PrefsUtils.setAdEnabled(prefs(), true);

        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));

        Intent main = nextStarted(AudioListActivity.class);
        // The intent that starts AudioListActivity carries the sticky-prompt flag set to true on
        // this first start.
        assertTrue("first start asks for the sticky prompt", main.getBooleanExtra(AppConstants.stickyAlertPermissionKey, false));
        List<Integer> ids = new ArrayList<>();
        for (CategoryTableModel category : DatabaseService.getAllCategories()) {
            ids.add(category.getCategoryId());
        }
        // Compared as a string, so both the ids and their order are checked.
        assertEquals("[1, 2, 3, 4, 5]", ids.toString());
        assertEquals(5, DatabaseService.getAudiosByCategory(1, "tamil").size());
        assertEquals(2, DatabaseService.getAudiosByCategory(2, "tamil").size());
        // The version string comes from the configuration the server sent.
        assertEquals("2024-01-01", PrefsUtils.getLiveVersion(prefs()));
        assertFalse(PrefsUtils.isAdsEnabled(prefs()));
        assertEquals(1, PrefsUtils.getUploadCount(prefs()));
        // The user's last sync time is today's date in DialogUtils' dashed format.
        assertEquals(DialogUtils.currentDateDashed(), DatabaseService.getCurrentUser().lastSyncTime);
    }

    /**
     * A stored version before today fetches the configuration again; the new one replaces the
     * categories and the cached audios of the old one but keeps favourites, and page counts start
     * again.
     */
    @Test
    public void refreshReplacesTheOldConfigurationButKeepsFavourites() throws Exception {
        seedRegisteredUser("+919000000001", "Arun", "tamil", 1);
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        nextStarted(AudioListActivity.class);
        // Audio 101 arrives from the configuration already marked as a favourite; 102 is a cached
        // audio that is not.
        AudioTableModel favourite = DatabaseService.getAudio(101);
        assertTrue(favourite.isFavorite());
        assertNotNull(DatabaseService.getAudio(102));
        SharedPreferences categoryPrefs = PrefsUtils.getCategoryPreferences(JobsSupport.app());
        // Category 1's load count is set to 4, so the value read after the refresh shows whether
        // it was reset.
        PrefsUtils.setLoadCount(categoryPrefs, 1, 4);

        // The user's language changes to Telugu; the stored version (2024-01-01) is before today.
        AudioRepository.saveUser(DatabaseService.getCurrentUser(), null, null, "telugu", null, null, 0, -1);
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        nextStarted(AudioListActivity.class);

        List<CategoryTableModel> categories = DatabaseService.getAllCategories();
        // Only the Telugu configuration's single category, id 6, is left.
        assertEquals(1, categories.size());
        assertEquals(6, categories.get(0).getCategoryId());
        assertEquals(1, DatabaseService.getAudiosByCategory(6, "telugu").size());
        assertTrue(DatabaseService.getAudiosByCategory(1, "tamil").isEmpty());
        // The refresh drops a cached audio that is not a favourite.
        assertNull("cached audio of the old configuration", DatabaseService.getAudio(102));
        // A favourite of the old configuration survives the refresh.
        assertTrue("favourite kept", DatabaseService.getAudio(101).isFavorite());
        // The 4 written before the refresh now reads 2, so the count was not carried over.
        assertEquals(2, PrefsUtils.getLoadCount(categoryPrefs, 1));
    }

    /** A configuration without categories cannot start the app: the error's OK closes the splash. */
    @Test
    public void configurationWithoutCategoriesStopsTheStart() throws Exception {
        // A Hindi user whose configuration the server sends without categories.
        seedRegisteredUser("+919000000009", "Asha", "hindi", 4);

        final SplashActivity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // The fetch runs in the background, so the test polls the latest alert's text until it
        // equals unable_to_launch_app.
        waitFor("the error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.getString(R.string.unable_to_launch_app).equals(latestAlertText());
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The error dialog's OK button is its tv_ok view.
        dialog.findViewById(R.id.tv_ok).performClick();

        assertTrue(splash.isFinishing());
        // Gives the looper a second, so any delayed start of another screen would have happened
        // before the check that none did.
        idle(1000);
        assertNull(nextAppScreen());
        // The live version stays empty because nothing from the failed configuration was stored.
        assertEquals("", PrefsUtils.getLiveVersion(prefs()));
    }
}
