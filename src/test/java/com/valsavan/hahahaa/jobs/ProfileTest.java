/*
 * Exercises the main screen's profile tab against the local stub server. It covers how the stored
 * user is shown and edited, a language change with its restart, a failed save while the server is
 * down, the configuration refetch's handling of empty replies, and the sticky switch with its
 * prompt. openProfile switches tabs and waits for three languages before any test interacts with
 * the page, because the spinner's selection depends on them. Results are checked in the app's
 * database through DatabaseService and AudioRepository, in Robolectric's toast, dialog and log
 * shadows, and in the intents that were started.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.nextStarted;
import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.valsavan.hahahaa.AppTestSupport;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AboutActivity;
import com.valsavan.hahahaa.activity.AudioListActivity;
import com.valsavan.hahahaa.activity.MyAudiosActivity;
import com.valsavan.hahahaa.activity.SearchActivity;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.activity.UploadActivity;
import com.valsavan.hahahaa.api.AudioRepository;
import com.valsavan.hahahaa.listener.ConfigurationListener;
import com.valsavan.hahahaa.model.ConfigurationMainModel;
import com.valsavan.hahahaa.model.dbmodel.CategoryTableModel;
import com.valsavan.hahahaa.model.dbmodel.UserTableModel;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.PrefsUtils;
import com.valsavan.stubserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

/** Job 15: the profile tab (page 3 of the main screen). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Robolectric's spinner calls its listener on every setSelection, even of the current item;
     * this property makes it select as a device does (the listener hears a change, after layout).
     */
    private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";

    /**
     * Kept so a test can stop the server mid-way.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Set before any activity is built, so every spinner in the test selects as a device
        // would.
        System.setProperty(REAL_SPINNER, "true");
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Cleared so the property does not leak into other test classes.
        System.clearProperty(REAL_SPINNER);
    }

    /** The main screen on its profile tab, once the language list has come. */
    private static View openProfile(AudioListActivity activity) throws Exception {
        // Switches to the profile tab; idling lets the page be shown before it is looked up.
        TestsBSupport.mainPage(activity).getView().findViewById(R.id.tab_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The profile is page index 3 of the main screen.
        View root = TestsBSupport.page(activity, 3).getView();
        final Spinner languages = root.findViewById(R.id.lang_spinner);
        waitFor("the languages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter appears once the languages arrive; three entries is the full list in
                // this test data.
                return languages.getAdapter() != null && languages.getAdapter().getCount() == 3;
            }
        });
        // Idled again so the spinner's selection, which is made after layout, settles before the
        // test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserAndSavesAnEditedProfileWithACheckedEmail() throws Exception {
        AudioListActivity activity = JobsSupport.openMainScreen();
        View root = openProfile(activity);
        assertEquals("Arun", text(root, R.id.tv_name_value));
        assertEquals("A", text(root, R.id.tv_name_letter));
        assertEquals("+919000000001", text(root, R.id.tv_phone_value));
        assertEquals("arun@example.com", text(root, R.id.et_email_value));
        assertEquals("25", text(root, R.id.et_age_value));
        assertTrue(((RadioButton) root.findViewById(R.id.radio_male)).isChecked());
        assertEquals("Tamil", ((Spinner) root.findViewById(R.id.lang_spinner)).getSelectedItem());
        // The email field stays locked until edit is pressed.
        assertFalse(root.findViewById(R.id.et_email_value).isEnabled());

        // A wrong email is refused before any request.
        root.findViewById(R.id.btn_edit_profile).performClick();
        assertTrue(root.findViewById(R.id.et_email_value).isEnabled());
        ((EditText) root.findViewById(R.id.et_email_value)).setText("arun.example.com");
        root.findViewById(R.id.btn_update_profile).performClick();
        // The invalid email gives a toast at once. The field locks again and the database still
        // holds the old email.
        assertEquals(activity.getString(R.string.not_valid_email), ShadowToast.getTextOfLatestToast());
        assertFalse(root.findViewById(R.id.et_email_value).isEnabled());
        assertEquals("arun@example.com", DatabaseService.getCurrentUser().getEmailId());

        root.findViewById(R.id.btn_edit_profile).performClick();
        ((EditText) root.findViewById(R.id.et_email_value)).setText("arun.k@example.com");
        ((EditText) root.findViewById(R.id.et_age_value)).setText("30");
        // Choosing the female button is saved as gender "F".
        root.findViewById(R.id.radio_female).performClick();
        root.findViewById(R.id.btn_update_profile).performClick();
        // The save lands only after the server replies, so the test waits for the database.
        waitFor("the saved profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "arun.k@example.com".equals(DatabaseService.getCurrentUser().getEmailId());
            }
        });
        UserTableModel user = DatabaseService.getCurrentUser();
        assertEquals(30, user.getAge());
        assertEquals("F", user.getGender());
        assertEquals("arun.k@example.com", text(root, R.id.et_email_value));
        assertFalse(root.findViewById(R.id.et_email_value).isEnabled());
        assertEquals("Tamil", ((Spinner) root.findViewById(R.id.lang_spinner)).getSelectedItem());
        // The server keeps it: it answers the phone's verification with the new details.
        String token = JobsSupport.appToken();
        // Asks the server directly with the app's token; %2B encodes the leading plus sign of the
        // number.
        assertEquals("arun.k@example.com", JobsSupport.serverPost(AppConstants.verifyPhoneNumberPath, token,
                "phone_number=%2B919000000001").getAsJsonObject("data").getAsJsonObject("user_detail").get("email_id").getAsString());
    }

    @Test
    public void languageChangeSwitchesTopicSyncsConfigurationAndRestartsAtSplash() throws Exception {
        AudioListActivity activity = JobsSupport.openMainScreen();
        View root = openProfile(activity);
        // Cleared so that the first two topic logs come from this change only.
        ShadowLog.clear();
        ((Spinner) root.findViewById(R.id.lang_spinner)).setSelection(1);
        // Changing the selection starts the splash screen.
        Intent splash = nextStarted(SplashActivity.class);

        // Only these two flags are masked in, so any other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                splash.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        assertTrue(activity.isFinishing());
        assertEquals("telugu", DatabaseService.getCurrentUser().getLanguage());
        List<CategoryTableModel> categories = AudioRepository.getAllCategories();
        assertEquals(1, categories.size());
        assertEquals(6, categories.get(0).getCategoryId());
        // The new language's categories and audios replace the old ones.
        assertEquals(1, AudioRepository.getAudiosByCategory(6, "telugu").size());
        // The old language's audios are dropped, except favourites.
        assertTrue(DatabaseService.getAudio(101).isFavorite());
        assertEquals(null, DatabaseService.getAudio(102));
        assertEquals(0, AudioRepository.getAudiosByCategory(1, "tamil").size());
        List<ShadowLog.LogItem> topics = ShadowLog.getLogsForTag("FirebaseMessaging");
        // The old topic is left before the new one is joined.
        assertEquals("Unsubscribed from topic tamil", topics.get(0).msg);
        assertEquals("Subscribed to topic telugu", topics.get(1).msg);
    }

    @Test
    public void aLanguageTheServerDidNotSaveIsNotLeftShowing() throws Exception {
        final AudioListActivity activity = JobsSupport.openMainScreen();
        View root = openProfile(activity);
        Spinner languages = root.findViewById(R.id.lang_spinner);
        // Stopped before the selection, so the language update fails.
        server.stop();
        languages.setSelection(1);
        waitFor("the error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.error_occured).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Idled so the spinner's move back to the previous language runs.
        shadowOf(Looper.getMainLooper()).idle();
        // Both the spinner and the stored language stay as they were.
        assertEquals("Tamil", languages.getSelectedItem());
        assertEquals("tamil", DatabaseService.getCurrentUser().getLanguage());
    }

    /** A reply without data (or without a body) to the configuration refetch closes its progress and says so. */
    @Test
    public void configurationReplyWithoutDataClosesTheRefetchProgress() throws Exception {
        AudioListActivity activity = JobsSupport.openMainScreen();
        openProfile(activity);
        Fragment profile = TestsBSupport.page(activity, 3);
        // The private method is called by reflection; it shows a progress dialog and starts the
        // refetch.
        ReflectionHelpers.callInstanceMethod(profile, "syncProfileData");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The listener held in the fragment's configListener field is fed replies directly: an
        // empty model first, then null.
        ConfigurationListener configuration = ReflectionHelpers.getField(profile, "configListener");
        configuration.onConfigurationLoaded(new ConfigurationMainModel());
        assertFalse(progress.isShowing());
        assertEquals(activity.getString(R.string.unable_to_update), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        configuration.onConfigurationLoaded(null);
        assertEquals(activity.getString(R.string.unable_to_update), ShadowToast.getTextOfLatestToast());
        // The server's own reply, which comes after these, restarts the app at the splash.
        nextStarted(SplashActivity.class);
    }

    /** With WhatsApp detection off, switching sticky off asks for nothing and keeps it off. */
    @Test
    public void stickySwitchedOffStaysOffWithoutAPrompt() throws Exception {
        AudioListActivity activity = JobsSupport.openMainScreen();
        View root = openProfile(activity);
        // Read so the sticky setting can be checked in preferences as well as on the switch.
        SharedPreferences prefs = PrefsUtils.getPreferences(activity);
        // The first click turns sticky on and raises the prompt, which is cancelled here.
        root.findViewById(R.id.sticky_alert_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        // The number of dialogs shown so far is the baseline for the second click.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The second click switches sticky off; the dialog count must not grow.
        root.findViewById(R.id.sticky_alert_layout).performClick();
        assertFalse(((Switch) root.findViewById(R.id.toggle_sticky)).isChecked());
        assertFalse(PrefsUtils.isStickyEnabled(prefs));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void linksOpenTheirScreensAndTheStickySwitchAsksForWhatsAppDetection() throws Exception {
        AudioListActivity activity = JobsSupport.openMainScreen();
        View root = openProfile(activity);
        // Cleared so each nextStarted below reads only the intent its link started.
        shadowOf(JobsSupport.app()).clearNextStartedActivities();

        root.findViewById(R.id.ll_my_audio).performClick();
        nextStarted(MyAudiosActivity.class);
        root.findViewById(R.id.ll_upload_audio).performClick();
        nextStarted(UploadActivity.class);
        root.findViewById(R.id.iv_toolbar_settings).performClick();
        nextStarted(SearchActivity.class);
        root.findViewById(R.id.about_us_layout).performClick();
        nextStarted(AboutActivity.class);
        root.findViewById(R.id.invite_friends_layout).performClick();
        // Invite friends starts a chooser whose wrapped intent is the invite itself.
        Intent chooser = JobsSupport.nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The invite is addressed to one package, and its text ends with the store link string.
        assertEquals("com.whatsapp", invite.getPackage());
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.play_store_url)));

        // WhatsApp detection is off, so turning sticky on asks for it; OK opens its settings.
        SharedPreferences prefs = PrefsUtils.getPreferences(activity);
        root.findViewById(R.id.sticky_alert_layout).performClick();
        // Sticky is on, with today's date saved, before the prompt has been answered.
        assertTrue(PrefsUtils.isStickyEnabled(prefs));
        assertEquals(DialogUtils.currentDateDashed(), PrefsUtils.getLastStickyDate(prefs));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(activity.getString(R.string.enable_whatsApp_detect), text(prompt.getWindow().getDecorView(), R.id.tv_msg));
        // OK on the prompt opens the accessibility settings screen.
        prompt.findViewById(R.id.tv_ok).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                JobsSupport.nextIntent().getAction());
    }
}
