/*
 * Tests that tap the heart icon on one row, either in a category list opened by
 * PlaybackSupport.openCategory or in search results opened by openSearch. Each test checks the
 * icon's drawable at once, then waits for the DB's favourite flag and asks the stub server whether
 * user 1's favourites hold the audio. AUDIO and TITLE name that single row in every test. Further
 * tests cover a tap after every server token has expired and a tap while offline, which must leave
 * the icon, the DB and the server unchanged.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static com.valsavan.hahahaa.jobs.JobsSupport.goOffline;
import static com.valsavan.hahahaa.jobs.JobsSupport.latestAlertText;
import static com.valsavan.hahahaa.jobs.JobsSupport.openMainScreen;
import static com.valsavan.hahahaa.jobs.JobsSupport.serverFavourites;
import static com.valsavan.hahahaa.jobs.JobsSupport.serverToken;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.openCategory;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.openSearch;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.row;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 11: favourite and unfavourite an audio of a category list (AudioListAdapter) or of search
 * results (AudioListAdapter2): the server first, then the DB.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouriteAudioTest {

    /** "Vetri nichayam", not among user 1's favourites on the server. */
    private static final int AUDIO = 102;
    /**
     * Must be the row text of AUDIO, since row() finds the row by this title.
     */
    private static final String TITLE = "Vetri nichayam";

    /**
     * Kept so a test can expire every token on it.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = PlaybackSupport.start();
    }

    /** Whether the server lists AUDIO among user 1's favourites. */
    private static boolean favouriteOnServer() throws Exception {
        // Queries the stub server directly rather than the app.
        return serverFavourites(serverToken(), 1).contains(AUDIO);
    }

    @Test
    public void heartAddsThenRemovesOnServerAndInDb() throws Exception {
        RecyclerView list = openCategory(openMainScreen(), "Comedy");
        // The icon starts as music_fav because AUDIO is not yet a favourite.
        assertEquals(R.drawable.music_fav, shown(row(list, TITLE).findViewById(R.id.iv_fav_icon)));

        row(list, TITLE).findViewById(R.id.iv_fav_icon).performClick();
        // The icon changes at once; the DB flag is awaited separately because it follows the
        // server's answer.
        assertEquals(R.drawable.music_fav_enable, shown(row(list, TITLE).findViewById(R.id.iv_fav_icon)));
        waitFor("the favourite stored", () -> DatabaseService.getAudio(AUDIO).isFavorite());
        assertTrue(favouriteOnServer());

        // A second tap on the same row reverses the first, on the screen, in the DB and on the
        // server.
        row(list, TITLE).findViewById(R.id.iv_fav_icon).performClick();
        assertEquals(R.drawable.music_fav, shown(row(list, TITLE).findViewById(R.id.iv_fav_icon)));
        waitFor("the favourite removed", () -> !DatabaseService.getAudio(AUDIO).isFavorite());
        assertFalse(favouriteOnServer());
    }

    @Test
    public void searchResultHeartAddsThenRemovesOnServerAndInDb() throws Exception {
        RecyclerView results = openSearch(openMainScreen(), "Vetri");
        row(results, TITLE).findViewById(R.id.iv_fav_icon).performClick();
        assertEquals(R.drawable.music_fav_enable, shown(row(results, TITLE).findViewById(R.id.iv_fav_icon)));
        // getAudio is checked for null first, so the wait keeps polling instead of throwing while
        // the search result is not yet in the DB.
        waitFor("the favourite stored", () -> DatabaseService.getAudio(AUDIO) != null && DatabaseService.getAudio(AUDIO).isFavorite());
        assertTrue(favouriteOnServer());

        row(results, TITLE).findViewById(R.id.iv_fav_icon).performClick();
        waitFor("the favourite removed", () -> !DatabaseService.getAudio(AUDIO).isFavorite());
        assertFalse(favouriteOnServer());
    }

    @Test
    public void expiredTokenIsRenewedAndTheFavouriteSent() throws Exception {
        RecyclerView list = openCategory(openMainScreen(), "Comedy");
        // Tokens are expired only after the list has loaded, so only the favourite request meets
        // the expired token.
        server.expireAllTokens();
        row(list, TITLE).findViewById(R.id.iv_fav_icon).performClick();
        waitFor("the favourite stored", () -> DatabaseService.getAudio(AUDIO).isFavorite());
        assertTrue(favouriteOnServer());
    }

    @Test
    public void offlineHeartSaysNoInternetAndChangesNothing() throws Exception {
        RecyclerView list = openCategory(openMainScreen(), "Comedy");
        // Offline only after the list has loaded, so the rows are present to tap.
        goOffline();
        row(list, TITLE).findViewById(R.id.iv_fav_icon).performClick();
        // The no-internet alert is checked without waiting, because it is already showing right
        // after the tap.
        assertEquals(list.getContext().getString(R.string.no_internet), latestAlertText());
        assertEquals(R.drawable.music_fav, shown(row(list, TITLE).findViewById(R.id.iv_fav_icon)));
        assertFalse(DatabaseService.getAudio(AUDIO).isFavorite());
        assertFalse(favouriteOnServer());
    }
}
