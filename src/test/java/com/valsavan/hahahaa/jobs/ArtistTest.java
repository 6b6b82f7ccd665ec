/*
 * Robolectric tests that open the main screen against a fresh local server, tap the section
 * buttons on the audio and GIF pages, and read what the nested fragments show. After each tap the
 * main looper is idled so that the child fragment transaction commits; then waitForRows polls
 * until the server's reply fills a RecyclerView. A section's names appear in the page's
 * category_container, and a chosen name's results appear in list_container inside the names
 * fragment.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valsavan.hahahaa.AppTestSupport;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AudioListActivity;
import com.valsavan.hahahaa.activity.fragment.ArtistListFragment;
import com.valsavan.hahahaa.activity.fragment.ArtistMainFragment;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Job 8: an artist section, its names from the server, and one name's results. */
@RunWith(RobolectricTestRunner.class)
public class ArtistTest {

    /**
     * Started afresh before each test, so uploads and expired tokens from one test do not carry
     * into the next.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    /** Waits until the list's adapter has rows, then lets the main looper lay them out. */
    private static void waitForRows(String what, final RecyclerView list) throws Exception {
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the row count is tested, so an adapter that is set but still empty keeps
                // the wait going.
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        // Rows the adapter counts are not yet views; a full idle lets layout run, so that rowTexts
        // and withText can find them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void comediansSectionListsNamesAndANameItsAudios() throws Exception {
        AudioListActivity activity = JobsSupport.openMainScreen();
        Fragment audioPage = TestsBSupport.page(activity, 0);
        // Both requests meet an expired token: each logs in again and is repeated.
        server.expireAllTokens();
        audioPage.getView().findViewById(R.id.comedians).performClick();
        // The click commits a child fragment transaction; idling runs it, so findFragmentById
        // below sees the new fragment.
        shadowOf(Looper.getMainLooper()).idle();

        final Fragment names = audioPage.getChildFragmentManager().findFragmentById(R.id.category_container);
        assertEquals(ArtistMainFragment.class, names.getClass());
        final RecyclerView nameList = names.getView().findViewById(R.id.rv_index_list);
        waitForRows("the comedians' names", nameList);
        assertEquals(Arrays.asList("Ramu", "Somu"), TestsBSupport.rowTexts(nameList, R.id.tv_gif_name));

        server.expireAllTokens();
        // Expiring the tokens again sends the second request, for the chosen name's audios,
        // through the same login-again path.
        TestsBSupport.withText(nameList, R.id.tv_gif_name, "Somu").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment results = names.getChildFragmentManager().findFragmentById(R.id.list_container);
        assertEquals(ArtistListFragment.class, results.getClass());
        final RecyclerView resultList = results.getView().findViewById(R.id.rv_load_more_list);
        waitForRows("Somu's audios", resultList);
        // "Somu" as comedian or in a combo, in the user's language, one page (eos).
        assertEquals(Arrays.asList("Enna koduma idhu", "Vetri nichayam", "Poda dei", "Semma comedy"),
                TestsBSupport.rowTexts(resultList, R.id.tv_audio));
    }

