/*
 * Tests the settings list and its sticky switch. Rows 1 to 6 are tapped through open, which
 * expects exactly one started intent per tap. The resulting intents are checked: four screens, the
 * profile row opening the main screen on page 3, and an invite that wraps a share intent in a
 * chooser. Row 0 is the sticky switch: turning it on stores the flag and today's date at once,
 * then prompts for the accessibility service and after that for the overlay permission. On resume
 * the screen checks again, turning sticky off unless both are granted, so these tests drive pause
 * and resume through an ActivityController and then idle the main looper.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.launch;
import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static com.valsavan.hahahaa.jobs.JobsSupport.nextIntent;
import static com.valsavan.hahahaa.jobs.JobsSupport.row;
import static com.valsavan.hahahaa.jobs.JobsSupport.signInAsArun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;
import android.widget.TextView;

import com.valsavan.hahahaa.AppTestSupport;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AboutActivity;
import com.valsavan.hahahaa.activity.AudioListActivity;
import com.valsavan.hahahaa.activity.FavouriteActivity;
import com.valsavan.hahahaa.activity.MyAudiosActivity;
import com.valsavan.hahahaa.activity.SettingsActivity;
import com.valsavan.hahahaa.activity.UploadActivity;
import com.valsavan.hahahaa.customui.WhatsAppDetectService;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.Callable;

/** Job 19: the settings rows and the sticky switch with its permission prompts. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The preferences the app writes the sticky flag and date to, read back through PrefsUtils.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        prefs = JobsSupport.prefs();
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        signInAsArun();
        SettingsActivity settings = launch(SettingsActivity.class, new Intent());
        RecyclerView rows = settings.findViewById(R.id.settings_recycler_view);
        // Seven rows: the sticky switch at position 0 and six rows that open something.
        assertEquals(7, rows.getAdapter().getItemCount());
        assertEquals(UploadActivity.class.getName(), open(settings, rows, 1).getComponent().getClassName());
        assertEquals(FavouriteActivity.class.getName(), open(settings, rows, 2).getComponent().getClassName());
        assertEquals(MyAudiosActivity.class.getName(), open(settings, rows, 3).getComponent().getClassName());
        // The profile intent is kept and checked after the invite.
        Intent profile = open(settings, rows, 4);
        assertEquals(AboutActivity.class.getName(), open(settings, rows, 5).getComponent().getClassName());

        Intent invite = open(settings, rows, 6);
        assertEquals(Intent.ACTION_CHOOSER, invite.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = invite.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share is pinned to one package instead of offering every app.
        assertEquals("com.whatsapp", send.getPackage());
        // The shared text ends with the store link taken from resources.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(settings.getString(R.string.play_store_url)));

        // The profile is page 3 of the main screen: the row opens the main screen there.
        assertEquals(AudioListActivity.class.getName(), profile.getComponent().getClassName());
        // Launching with that same intent lets its extras choose the page.
        final AudioListActivity main = launch(AudioListActivity.class, profile);
        waitFor("the profile page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Page index 3 is the profile; a wait is needed because the pager may move after
                // creation.
                return ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem() == 3;
            }
        });
        assertEquals(main.getString(R.string.profile),
                ((TextView) main.findViewById(R.id.toolbar_title_tab)).getText().toString());
    }

    @Test
    public void stickyAsksForWhatsAppDetectAndIsOffAgainWhenItWasNotTurnedOn() throws Exception {
        // The controller is kept so the test can pause and resume the screen by hand.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        RecyclerView rows = settings.findViewById(R.id.settings_recycler_view);
        tap(rows, 0);
        // Turned on at once, before any permission is granted.
        assertTrue(PrefsUtils.isStickyEnabled(prefs));
        assertEquals(DialogUtils.currentDateDashed(), PrefsUtils.getLastStickyDate(prefs));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.enable_whatsApp_detect), message(prompt));
        prompt.findViewById(R.id.tv_ok).performClick();
        // OK on the prompt opens the accessibility settings.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextIntent().getAction());

        // Back from the accessibility settings without turning it on.
        controller.pause().resume();
        // Runs whatever the resume posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PrefsUtils.isStickyEnabled(prefs));
        // The switch must show the stored state, not the one the tap left.
        assertFalse(((Switch) row(rows, 0).findViewById(R.id.toggle_sticky)).isChecked());
    }

    @Test
    public void cancellingTheWhatsAppDetectPromptTurnsStickyOffAndSwitchingItOffAsksForNothing() throws Exception {
        SettingsActivity settings = launch(SettingsActivity.class, new Intent());
        RecyclerView rows = settings.findViewById(R.id.settings_recycler_view);
        tap(rows, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertFalse(PrefsUtils.isStickyEnabled(prefs));
        // Cancel opens no settings screen.
        assertNull(nextIntent());

        // Switching it off then asks for nothing and keeps it off.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The tap after the cancel must leave both the switch and the flag off and add no dialog
        // to the count taken just before.
        tap(rows, 0);
        assertFalse(((Switch) row(rows, 0).findViewById(R.id.toggle_sticky)).isChecked());
        assertFalse(PrefsUtils.isStickyEnabled(prefs));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void stickyThenAsksForTheOverlayAndStaysOnOnceBothAreGiven() throws Exception {
        // Marks the accessibility service as enabled in secure settings, so the overlay is the
        // only grant missing.
        Settings.Secure.putString(JobsSupport.app().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(JobsSupport.app(), WhatsAppDetectService.class).flattenToString());
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        RecyclerView rows = settings.findViewById(R.id.settings_recycler_view);
        tap(rows, 0);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // With the accessibility service on, the first prompt asks for the overlay directly.
        assertEquals("Please enable \"Display Floating Windows\" under permissions", message(prompt));
        prompt.findViewById(R.id.tv_ok).performClick();
        Intent overlay = nextIntent();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The overlay intent targets this app through a package: URI.
        assertEquals(Uri.parse("package:" + settings.getPackageName()), overlay.getData());

        // Back with the permission given: no more prompts, and sticky stays on.
        ShadowSettings.setCanDrawOverlays(true);
        // Counted before the resume so a new prompt would show up as a larger count.
        int dialogs = ShadowDialog.getShownDialogs().size();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefsUtils.isStickyEnabled(prefs));
        assertTrue(((Switch) row(rows, 0).findViewById(R.id.toggle_sticky)).isChecked());
        // With both grants in place, the resume shows no new prompt.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    private static void tap(RecyclerView rows, int position) throws Exception {
        // The tap goes to the row's parent item, the part that handles clicks.
        row(rows, position).findViewById(R.id.settings_item_parent).performClick();
    }

    private static Intent open(Activity settings, RecyclerView rows, int position) throws Exception {
        tap(rows, position);
        Intent next = nextIntent();
        // The message names the row that opened nothing.
        assertTrue("row " + position + " opens nothing", next != null);
        // Exactly one intent per tap; a second one means the row started two things.
        assertNull(nextIntent());
        return next;
    }

    private static String message(Dialog dialog) {
        // Reads the prompt's message text so the tests can tell which permission it asks for.
        return ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
    }
}
