package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.latestAlert;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.openCategory;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.openMainScreen;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.openSearch;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.row;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.serverFavourite;
import static com.valsavan.hahahaa.jobs.PlaybackSupport.setOnline;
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
    private static final String TITLE = "Vetri nichayam";

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = PlaybackSupport.start();
    }

    @Test
    public void heartAddsThenRemovesOnServerAndInDb() throws Exception {
        RecyclerView list = openCategory(openMainScreen(), "Comedy");
        assertEquals(R.drawable.music_fav, shown(row(list, TITLE).findViewById(R.id.iv_fav_icon)));

        row(list, TITLE).findViewById(R.id.iv_fav_icon).performClick();
        assertEquals(R.drawable.music_fav_enable, shown(row(list, TITLE).findViewById(R.id.iv_fav_icon)));
        waitFor("the favourite stored", () -> DatabaseService.getAudio(AUDIO).isFavorite());
        assertTrue(serverFavourite(AUDIO));

        row(list, TITLE).findViewById(R.id.iv_fav_icon).performClick();
        assertEquals(R.drawable.music_fav, shown(row(list, TITLE).findViewById(R.id.iv_fav_icon)));
        waitFor("the favourite removed", () -> !DatabaseService.getAudio(AUDIO).isFavorite());
        assertFalse(serverFavourite(AUDIO));
    }

    @Test
    public void searchResultHeartAddsThenRemovesOnServerAndInDb() throws Exception {
        RecyclerView results = openSearch(openMainScreen(), "Vetri");
        row(results, TITLE).findViewById(R.id.iv_fav_icon).performClick();
        assertEquals(R.drawable.music_fav_enable, shown(row(results, TITLE).findViewById(R.id.iv_fav_icon)));
        waitFor("the favourite stored", () -> DatabaseService.getAudio(AUDIO) != null && DatabaseService.getAudio(AUDIO).isFavorite());
        assertTrue(serverFavourite(AUDIO));

        row(results, TITLE).findViewById(R.id.iv_fav_icon).performClick();
        waitFor("the favourite removed", () -> !DatabaseService.getAudio(AUDIO).isFavorite());
        assertFalse(serverFavourite(AUDIO));
    }

    @Test
    public void expiredTokenIsRenewedAndTheFavouriteSent() throws Exception {
        RecyclerView list = openCategory(openMainScreen(), "Comedy");
        server.expireAllTokens();
        row(list, TITLE).findViewById(R.id.iv_fav_icon).performClick();
        waitFor("the favourite stored", () -> DatabaseService.getAudio(AUDIO).isFavorite());
        assertTrue(serverFavourite(AUDIO));
    }

    @Test
    public void offlineHeartSaysNoInternetAndChangesNothing() throws Exception {
        RecyclerView list = openCategory(openMainScreen(), "Comedy");
        setOnline(false);
        row(list, TITLE).findViewById(R.id.iv_fav_icon).performClick();
        assertEquals(list.getContext().getString(R.string.no_internet), latestAlert());
        assertEquals(R.drawable.music_fav, shown(row(list, TITLE).findViewById(R.id.iv_fav_icon)));
        assertFalse(DatabaseService.getAudio(AUDIO).isFavorite());
        assertFalse(serverFavourite(AUDIO));
    }
}
