/*
 * Exercises MessageActivity, which refreshes the configuration from the server for a signed-in
 * user and then starts the main screen. setUp starts the server and stores the local user seeded
 * by seedArun. Each test logs in first, so the app holds a token, and then launches the screen.
 * The tests check the refreshed database and preferences, token renewal and the offline text.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.launch;
import static com.valsavan.hahahaa.AppTestSupport.nextStarted;
import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.valsavan.hahahaa.AppTestSupport;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AudioListActivity;
import com.valsavan.hahahaa.activity.MessageActivity;
import com.valsavan.hahahaa.api.AudioRepository;
import com.valsavan.hahahaa.model.dbmodel.CategoryTableModel;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.PrefsUtils;
import com.valsavan.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Job 22: MessageActivity refreshes the configuration and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * Used to expire issued tokens so that the refresh must log in again.
     */
    private LocalServer server;
    /**
     * The app's preferences, read after the refresh to check the registered flag.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        prefs = JobsSupport.prefs();
        // Seeds the local user the login and refresh act for.
        JobsSupport.seedArun();
    }

    @Test
    public void messageRefreshesConfigurationAndOpensMainScreen() throws Exception {
        // Logging in first means the refresh starts with a valid token.
        JobsSupport.logIn();
        // a category of an earlier sync that the server no longer lists
        AudioRepository.insertCategory(99, "Old", "#000000", "audio");

        // An empty intent is enough; the screen needs no extras to run the refresh.
        MessageActivity message = launch(MessageActivity.class, new Intent());
        nextStarted(AudioListActivity.class);

        assertTrue(message.isFinishing());
        // The refresh replaces the stored categories instead of merging them, so the category
        // inserted above (id 99) is gone.
        assertNull(AudioRepository.getCategoryById(99));
        CategoryTableModel comedy = AudioRepository.getCategoryById(1);
        assertEquals("Comedy", comedy.getTitle());
        // The refreshed audios are stored under the lower-case "tamil" language key.
        assertEquals(5, AudioRepository.getAudiosByCategory(1, "tamil").size());
        assertTrue(PrefsUtils.isRegistered(prefs));
        // The user's last sync time is set to today's date in the dashed format that DialogUtils
        // produces.
        assertEquals(DialogUtils.currentDateDashed(), AudioRepository.getUser().lastSyncTime);
    }

    @Test
    public void expiredTokenIsRenewedAndTheRefreshRepeated() throws Exception {
        JobsSupport.logIn();
        // Saved so that the renewal can be proven by a changed token.
        final String oldToken = JobsSupport.appToken();
        server.expireAllTokens();

        launch(MessageActivity.class, new Intent());
        nextStarted(AudioListActivity.class);

        // A different token means the app logged in again after the expired one was refused.
        assertNotEquals(oldToken, JobsSupport.appToken());
        assertEquals("Comedy", AudioRepository.getCategoryById(1).getTitle());
    }

    @Test
    public void offlineSaysNoInternetAndStays() throws Exception {
        JobsSupport.logIn();
        JobsSupport.goOffline();

        // The refresh fails at once offline; the waitFor polls until the loading text shows the
        // no-internet message.
        final MessageActivity message = launch(MessageActivity.class, new Intent());
        waitFor("the no-internet text", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.getString(R.string.no_internet).equals(((TextView) message.findViewById(R.id.tv_loading)).getText().toString());
            }
        });

        // No screen was started, and the activity remains open.
        assertNull(JobsSupport.nextIntent());
        assertTrue(!message.isFinishing());
        // Nothing was stored, because the refresh never reached the server.
        assertTrue(AudioRepository.getAllCategories().isEmpty());
    }
}
