/*
 * Tests the push path under Robolectric. A messaging intent sent to FirebaseMessagingService must
 * post one notification whose content intent opens AudioListActivity. A token-refresh intent must
 * log the current instance token under the AppEventsLogger tag. Changing the profile language
 * spinner must move the topic subscription, but only when the server accepts the change. The two
 * language tests share profileLanguages, which signs in a seeded user, finds the profile fragment
 * inside the main screen and waits for the server's language list. Results are read back from
 * ShadowLog through messages, so the assertions depend on the exact log lines the app writes.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.launch;
import static com.valsavan.hahahaa.AppTestSupport.nextStarted;
import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Spinner;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valsavan.hahahaa.AppTestSupport;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AudioListActivity;
import com.valsavan.hahahaa.activity.ProfileActivity;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.api.AudioRepository;
import com.valsavan.hahahaa.fcm.FirebaseIDService;
import com.valsavan.hahahaa.fcm.FirebaseMessagingService;
import com.valsavan.stubserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Job 23: push messages, token refresh and the language topic. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Kept so the failure test can stop the server before a new language is picked.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // spinners select as on a device: a listener hears a pick only when the selection changes
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // Cleared so the real-selection behaviour turned on in setUp does not carry over into
        // other tests run in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void messageShowsNotificationThatOpensMainScreen() throws Exception {
        // The action and the from, title and body extras make the intent look like a delivered
        // topic message.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        message.putExtra("from", "/topics/tamil");
        message.putExtra("title", "New clips");
        message.putExtra("body", "Fresh comedy clips are here");
        // create must run before startCommand, which hands the intent to the service the way a
        // delivery would.
        Robolectric.buildService(FirebaseMessagingService.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) JobsSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Exactly one: any second post for the same message fails here.
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("New clips", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Fresh comedy clips are here", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // Sending the content intent acts as the user's tap, and nextStarted then expects the main
        // screen to be the next activity started.
        notification.contentIntent.send();
        nextStarted(AudioListActivity.class);
    }

    @Test
    public void tokenRefreshHandsTheNewTokenOn() {
        Robolectric.buildService(FirebaseIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);

        // The expected line is built from the token FirebaseInstanceId returns now, so the test
        // holds whatever token the environment hands out.
        assertTrue(messages("AppEventsLogger").contains("Push notifications registration id: " + FirebaseInstanceId.getInstance().getToken()));
    }

    @Test
    public void languageChangeMovesTheTopicSubscription() throws Exception {
        Spinner languages = profileLanguages();

        // Index 1 is Telugu, as the later assertions show; with real spinner selection the
        // listener only hears it because it differs from the current Tamil.
        languages.setSelection(1);
        // A wait is needed because the subscription follows the server's answer rather than the
        // selection itself.
        waitFor("the new topic", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages("FirebaseMessaging").contains("Subscribed to topic telugu");
            }
        });

        // The old topic must be dropped as well as the new one joined.
        assertTrue(messages("FirebaseMessaging").contains("Unsubscribed from topic tamil"));
        // A successful change restarts the app at the splash screen.
        nextStarted(SplashActivity.class);
        assertEquals("telugu", AudioRepository.getUser().getLanguage());
        assertEquals("Telugu", languages.getSelectedItem());
        // No later pass may drop the topic just joined, for example when the spinner shows the
        // stored language again.
        assertFalse(messages("FirebaseMessaging").contains("Unsubscribed from topic telugu"));
    }

    @Test
    public void failedLanguageChangeKeepsTheTopicAndShowsTheStoredLanguage() throws Exception {
        final Spinner languages = profileLanguages();
        // With the server down, the language update cannot succeed.
        server.stop();

        languages.setSelection(1);
        // The spinner returning to Tamil marks that the failure was handled and the stored
        // language shown again.
        waitFor("the profile shown again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Tamil".equals(languages.getSelectedItem());
            }
        });

        assertEquals("tamil", AudioRepository.getUser().getLanguage());
        // No subscribe or unsubscribe at all: the topics change only after the server accepts.
        assertTrue(messages("FirebaseMessaging").isEmpty());
        // Drains every queued started intent; intents without a component pass, but none may name
        // a screen of the app.
        for (Intent started; (started = JobsSupport.nextIntent()) != null; ) {
            assertNull("no screen of the app opens", started.getComponent());
        }
    }

    /** Arun's main screen, its profile page's language spinner once the server's list is in. */
    private static Spinner profileLanguages() throws Exception {
        // Seeding and login must come before the launch so the main screen opens signed in.
        JobsSupport.seedArun();
        JobsSupport.logIn();
        AudioListActivity main = launch(AudioListActivity.class, new Intent());
        ProfileActivity profile = null;
        // ProfileActivity is used here as a Fragment hosted by the main screen; if none is
        // attached, profile stays null and the next line fails.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileActivity) {
                profile = (ProfileActivity) fragment;
            }
        }
        final Spinner languages = (Spinner) profile.getView().findViewById(R.id.lang_spinner);
        waitFor("the language list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter may be null until the list arrives; a count of 3 means the server's
                // full list is in.
                return languages.getAdapter() != null && languages.getAdapter().getCount() == 3;
            }
        });
        // Every language test starts from Tamil, so a move to index 1 is a real change.
        assertEquals("Tamil", languages.getSelectedItem());
        return languages;
    }

    private static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        // Keeps only the message texts, in log order, so tests can use contains; a tag with no
        // logs gives an empty list.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
