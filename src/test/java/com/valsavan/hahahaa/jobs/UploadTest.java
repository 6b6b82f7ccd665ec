/*
 * Drives UploadActivity under Robolectric against the local server. Each test signs in, fills the
 * form through its spinners and text fields, answers the audio chooser with a cache-dir file whose
 * duration is registered with ShadowMediaMetadataRetriever, and clicks upload. Results are read
 * from the upload count in the app's preferences (1 after sign-in, rising only after an accepted
 * upload), from the stored object and the server's audio/my list, and from the alert, toast or
 * error text the screen shows. Asynchronous steps are awaited by polling with waitFor, and the
 * main looper is idled after selections and typed lookups so that posted work runs before the next
 * check.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.launch;
import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static com.valsavan.hahahaa.jobs.GroupESupport.get;
import static com.valsavan.hahahaa.jobs.JobsSupport.appToken;
import static com.valsavan.hahahaa.jobs.JobsSupport.latestAlertText;
import static com.valsavan.hahahaa.jobs.JobsSupport.post;
import static com.valsavan.hahahaa.jobs.JobsSupport.serverPost;
import static com.valsavan.hahahaa.jobs.JobsSupport.signInAsArun;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valsavan.hahahaa.AppTestSupport;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.UploadActivity;
import com.valsavan.hahahaa.api.AudioRepository;
import com.valsavan.hahahaa.model.dbmodel.AudioTableModel;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.PrefsUtils;
import com.valsavan.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** Job 17: upload an audio (S3 transfer, then the form), with MediaUtils' duration and key rules. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Kept so that single tests can expire every token or stop the server while a form is open.
     */
    private LocalServer server;
    private Application app;
    /**
     * The app's own preferences, read after each step for the upload count.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = JobsSupport.app();
        signInAsArun();
        prefs = PrefsUtils.getPreferences(app);
    }

    /** Waits until the latest toast says that text. */
    private static void waitForToast(String what, final String text) throws Exception {
        // Each poll compares against the latest toast; when no toast has been shown, equals gets
        // null and the poll simply fails.
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void pickedAudioGoesToTheStoreThenTheFormAndTheCountGoesUp() throws Exception {
        // The configuration counted Arun's one upload, so the next key takes index 2.
        assertEquals(1, PrefsUtils.getUploadCount(prefs));
        UploadActivity upload = launch(UploadActivity.class, new Intent());
        // The language spinner is filled asynchronously from the server, so selecting before this
        // wait would throw "not offered".
        waitForLanguages(upload);
        select((Spinner) upload.findViewById(R.id.lang_spinner), "Tamil");
        select((Spinner) upload.findViewById(R.id.category_spinner), "Comedy");
        type(upload, R.id.et_audio_name, "Naan sirichaa");
        type(upload, R.id.et_film_name, "Kadhal Payanam");
        type(upload, R.id.et_hero_name, "Arun Kumar");
        type(upload, R.id.et_year, "2019");

        // Uses a real file from the server's data, so the transferred object can be compared with
        // it byte for byte.
        byte[] clip = Files.readAllBytes(Paths.get("stubs/server/data/objects/prod/tamil/audio/a101.mp3"));
        // 20000 ms is 20 seconds, which the form later sends as track_length "0:20".
        pick(upload, clip, "20000");
        assertEquals("clip.mp3", ((Button) upload.findViewById(R.id.btn_select_audio)).getText().toString());
        upload.findViewById(R.id.btn_upload_audio).performClick();

        // The count moves from 1 to 2 only once the transfer and the form post have both
        // succeeded; the refusal and failure tests below show it stays at 1 otherwise.
        waitFor("the upload counted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PrefsUtils.getUploadCount(prefs) == 2;
            }
        });
        // The key is audio_<user id>_<new count>, so user 1 with count 2 gives audio_1_2.mp3 under
        // prod/<language>/audio/.
        assertArrayEquals(clip, get("ayioo-media/prod/tamil/audio/audio_1_2.mp3"));
        // The raw JSON body is searched for quoted pairs, so each value must arrive as a string,
        // e.g. file_id "1_2" and track_length "0:20".
        String mine = post("audio/my", appToken(), "user_id=1");
        // The form carries the same key, the index key, the duration and the picked fields.
        for (String field : new String[]{"\"file_name\":\"audio_1_2.mp3\"", "\"file_id\":\"1_2\"",
                "\"track_length\":\"0:20\"", "\"title\":\"Naan sirichaa\"", "\"hero_name\":\"Arun Kumar\"",
                "\"year\":\"2019\"", "\"user_type\":\"user\""}) {
            assertTrue(field + " in " + mine, mine.contains(field));
        }
        // The app must also have saved the upload in its local DB under user 1; byTitle throws if
        // it did not.
        AudioTableModel saved = byTitle(AudioRepository.getAudiosByUser(1), "Naan sirichaa");
        assertEquals("Kadhal Payanam", saved.getFilmName());
        assertEquals("Uploaded Succefully", latestAlertText());
        // A success resets the form: the title is emptied and the select button returns to its
        // default label.
        assertEquals("", ((TextView) upload.findViewById(R.id.et_audio_name)).getText().toString());
        assertEquals(upload.getString(R.string.select_audio),
                ((Button) upload.findViewById(R.id.btn_select_audio)).getText().toString());
    }

    @Test
    public void aSecondUploadNeedsItsOwnAudioAndSendsNoneOfTheFirstOnesNames() throws Exception {
        // Hero and year are typed only for this first upload and are not retyped for the second.
        UploadActivity upload = openFilledForm("Comedy");
        type(upload, R.id.et_hero_name, "Arun Kumar");
        type(upload, R.id.et_year, "2019");
        upload.findViewById(R.id.btn_upload_audio).performClick();
        waitForUploadCount(2);

        // The form was reset by the first upload's success, so the language, category and text
        // fields have to be filled again.
        select((Spinner) upload.findViewById(R.id.lang_spinner), "Tamil");
        select((Spinner) upload.findViewById(R.id.category_spinner), "Comedy");
        type(upload, R.id.et_audio_name, "Innoru sirippu");
        type(upload, R.id.et_film_name, "Kadhal Payanam");
        upload.findViewById(R.id.btn_upload_audio).performClick();
        // The first upload's file is not kept for the next one, so leaving the audio unpicked
        // gives the mandatory-fields alert.
        assertEquals("no audio picked", upload.getString(R.string.fill_mandatory_fields), latestAlertText());

        // Three bytes are enough, because the duration comes from the metadata registered for the
        // path and not from decoding the file.
        pick(upload, new byte[]{4, 5, 6}, "20000");
        upload.findViewById(R.id.btn_upload_audio).performClick();
        waitForUploadCount(3);
        // serverPost gives the parsed reply; every entry of its data array is checked until the
        // second title is found.
        for (JsonElement audio : serverPost("audio/my", appToken(), "user_id=1").getAsJsonArray("data")) {
            JsonObject fields = audio.getAsJsonObject();
            if (fields.get("title").getAsString().equals("Innoru sirippu")) {
                // The hero and year fields were left empty this time.
                assertFalse(fields.toString(), fields.toString().contains("Arun Kumar") || fields.toString().contains("2019"));
                return;
            }
        }
        // Reached only when no entry carries the second title.
        throw new AssertionError("the second upload is not on the server");
    }

    @Test
    public void theFormPostLogsInAgainWhenTheTokenHasExpired() throws Exception {
        UploadActivity upload = openFilledForm("Comedy");
        // Every token issued so far is now refused, so the count reaching 2 shows that the app
        // signed in again and the form post went through.
        server.expireAllTokens();
        upload.findViewById(R.id.btn_upload_audio).performClick();
        waitFor("the upload counted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PrefsUtils.getUploadCount(prefs) == 2;
            }
        });
        assertTrue(post("audio/my", appToken(), "user_id=1").contains("audio_1_2.mp3"));
    }

    @Test
    public void aFormTheServerRefusesKeepsTheCountAndTheForm() throws Exception {
        // GIF categories are offered too, but the server takes uploads only into audio ones.
        UploadActivity upload = openFilledForm("Reactions");
        upload.findViewById(R.id.btn_upload_audio).performClick();
        // A refused form gives the generic error toast, not the upload-failed one.
        waitForToast("the refusal", upload.getString(R.string.some_thing_wrong));
        assertEquals(1, PrefsUtils.getUploadCount(prefs));
        // Unlike a success, a refusal leaves the form filled.
        assertEquals("Naan sirichaa", ((TextView) upload.findViewById(R.id.et_audio_name)).getText().toString());
    }

    @Test
    public void aFailedTransferPostsNoForm() throws Exception {
        UploadActivity upload = openFilledForm("Comedy");
        // The server is stopped after the audio is picked, so the transfer itself fails and the
        // form is never posted.
        server.stop();
        upload.findViewById(R.id.btn_upload_audio).performClick();
        // The toast for a failed transfer differs from the one for a refused form.
        waitForToast("the failure", upload.getString(R.string.unable_to_upload));
        assertEquals(1, PrefsUtils.getUploadCount(prefs));
    }

    @Test
    public void onlyClipsShorterThanFifteenMinutesAreTaken() throws Exception {
        UploadActivity upload = openFilledForm("Comedy");
        TextView error = upload.findViewById(R.id.tv_audio_name);
        Button select = upload.findViewById(R.id.btn_select_audio);
        byte[] clip = {1, 2, 3};

        // Exactly 900000 ms (15 × 60 × 1000) is refused, so an accepted clip must be strictly
        // shorter.
        pick(upload, clip, String.valueOf(15 * 60 * 1000));
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(upload.getString(R.string.upload_audio_duration_error), error.getText().toString());
        // A refused clip leaves the default label, so no file counts as picked.
        assertEquals(upload.getString(R.string.select_audio), select.getText().toString());
        // No dialog may appear on the click; the dialog count is taken first so earlier dialogs do
        // not count.
        int dialogs = ShadowDialog.getShownDialogs().size();
        upload.findViewById(R.id.btn_upload_audio).performClick();
        assertEquals("no transfer starts", dialogs, ShadowDialog.getShownDialogs().size());

        // 3605000 ms is refused with the same text.
        pick(upload, clip, String.valueOf(60 * 60 * 1000 + 5000));
        assertEquals(upload.getString(R.string.upload_audio_duration_error), error.getText().toString());

        // 899000 ms, one second under the limit, hides the error and shows the file name.
        pick(upload, clip, String.valueOf(15 * 60 * 1000 - 1000));
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("clip.mp3", select.getText().toString());

        // No metadata is registered for unreadable.mp3, so its duration cannot be read, and a
        // different error text is shown.
        pick(upload, clip, null);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(upload.getString(R.string.upload_audio_erro_file), error.getText().toString());
    }

    /** Recent Downloads providers name a picked file by "raw:" and its path, not by a row number. */
    @Test
    public void aClipPickedFromDownloadsByItsPathIsTaken() throws Exception {
        String authority = "com.android.providers.downloads.documents";
        ProviderInfo downloads = new ProviderInfo();
        downloads.packageName = app.getPackageName();
        downloads.name = "Downloads";
        downloads.authority = authority;
        // A provider with this authority, together with the PROVIDER_INTERFACE filter below, makes
        // the platform treat the returned uri as a documents-provider uri.
        shadowOf(app.getPackageManager()).addOrUpdateProvider(downloads);
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(new ComponentName(app.getPackageName(), "Downloads"),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        File file = new File(app.getCacheDir(), "download.mp3");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // The duration is registered under the real path, so the error stays hidden only if the
        // app turns the "raw:" id back into that path.
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");

        UploadActivity upload = launch(UploadActivity.class, new Intent());
        upload.findViewById(R.id.btn_select_audio).performClick();
        Intent chooser = shadowOf(upload).getNextStartedActivityForResult().intent;
        shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri(authority, "raw:" + file.getAbsolutePath())));
        // The label takes the file name from that path.
        assertEquals("download.mp3", ((Button) upload.findViewById(R.id.btn_select_audio)).getText().toString());
        assertEquals(View.GONE, upload.findViewById(R.id.tv_audio_name).getVisibility());
    }

    @Test
    public void uploadStopsAtTheFirstMissingFieldAndWithoutNetwork() throws Exception {
        UploadActivity upload = launch(UploadActivity.class, new Intent());
        waitForLanguages(upload);
        upload.findViewById(R.id.btn_upload_audio).performClick();
        // With nothing filled in, the first click gives the mandatory-fields alert.
        assertEquals(upload.getString(R.string.fill_mandatory_fields), latestAlertText());

        type(upload, R.id.et_audio_name, "Naan sirichaa");
        type(upload, R.id.et_film_name, "Kadhal Payanam");
        select((Spinner) upload.findViewById(R.id.category_spinner), "Comedy");
        select((Spinner) upload.findViewById(R.id.lang_spinner), "Tamil");
        upload.findViewById(R.id.btn_upload_audio).performClick();
        assertEquals("no audio picked", upload.getString(R.string.fill_mandatory_fields), latestAlertText());

        // The audio is still missing here, so the no-internet alert passes only because the
        // network check runs before the audio check.
        JobsSupport.goOffline();
        upload.findViewById(R.id.btn_upload_audio).performClick();
        assertEquals(upload.getString(R.string.no_internet), latestAlertText());

        // Opened offline: no languages, but the categories still come from the DB.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UploadActivity offline = launch(UploadActivity.class, new Intent());
        // Launching offline shows the no-internet alert right away.
        assertEquals(offline.getString(R.string.no_internet), latestAlertText());
        // The languages come only from the server, so offline the spinner stays empty.
        assertEquals(0, ((Spinner) offline.findViewById(R.id.lang_spinner)).getCount());
        // select throws if Comedy is not offered, so this line asserts that the categories were
        // read from the DB.
        select((Spinner) offline.findViewById(R.id.category_spinner), "Comedy");
    }

    @Test
    public void eachNameFieldSuggestsFromItsOwnFieldAfterTwoLetters() throws Exception {
        UploadActivity upload = launch(UploadActivity.class, new Intent());
        waitForLanguages(upload);
        // The same letters give other names in other fields, so each field must send its own key.
        suggests(upload, R.id.et_film_name, "Ka", "Kadhal Payanam");
        // "Ka" gives a different first name here than in the film field, so a shared lookup would
        // fail one of the two.
        suggests(upload, R.id.et_hero_name, "Ka", "Karthik Raja");
        suggests(upload, R.id.et_heroine_name, "Pr", "Priya");
        suggests(upload, R.id.et_villan_name, "Du", "Durai");
        suggests(upload, R.id.et_comedian_name, "Ramu", "Ramu");
        // The same "Ramu" puts "Ramu" first for the comedian field and "Ramu Somu" first for the
        // combo field.
        suggests(upload, R.id.et_combo_actor_name, "Ramu", "Ramu Somu");

        AutoCompleteTextView hero = upload.findViewById(R.id.et_hero_name);
        ListAdapter before = hero.getAdapter();
        hero.setText("A");
        // Two seconds of main-looper time pass; an unchanged adapter instance shows that no lookup
        // replaced it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame("one letter looks nothing up", before, hero.getAdapter());
    }

    // --- helpers ---
    private UploadActivity openFilledForm(String category) throws Exception {
        UploadActivity upload = launch(UploadActivity.class, new Intent());
        waitForLanguages(upload);
        select((Spinner) upload.findViewById(R.id.lang_spinner), "Tamil");
        select((Spinner) upload.findViewById(R.id.category_spinner), category);
        type(upload, R.id.et_audio_name, "Naan sirichaa");
        type(upload, R.id.et_film_name, "Kadhal Payanam");
        pick(upload, new byte[]{1, 2, 3}, "20000");
        return upload;
    }

    /**
     * Matches the exact count, so a count that skips past it is never seen as reached.
     */
    private void waitForUploadCount(final int count) throws Exception {
        waitFor("upload " + count + " counted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PrefsUtils.getUploadCount(prefs) == count;
            }
        });
    }

    private static void waitForLanguages(UploadActivity upload) throws Exception {
        final Spinner languages = upload.findViewById(R.id.lang_spinner);
        waitFor("languages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The spinner holds 4 entries only once the server's language list has loaded.
                return languages.getCount() == 4;
            }
        });
    }

    private static void suggests(UploadActivity upload, int field, String letters, final String first) throws Exception {
        final AutoCompleteTextView view = upload.findViewById(field);
        view.setText(letters);
        // Advancing the main looper by the app's autocomplete delay lets the delayed lookup run;
        // the reply is then polled for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConstants.AUTOCOMPLETE_DELAY));
        waitFor(first, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Needs an adapter with at least one item and the popup showing, because the
                // adapter alone may be set before the suggestions are shown.
                return view.getAdapter() != null && view.getAdapter().getCount() > 0 && view.isPopupShowing();
            }
        });
        // Checks order as well as content: the expected name must come first.
        assertEquals(first, view.getAdapter().getItem(0));
    }

    private static void select(Spinner spinner, String item) throws Exception {
        for (int i = 0; i < spinner.getCount(); i++) {
            // String.equals is false for non-String items, so a spinner whose items are not
            // strings never matches.
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                // Idling runs the selection listener before the caller goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }

    /** Answers the app's audio chooser with a file holding the bytes, of the given length in ms. */
    private File pick(Activity activity, byte[] bytes, String durationMs) throws Exception {
        activity.findViewById(R.id.btn_select_audio).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The select button must open a chooser, and that chooser is the intent answered below.
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // A separate name for the unreadable case keeps metadata registered for clip.mp3 by
        // earlier picks from applying to it.
        File file = new File(app.getCacheDir(), durationMs == null ? "unreadable.mp3" : "clip.mp3");
        // Each pick overwrites the file, so a reused clip.mp3 always holds the latest bytes.
        Files.write(file.toPath(), bytes);
        if (durationMs != null) {
            ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        }
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    private static AudioTableModel byTitle(List<AudioTableModel> audios, String title) {
        for (AudioTableModel audio : audios) {
            if (title.equals(audio.getTitle())) {
                return audio;
            }
        }
        // The failure message gives the list size to help diagnose the miss.
        throw new AssertionError(title + " not in " + audios.size() + " audios");
    }
}
