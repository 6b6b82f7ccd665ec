/*
 * Tests the search screen: typed text, the Search-by dialog that picks the field searched, movie
 * and artist suggestions, paging, favourites, GIF results, token renewal and offline use.
 * openSearch signs in, launches SearchActivity and waits until the list shows the
 * SuggestionAdapter prompt. type sets the SearchView query without submitting it. waitForResults
 * waits until the list holds exactly the expected count under an adapter that is not the
 * suggestion one, and until those rows are laid out. The same RecyclerView switches between
 * suggestion and result adapters, so tests check the adapter type as well as the counts, and read
 * rows from position 1 because row 0 is a header.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.launch;
import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static com.valsavan.hahahaa.jobs.GifSearchSupport.waitForRows;
import static com.valsavan.hahahaa.jobs.JobsSupport.app;
import static com.valsavan.hahahaa.jobs.JobsSupport.appToken;
import static com.valsavan.hahahaa.jobs.JobsSupport.goOffline;
import static com.valsavan.hahahaa.jobs.JobsSupport.goOnline;
import static com.valsavan.hahahaa.jobs.JobsSupport.grantStorage;
import static com.valsavan.hahahaa.jobs.JobsSupport.row;
import static com.valsavan.hahahaa.jobs.JobsSupport.serverFavourites;
import static com.valsavan.hahahaa.jobs.JobsSupport.signInAsArun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.valsavan.hahahaa.AppTestSupport;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.SearchActivity;
import com.valsavan.hahahaa.adapter.SuggestionAdapter;
import com.valsavan.hahahaa.api.AudioPlayer;
import com.valsavan.hahahaa.gif.GifKeys;
import com.valsavan.hahahaa.model.AudioDetailsModel;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 16: search by text and category, suggestions, load more, favourite and GIF results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Kept so a test can expire tokens in the middle of a search.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    /** The search screen once it has settled on its empty prompt. */
    private static SearchActivity openSearch() throws Exception {
        signInAsArun();
        final SearchActivity search = launch(SearchActivity.class, new Intent(app(), SearchActivity.class));
        // Every test starts from this prompt, so any later adapter change shows that the query
        // took effect.
        waitFor("the prompt", () -> results(search).getAdapter() instanceof SuggestionAdapter);
        return search;
    }

    private static RecyclerView results(SearchActivity search) {
        return search.findViewById(R.id.rv_audio_list);
    }

    /** Picks an entry of the "Search by" dialog: 0 all, 1 dialogues/expressions, 2 movie, 3 artist. */
    private static void searchBy(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Taps the entry at position which in the latest dialog's list; no view is passed, and
        // position and id are both which.
        dialog.getListView().performItemClick(null, which, which);
    }

    /** The search screen searching by that entry of the dialog, with the text typed; its list. */
    private static RecyclerView searchBy(int which, String text) throws Exception {
        SearchActivity search = openSearch();
        // Relies on the Search-by dialog being the latest dialog once the screen has opened.
        searchBy(which);
        type(search, text);
        return results(search);
    }

    /**
     * Passing false sets the text without submitting, so any results come from the screen reacting
     * to the text itself.
     */
    private static void type(SearchActivity search, String text) {
        ((SearchView) search.findViewById(R.id.searchView_toolbar)).setQuery(text, false);
    }

    /** The texts of the view id in the list's rows 1..count (row 0 is the list's header). */
    private static List<String> texts(RecyclerView list, int count, int viewId) throws Exception {
        List<String> texts = new ArrayList<>();
        // With count 4 it reads positions 1 to 4, skipping the header.
        for (int position = 1; position <= count; position++) {
            texts.add(((TextView) row(list, position).findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    private static void waitForResults(final RecyclerView list, final int count) throws Exception {
        // The adapter check stops a suggestion list of the same size from passing as results.
        waitFor(count + " results", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && !(list.getAdapter() instanceof SuggestionAdapter));
        // The rows must also exist before texts can read them.
        waitForRows(list, count);
    }

    /** Types the text and waits for that many results; the result list. */
    private static RecyclerView searchFor(SearchActivity search, String text, int count) throws Exception {
        type(search, text);
        RecyclerView list = results(search);
        waitForResults(list, count);
        return list;
    }

    @Test
    public void typedTextListsTheAudiosWhoseDialogueHasIt() throws Exception {
        SearchActivity search = openSearch();
        // "ma" matches four dialogues, and the order they are listed in is checked too.
        RecyclerView list = searchFor(search, "ma", 4);
        assertEquals(Arrays.asList("Enna koduma idhu", "Summa adhirudhu", "Vaa machan", "Semma comedy"), texts(list, 4, R.id.tv_audio));
    }

    @Test
    public void allCategoryLoadsMoreUpToTheLastPage() throws Exception {
        // Every tamil audio has a year of 20xx: six results, five a page.
        RecyclerView list = searchBy(0, "20");
        waitForResults(list, 5);
        // Reaching row 5, the last one on the first page, asks for the next page, which holds the
        // sixth result.
        row(list, 5);
        waitForResults(list, 6);
        assertEquals(Arrays.asList("Enna koduma idhu", "Vetri nichayam", "Summa adhirudhu", "Poda dei", "Vaa machan", "Semma comedy"),
                texts(list, 6, R.id.tv_audio));
    }

    @Test
    public void aLoadMoreThatFailedOfflineBringsThatPageLater() throws Exception {
        RecyclerView list = searchBy(0, "20");
        waitForResults(list, 5);
        // The load more runs while offline and fails; back online, reaching row 5 again must fetch
        // that same page rather than skip it.
        goOffline();
        row(list, 5);
        goOnline();
        row(list, 5);
        waitForResults(list, 6);
        assertEquals("Semma comedy", texts(list, 6, R.id.tv_audio).get(5));
    }

    @Test
    public void movieSuggestionPickedSearchesThatMovie() throws Exception {
        final RecyclerView list = searchBy(2, "Vetri");
        // In movie mode the typed text first brings suggestions; row 1 is the first one after the
        // header.
        waitFor("suggestions", () -> list.getAdapter() instanceof SuggestionAdapter
                && ((TextView) row(list, 1).findViewById(R.id.tv_suggestion_option)).getText().toString().equals("Vetri Vizha"));
        row(list, 1).performClick();
        // Picking the movie runs the search for it, which lists its two audios.
        waitForResults(list, 2);
        assertEquals(Arrays.asList("Vetri nichayam", "Vaa machan"), texts(list, 2, R.id.tv_audio));
    }

    @Test
    public void artistSuggestionsCoverComedians() throws Exception {
        final RecyclerView list = searchBy(3, "Somu");
        // Two suggestions hold "Somu": the name alone and a longer name that contains it.
        waitFor("suggestions", () -> list.getAdapter() instanceof SuggestionAdapter
                && list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Somu", "Ramu Somu"), texts(list, 2, R.id.tv_suggestion_option));
    }

    @Test
    public void dialogueSearchWithoutMatchFallsBackToAllCategories() throws Exception {
        SearchActivity search = openSearch();
        // No dialogue holds the comedian's name: the server answers with the all-fields search.
        RecyclerView list = searchFor(search, "Somu", 4);
        // After the fallback, the toolbar label shows All and its tag holds the key all, so the
        // mode really switched.
        TextView searchBy = search.findViewById(R.id.tv_toolbar_skip);
        assertEquals(search.getString(R.string.search_by) + "All", searchBy.getText().toString());
        assertEquals("all", searchBy.getTag());
    }

    @Test
    public void tappedResultOpensItsWaveAndHandsTheDownloadToThePlayer() throws Exception {
        SearchActivity search = openSearch();
        // Storage must be granted before the download can write to the external files directory.
        grantStorage();
        final RecyclerView list = searchFor(search, "machan", 1);
        // The download is expected under the audio's id, 105, in the app's external files
        // directory.
        final File file = new File(app().getExternalFilesDir(null), "a105.mp3");
        final DataSource downloaded = DataSource.toDataSource(file.getPath());
        // Gives that path a 3000 ms duration and no preparation delay, so the shadow player can
        // prepare the downloaded file.
        ShadowMediaPlayer.addMediaInfo(downloaded, new ShadowMediaPlayer.MediaInfo(3000, 0));
        row(list, 1).findViewById(R.id.details_parent_layout).performClick();

        // The player's data source must equal the downloaded path, which shows playback uses the
        // local file.
        waitFor("the player given the file", () -> downloaded.equals(shadowOf(AudioPlayer.getInstance().getMediaPlayer()).getDataSource()));
        assertNotNull(row(list, 1).findViewById(R.id.wave));
        // Checks that the whole download was written: 1152 bytes.
        assertEquals(1152, file.length());
    }

    @Test
    public void favouriteTappedOnAResultReachesTheServer() throws Exception {
        SearchActivity search = openSearch();
        RecyclerView list = searchFor(search, "machan", 1);
        row(list, 1).findViewById(R.id.iv_fav_icon).performClick();
        // The local database flag is set first; the server's list is checked after it.
        waitFor("the favourite stored", () -> DatabaseService.getAudio(105) != null && DatabaseService.getAudio(105).isFavorite());
        // The server's favourites for the current token must now include 105.
        assertTrue(serverFavourites(appToken(), 1).contains(105));
    }

    @Test
    public void gifResultOpensTheTappedGifFullScreen() throws Exception {
        // Two GIF dialogues hold "am": Kobam (202) and Aachariyam (203); the second is tapped.
        SearchActivity search = GifSearchSupport.searchGifs("am");
        // Tapping result 2 returns the intent that opens the full-screen viewer.
        Intent gif = GifSearchSupport.tapGifResult(search, 2);
        // The intent marks the GIF as coming from search rather than from a category.
        assertEquals(GifKeys.search, gif.getStringExtra(GifKeys.searchOrCategory));
        assertEquals(203, ((AudioDetailsModel) gif.getParcelableExtra(GifKeys.imageKey)).getAudio_id());
    }

    @Test
    public void expiredTokenIsRenewedAndTheSearchRepeated() throws Exception {
        SearchActivity search = openSearch();
        // The token is captured before expiry so renewal can be shown.
        String oldToken = appToken();
        server.expireAllTokens();
        type(search, "ma");
        waitForResults(results(search), 4);
        // The list filling shows the search was repeated, and the changed token shows it was
        // renewed.
        assertNotEquals(oldToken, appToken());
    }

    @Test
    public void offlineSearchSaysNoInternet() throws Exception {
        final SearchActivity search = openSearch();
        goOffline();
        type(search, "ma");
        // Waited on because the toast follows the query change rather than the typing itself.
        waitFor("the toast", () -> search.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast()));
    }
}