    @Test
    public void aNameTappedWhileItsListUpdatesOpensNothingAndANamesSecondPageComes() throws Exception {
        AudioListActivity activity = JobsSupport.openMainScreen();
        // Two more uploads with Somu as comedian: his audios now fill two pages of five.
        for (String file : Arrays.asList("s1.mp3", "s2.mp3")) {
            // Each post adds one audio for the same comedian straight on the server, before the
            // section opens, so the app's first request already sees the larger list.
            JobsSupport.post(AppConstants.uploadAudioPath, JobsSupport.serverToken(), "user_type=user&file_id=1_" + file
                    + "&file_name=" + file + "&title=" + file + "&category_id=1&language=tamil&comedian_name=Somu&user_id=1");
        }
        Fragment audioPage = TestsBSupport.page(activity, 0);
        audioPage.getView().findViewById(R.id.comedians).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment names = audioPage.getChildFragmentManager().findFragmentById(R.id.category_container);
        RecyclerView nameList = names.getView().findViewById(R.id.rv_index_list);
        waitForRows("the comedians' names", nameList);

        // A row tapped while the list is being updated has no position yet: nothing opens.
        View somu = TestsBSupport.withText(nameList, R.id.tv_gif_name, "Somu");
        // After notifyDataSetChanged, the row view held above has no adapter position until the
        // next layout, and the click below lands in that gap.
        nameList.getAdapter().notifyDataSetChanged();
        somu.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No results fragment was added to list_container by that click.
        assertEquals(null, names.getChildFragmentManager().findFragmentById(R.id.list_container));

        // Looked up again after the idle, the row has its position back, and the tap opens the
        // results.
        TestsBSupport.withText(nameList, R.id.tv_gif_name, "Somu").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment results = names.getChildFragmentManager().findFragmentById(R.id.list_container);
        final RecyclerView resultList = results.getView().findViewById(R.id.rv_load_more_list);
        waitForRows("Somu's first page", resultList);
        // Six audios at five per page, so the first page holds 5.
        assertEquals(5, resultList.getAdapter().getItemCount());
        // Scrolling to just past the last row is what asks for the next page.
        resultList.scrollToPosition(resultList.getAdapter().getItemCount());
        // The second page brings the sixth audio, taking the count from 5 to 6.
        waitFor("Somu's second page", () -> resultList.getAdapter().getItemCount() == 6);
        // The avi loading view must be hidden once the page has arrived.
        assertEquals(View.GONE, results.getView().findViewById(R.id.avi).getVisibility());
    }

    @Test
    public void gifMoviesSectionListsMoviesAndAMoviesGifs() throws Exception {
        AudioListActivity activity = JobsSupport.openMainScreen();
        // The GIF tab moves the main pager to page 1 before that page's movies button is tapped.
        TestsBSupport.mainPage(activity).getView().findViewById(R.id.tab_gif).performClick();
        Fragment gifPage = TestsBSupport.page(activity, 1);
        gifPage.getView().findViewById(R.id.movies).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment names = gifPage.getChildFragmentManager().findFragmentById(R.id.category_container);
        final RecyclerView nameList = names.getView().findViewById(R.id.rv_index_list);
        waitForRows("the GIF movies", nameList);
        assertEquals(Arrays.asList("Kadhal Payanam", "Mazhai Megam", "Vetri Vizha"), TestsBSupport.rowTexts(nameList, R.id.tv_gif_name));

        // A movie is looked up by film name only (not as an artist).
        TestsBSupport.withText(nameList, R.id.tv_gif_name, "Kadhal Payanam").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView gifs = names.getChildFragmentManager().findFragmentById(R.id.list_container)
                .getView().findViewById(R.id.rv_load_more_list);
        waitForRows("the movie's GIFs", gifs);
        assertEquals(Arrays.asList("Sirippu", "Azhugai"), TestsBSupport.rowTexts(gifs, R.id.tv_gif_name));
    }

    @Test
    public void offlineASectionSaysNoInternetAndAsksNothing() throws Exception {
        final AudioListActivity activity = JobsSupport.openMainScreen();
        // The connection is cut only after the main screen has loaded, so the section's request is
        // the first to meet it.
        JobsSupport.goOffline();
        Fragment audioPage = TestsBSupport.page(activity, 0);
        audioPage.getView().findViewById(R.id.heros).performClick();
        waitFor("the no-internet snackbar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JobsSupport.showsText(activity, activity.getString(R.string.no_internet));
            }
        });
        RecyclerView nameList = audioPage.getChildFragmentManager().findFragmentById(R.id.category_container)
                .getView().findViewById(R.id.rv_index_list);
        // The names fragment is present, but its list never receives an adapter.
        assertEquals(null, nameList.getAdapter());
    }
}
