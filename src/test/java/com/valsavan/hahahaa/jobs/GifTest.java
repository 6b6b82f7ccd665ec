/*
 * Tests that a GIF opens full screen, both inside a category list of the main screen's GIF tab and
 * as its own activity from search or favourites. Each test signs in as user 1 against a local stub
 * server started fresh for that test. It then opens a GIF and checks the result through the
 * downloaded file, the local database row, the server's favourites list, the intents the screen
 * sends, or the views it shows. Private helpers chain the steps: openMain, openGifCategory, tapGif
 * and waitForShown for the fragment path, showActivity for the activity path. The text-editor test
 * also touches the shared SDK_INT value, which it sets and then restores.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.launch;
import static com.valsavan.hahahaa.AppTestSupport.nextStarted;
import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static com.valsavan.hahahaa.jobs.GifSearchSupport.searchGifs;
import static com.valsavan.hahahaa.jobs.GifSearchSupport.tapGifResult;
import static com.valsavan.hahahaa.jobs.GifSearchSupport.waitForRows;
import static com.valsavan.hahahaa.jobs.JobsSupport.app;
import static com.valsavan.hahahaa.jobs.JobsSupport.appToken;
import static com.valsavan.hahahaa.jobs.JobsSupport.goOffline;
import static com.valsavan.hahahaa.jobs.JobsSupport.grantStorage;
import static com.valsavan.hahahaa.jobs.JobsSupport.nextIntent;
import static com.valsavan.hahahaa.jobs.JobsSupport.row;
import static com.valsavan.hahahaa.jobs.JobsSupport.serverFavourites;
import static com.valsavan.hahahaa.jobs.JobsSupport.signInAsArun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsavan.hahahaa.AppTestSupport;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AudioListActivity;
import com.valsavan.hahahaa.activity.FavouriteActivity;
import com.valsavan.hahahaa.activity.fragment.AudioAndGifMainPageFragment;
import com.valsavan.hahahaa.activity.fragment.AudioListFragment;
import com.valsavan.hahahaa.adapter.AudioListAdapter;
import com.valsavan.hahahaa.api.AudioRepository;
import com.valsavan.hahahaa.gif.GifAdapter;
import com.valsavan.hahahaa.gif.GifFullScreenActivity;
import com.valsavan.hahahaa.gif.GifFullScreenFragment;
import com.valsavan.hahahaa.gif.gifeditor.TextEditorDialogFragment;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Job 14: a GIF full screen, as a fragment over the GIF tab's lists and as an activity. */
@RunWith(RobolectricTestRunner.class)
public class GifTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps favourites and tokens from one test out of the next.
        server = AppTestSupport.startServer();
    }

    /** The GIF tab's category list of the main screen, opened by a tap on the category's slide. */
    private static AudioListFragment openGifCategory(AudioListActivity main, String title) throws Exception {
        main.findViewById(R.id.tab_gif).performClick();
        AudioAndGifMainPageFragment gifPage = null;
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof AudioAndGifMainPageFragment && "gif".equals(page.getArguments().getString("param2"))) {
                gifPage = (AudioAndGifMainPageFragment) page;
            }
        }
        // The category slides are the slider's direct children. Each is matched by the text of its
        // tv_category label, and contentEquals compares the CharSequence that getText returns.
        ViewGroup slider = gifPage.getView().findViewById(R.id.vp_category);
        View slide = null;
        for (int i = 0; i < slider.getChildCount(); i++) {
            TextView name = slider.getChildAt(i).findViewById(R.id.tv_category);
            if (name != null && title.contentEquals(name.getText())) {
                slide = slider.getChildAt(i);
            }
        }
        // If no slide carries the title, slide stays null and the test ends here with a
        // NullPointerException.
        slide.performClick();
        final AudioAndGifMainPageFragment page = gifPage;
        // The container must hold an AudioListFragment whose view exists, because tapGif looks up
        // rv_load_more_list inside that view.
        waitFor("the category list", () -> page.getChildFragmentManager().findFragmentById(R.id.category_container) instanceof AudioListFragment
                && page.getChildFragmentManager().findFragmentById(R.id.category_container).getView() != null);
        return (AudioListFragment) page.getChildFragmentManager().findFragmentById(R.id.category_container);
    }

    /** Signed in as user 1, storage granted, on the main screen. */
    private static AudioListActivity openMain() throws Exception {
        Intent mainIntent = signInAsArun();
        grantStorage();
        // The intent the splash would have used to start the main screen is launched directly.
        return launch(AudioListActivity.class, mainIntent);
    }

    /** Waits until the full-screen GIF shows its download icon: the GIF is shown. */
    private static void waitForShown(String what, GifFullScreenFragment gif) throws Exception {
        // The download icon becomes visible only once the GIF is shown. The condition is polled
        // until then.
        waitFor(what, () -> gif.getView().findViewById(R.id.iv_down_icon).getVisibility() == View.VISIBLE);
    }

    /**
     * The GIF opens inside the list fragment's own child container, gif_full_screen_container, not
     * as a new activity. adapterPosition counts the header as row 0.
     */
    private static GifFullScreenFragment tapGif(AudioListFragment list, int adapterPosition) throws Exception {
        RecyclerView rows = list.getView().findViewById(R.id.rv_load_more_list);
        waitForRows(rows, adapterPosition);
        row(rows, adapterPosition).performClick();
        waitFor("the full-screen GIF", () -> list.getChildFragmentManager().findFragmentById(R.id.gif_full_screen_container) instanceof GifFullScreenFragment);
        return (GifFullScreenFragment) list.getChildFragmentManager().findFragmentById(R.id.gif_full_screen_container);
    }

    @Test
    public void gifFromTheGifTabDownloadsShowsAndBecomesAFavourite() throws Exception {
        AudioListActivity main = openMain();
        AudioListFragment reactions = openGifCategory(main, "Reactions");

        // Reactions holds 201..204; the list's row 2 (behind its header) is GIF 202, not a favourite.
        final GifFullScreenFragment gif = tapGif(reactions, 2);
        // The app caches each GIF in its external files directory under "g" plus the id, here
        // g202.gif.
        final File downloaded = new File(app().getExternalFilesDir(null), "g202.gif");
        waitForShown("the GIF shown", gif);
        // The cached copy must be complete: its length is checked against the 848 bytes expected
        // for GIF 202.
        assertEquals(848, downloaded.length());

        gif.getView().findViewById(R.id.iv_fav_icon).performClick();
        // The local flag is polled first. Once it is set, the server's list is read once and must
        // already hold 202.
        waitFor("the favourite stored", () -> DatabaseService.getAudio(202).isFavorite());
        assertTrue(serverFavourites(appToken(), 1).contains(202));
    }

    /**
     * Launches the full-screen activity with an intent recorded from a tap, and returns once its
     * download icon is visible.
     */
    private static GifFullScreenActivity showActivity(Intent intent) throws Exception {
        final GifFullScreenActivity gif = launch(GifFullScreenActivity.class, intent);
        waitFor("the GIF shown", () -> gif.findViewById(R.id.iv_down_icon).getVisibility() == View.VISIBLE);
        return gif;
    }

    @Test
    public void searchedGifShownInTheActivityBecomesAFavourite() throws Exception {
        // Row 1 of the "Kobam" results, just behind the header, is GIF 202, as the file check
        // below confirms.
        GifFullScreenActivity gif = showActivity(tapGifResult(searchGifs("Kobam"), 1));
        assertEquals(848, new File(app().getExternalFilesDir(null), "g202.gif").length());

        gif.findViewById(R.id.iv_fav_icon).performClick();
        // GIF 202 reaches this screen from search, so its local row may not exist yet. The null
        // check keeps the poll from failing before the row is stored.
        waitFor("the favourite stored", () -> DatabaseService.getAudio(202) != null && DatabaseService.getAudio(202).isFavorite());
        assertTrue(serverFavourites(appToken(), 1).contains(202));
    }

    @Test
    public void favouriteGifOpenedFromTheFavouritesScreenIsUnfavourited() throws Exception {
        signInAsArun();
        grantStorage();
        FavouriteActivity favourites = launch(FavouriteActivity.class, new Intent(app(), FavouriteActivity.class));
        final RecyclerView list = favourites.findViewById(R.id.rv_audio_list);
        // The AudioListAdapter shows first, once the favourites have synced. Only then is the GIF
        // filter tapped.
        waitFor("the favourites synced", () -> list.getAdapter() instanceof AudioListAdapter);
        favourites.findViewById(R.id.rb_gif).performClick();
        // User 1 has exactly one favourite GIF, so the GIF list must settle at one item.
        waitFor("the favourite GIF", () -> list.getAdapter() instanceof GifAdapter && list.getAdapter().getItemCount() == 1);
        // This list has no header, so its only GIF is at position 0.
        row(list, 0).performClick();
        GifFullScreenActivity gif = showActivity(nextStarted(GifFullScreenActivity.class));

        // GIF 201 is user 1's favourite: the tap takes it off.
        gif.findViewById(R.id.iv_fav_icon).performClick();
        // Both the server and the local database must drop 201; each is polled on its own.
        waitFor("the favourite removed", () -> !serverFavourites(appToken(), 1).contains(201));
        waitFor("the local row updated", () -> !DatabaseService.getAudio(201).isFavorite());
    }

    @Test
    public void shownGifIsSharedToWhatsAppAndOthersAndSavedToTheDevice() throws Exception {
        GifFullScreenActivity gif = showActivity(tapGifResult(searchGifs("Kobam"), 1));
        File downloaded = new File(app().getExternalFilesDir(null), "g202.gif");

        gif.findViewById(R.id.iv_whats_app).performClick();
        // nextIntent takes started intents in order, so each share button's intent is read right
        // after its click.
        Intent whatsApp = nextIntent();
        assertEquals(Intent.ACTION_SEND, whatsApp.getAction());
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals(Uri.fromFile(downloaded), whatsApp.getParcelableExtra(Intent.EXTRA_STREAM));

        gif.findViewById(R.id.iv_other_share).performClick();
        // The generic share wraps the real send intent in a chooser, which carries it as
        // EXTRA_INTENT.
        Intent chooser = nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", shared.getType());
        assertEquals(Uri.fromFile(downloaded), shared.getParcelableExtra(Intent.EXTRA_STREAM));

        gif.findViewById(R.id.iv_down_icon).performClick();
        // The saved copy is named after the GIF's title, Kobam, in the app's folder on external
        // storage, and must match the cached file's 848 bytes.
        File saved = new File(Environment.getExternalStorageDirectory(), "Hahahaa/Hahahaa-GIF/Kobam.gif");
        assertEquals(848, saved.length());
    }

    @Test
    public void expiredTokenIsRenewedAndTheFavouriteRepeated() throws Exception {
        AudioListActivity main = openMain();
        final GifFullScreenFragment gif = tapGif(openGifCategory(main, "Reactions"), 3);
        waitForShown("the GIF shown", gif);

        // Every token the server issued is invalidated before the tap. The favourite can land only
        // if the app gets a new token and sends the request again.
        server.expireAllTokens();
        gif.getView().findViewById(R.id.iv_fav_icon).performClick();
        waitFor("the favourite stored", () -> DatabaseService.getAudio(203).isFavorite());
        assertTrue(serverFavourites(appToken(), 1).contains(203));
    }

    @Test
    public void favouriteTheServerRefusesLeavesTheLocalFlagAndSaysSo() throws Exception {
        AudioListActivity main = openMain();
        final GifFullScreenFragment gif = tapGif(openGifCategory(main, "Reactions"), 2);
        waitForShown("the GIF shown", gif);

        // A local user the server does not know: it answers "Please provide valid details".
        AudioRepository.saveUser(DatabaseService.getCurrentUser(), null, null, null, null, null, 0, 99);
        gif.getView().findViewById(R.id.iv_fav_icon).performClick();
        // The refusal shows as a toast with the unable_to_update text, and the local flag of 202
        // must stay false.
        waitFor("the refusal", () -> main.getString(R.string.unable_to_update).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(DatabaseService.getAudio(202).isFavorite());
    }

    @Test
    public void offlineADownloadedGifStillShowsAndAnotherShowsTheSadIcon() throws Exception {
        AudioListActivity main = openMain();
        AudioListFragment reactions = openGifCategory(main, "Reactions");
        final GifFullScreenFragment first = tapGif(reactions, 1);
        waitForShown("the GIF shown", first);
        // Back closes the full-screen fragment. The wait below ensures the container is empty
        // before the next tap.
        main.onBackPressed();
        waitFor("back at the list", () -> reactions.getChildFragmentManager().findFragmentById(R.id.gif_full_screen_container) == null);

        // GIF 201 was downloaded by the first tap, so after the network is cut it must still show
        // from the cached file.
        goOffline();
        final GifFullScreenFragment again = tapGif(reactions, 1);
        waitForShown("the cached GIF shown", again);
        main.onBackPressed();
        waitFor("back at the list", () -> reactions.getChildFragmentManager().findFragmentById(R.id.gif_full_screen_container) == null);

        // Row 4 is GIF 204, never opened before the network was cut. It shows the sad icon, hides
        // the download icon, and leaves no g204.gif behind.
        GifFullScreenFragment missing = tapGif(reactions, 4);
        ImageView image = missing.getView().findViewById(R.id.gif_image_view);
        assertEquals(R.drawable.sad_icon, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, missing.getView().findViewById(R.id.iv_down_icon).getVisibility());
        assertFalse(new File(app().getExternalFilesDir(null), "g204.gif").exists());
    }

    /** The text editor dialog the screen has open, once it is shown and is not the one given. */
    private static TextEditorDialogFragment editor(final AudioListActivity main, final Fragment previous) throws Exception {
        waitFor("the text editor", () -> {
            Fragment open = main.getSupportFragmentManager().findFragmentByTag(TextEditorDialogFragment.TAG);
            return open != null && open != previous && open.getView() != null;
        });
        return (TextEditorDialogFragment) main.getSupportFragmentManager().findFragmentByTag(TextEditorDialogFragment.TAG);
    }

    /**
     * The text is set straight on the EditText, then the done label is clicked to hand it back to
     * the GIF screen.
     */
    private static void typeAndFinish(TextEditorDialogFragment editor, String text) {
        ((EditText) editor.getView().findViewById(R.id.add_text_edit_text)).setText(text);
        editor.getView().findViewById(R.id.add_text_done_tv).performClick();
    }

    /**
     * Builds one event with one pointer per point, where pointer ids equal their indexes and
     * pressure is 1. Times, meta and button state, device, edge flags, source and flags are all 0,
     * and x and y precision are 1.
     */
    private static MotionEvent touch(int action, float[][] points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = 1f;
        }
        return MotionEvent.obtain(0, 0, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void textAddedOnTheGifIsPinchedAndTappedToEdit() throws Exception {
        // Text editing is offered below Android 10 only; the phone here reports Android 9.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        // SDK_INT is a static value shared by every test in the process, so the finally block
        // below restores it even when an assertion fails.
        try {
            AudioListActivity main = openMain();
            final GifFullScreenFragment gif = tapGif(openGifCategory(main, "Reactions"), 2);
            waitForShown("the GIF shown", gif);

            gif.getView().findViewById(R.id.edit_gif).performClick();
            TextEditorDialogFragment first = editor(main, null);
            typeAndFinish(first, "Semma");
            ViewGroup editorView = gif.getView().findViewById(R.id.editor_view);
            // The text view just added is the editor view's last child.
            TextView text = (TextView) editorView.getChildAt(editorView.getChildCount() - 1);
            assertEquals("Semma", text.getText().toString());

            // Two fingers 20 apart along x move to 40 apart along y: twice the size, a quarter turn.
            int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            // The pointer index, 1, is shifted into the action, so these codes mean that the
            // second finger went down or up.
            int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            // Worked example: the first finger stays at (10,10) while the second moves from
            // (30,10) to (10,50). The gap grows from 20 to 40, so the scale is 2, and its angle
            // goes from 0 to 90 degrees.
            text.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[][]{{10, 10}}));
            text.dispatchTouchEvent(touch(secondDown, new float[][]{{10, 10}, {30, 10}}));
            text.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[][]{{10, 10}, {10, 50}}));
            text.dispatchTouchEvent(touch(secondUp, new float[][]{{10, 10}, {10, 50}}));
            text.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, new float[][]{{10, 10}}));
            // The scale is read on x only, with a tolerance of 0.01.
            assertEquals(2f, text.getScaleX(), 0.01f);
            assertEquals(90f, text.getRotation(), 0.01f);

            // A tap on the text opens the editor on it; its new text replaces the old in place.
            text.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[][]{{10, 10}}));
            // A down and up at one point with no move counts as a tap, which reopens the editor on
            // this text.
            text.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, new float[][]{{10, 10}}));
            TextEditorDialogFragment second = editor(main, first);
            assertEquals("Semma", ((EditText) second.getView().findViewById(R.id.add_text_edit_text)).getText().toString());
            // The child count taken before the edit must not change. The new text replaces the old
            // in the same view instead of adding another.
            int children = editorView.getChildCount();
            typeAndFinish(second, "Semma comedy");
            assertEquals("Semma comedy", text.getText().toString());
            assertEquals(children, editorView.getChildCount());
        } finally {
            // SDK_INT is set back to VANILLA_ICE_CREAM so later tests in the process do not see
            // Android 9.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }
}
