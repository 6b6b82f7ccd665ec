/*
 * Tests of the favourites tab on the main screen and of FavouriteActivity. The first opening syncs
 * user 1's favourites from the stub server into the DB and sets the synced flag in the
 * preferences; later openings read only the DB. Radio buttons switch the list between audio rows
 * (tv_audio) and GIF rows (tv_gif_name). waitForRows is the shared wait: it polls a list for an
 * exact row count, then idles the main looper. The tests also cover a sync whose background work
 * is held until the GIF tab is chosen, an offline first opening, expired tokens, and an update the
 * server refuses.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.launch;
import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valsavan.hahahaa.AppTestSupport;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AudioListActivity;
import com.valsavan.hahahaa.activity.FavouriteActivity;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.PrefsUtils;
import com.valsavan.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

/** Job 13: the favourites tab and FavouriteActivity (synced once, then the DB; audio/GIF). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    /**
     * Waits for an exact count, not a minimum, then idles the main looper so the row views are
     * bound before their texts are read.
     */
    private static void waitForRows(String what, final RecyclerView list, final int count) throws Exception {
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call launches a new FavouriteActivity from an explicit intent.
     */
    private static FavouriteActivity openFavourites() {
        return launch(FavouriteActivity.class, new Intent(JobsSupport.app(), FavouriteActivity.class));
    }

    @Test
    public void favouritesTabSyncsSwitchesToGifsAndUnfavouritesOnTheServer() throws Exception {
        AudioListActivity activity = JobsSupport.openMainScreen();
        SharedPreferences prefs = PrefsUtils.getPreferences(activity);
        // The tab button is on the main page; its content is page 2 of the pager.
        TestsBSupport.mainPage(activity).getView().findViewById(R.id.tab_favorites).performClick();
        Fragment favourites = TestsBSupport.page(activity, 2);
        View root = favourites.getView();
        RecyclerView list = root.findViewById(R.id.rv_audio_list);
        waitForRows("the synced favourites", list, 1);
        // The tab's first opening ran the sync and set the synced flag.
        assertTrue(PrefsUtils.isFavouriteSynced(prefs));
        assertEquals(Collections.singletonList("Enna koduma idhu"), TestsBSupport.rowTexts(list, R.id.tv_audio));

        // GIF rows show their names in tv_gif_name rather than tv_audio.
        root.findViewById(R.id.rb_gif).performClick();
        waitForRows("the GIF favourites", list, 1);
        assertEquals(Collections.singletonList("Sirippu"), TestsBSupport.rowTexts(list, R.id.tv_gif_name));

        // Unfavouriting from the list: the server drops it, then the DB row and the list.
        root.findViewById(R.id.rb_audio).performClick();
        waitForRows("the audio favourites", list, 1);
        // The audio list's only row, audio 101.
        list.getChildAt(0).findViewById(R.id.iv_fav_icon).performClick();
        waitForRows("the emptied list", list, 0);
        assertFalse(DatabaseService.getAudio(101).isFavorite());
        // Only GIF favourite 201 is left on the server once audio 101 is removed.
        assertEquals(Collections.singletonList(201), JobsSupport.serverFavourites(JobsSupport.appToken(), 1));
    }

    @Test
    public void aSyncThatEndsOnTheGifTabShowsTheGifs() throws Exception {
        Intent main = JobsSupport.signInAsArun();
        // The sync's background work waits until the user is on the GIF tab.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        AudioListActivity activity = launch(AudioListActivity.class, main);
        TestsBSupport.mainPage(activity).getView().findViewById(R.id.tab_favorites).performClick();
        View root = TestsBSupport.page(activity, 2).getView();
        root.findViewById(R.id.rb_gif).performClick();
        // The sync's end closes its progress dialog.
        waitFor("the end of the sync", () -> {
            // Runs every queued task on each poll, including tasks queued by ones that ran
            // earlier.
            background.runAll();
            return PrefsUtils.isFavouriteSynced(JobsSupport.prefs())
                    && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.tv_status) != null);
        });
        RecyclerView list = root.findViewById(R.id.rv_audio_list);
        assertEquals(Collections.singletonList("Sirippu"), TestsBSupport.rowTexts(list, R.id.tv_gif_name));
        // No alert was raised by a sync that ended while the GIF tab was showing.
        assertEquals(null, JobsSupport.latestAlertText());
    }

    @Test
    public void favouriteActivitySyncsOnceThenReadsTheDb() throws Exception {
        JobsSupport.signInAsArun();
        SharedPreferences prefs = JobsSupport.prefs();
        // Signing in alone does not sync favourites.
        assertFalse(PrefsUtils.isFavouriteSynced(prefs));

        // A favourite the configuration did not bring (page 2 of Comedy) comes with the sync.
        String token = JobsSupport.appToken();
        // Posts straight to the server, so audio 106 is a favourite there while the DB has no row
        // for it.
        JobsSupport.serverPost(AppConstants.addRemoveFavoritePath, token, "user_id=1&audio_id=106&update=true");
        assertTrue(DatabaseService.getAudio(101).isFavorite());
        assertEquals(null, DatabaseService.getAudio(106));

        FavouriteActivity first = openFavourites();
        RecyclerView list = first.findViewById(R.id.rv_audio_list);
        // Two audio rows: 101 from the configuration and 106 from the sync.
        waitForRows("the synced favourites", list, 2);
        assertTrue(PrefsUtils.isFavouriteSynced(prefs));
        assertEquals(Arrays.asList("Enna koduma idhu", "Semma comedy"), TestsBSupport.rowTexts(list, R.id.tv_audio));
        // The sync inserted audio 106 into the DB, marked as a favourite.
        assertTrue(DatabaseService.getAudio(106).isFavorite());
        first.findViewById(R.id.rb_gif).performClick();
        waitForRows("the GIF favourites", list, 1);
        assertEquals(Collections.singletonList("Sirippu"), TestsBSupport.rowTexts(list, R.id.tv_gif_name));

        // Once synced, the screen reads the DB only: a favourite added elsewhere (an audio the
        // DB lacks, which a sync would insert) does not show.
        JobsSupport.serverPost(AppConstants.addRemoveFavoritePath, token, "user_id=1&audio_id=301&update=true");
        // The server now holds four favourites, in the order they were added.
        assertEquals(Arrays.asList(101, 201, 106, 301), JobsSupport.serverFavourites(token, 1));
        FavouriteActivity second = openFavourites();
        RecyclerView again = second.findViewById(R.id.rv_audio_list);
        // Still two rows: audio 301 is on the server only, and a second opening does not sync.
        waitForRows("the DB favourites", again, 2);
        assertEquals(Arrays.asList("Enna koduma idhu", "Semma comedy"), TestsBSupport.rowTexts(again, R.id.tv_audio));
    }

    @Test
    public void offlineTheDbFavouritesShowAndTheSyncWaits() throws Exception {
        JobsSupport.signInAsArun();
        SharedPreferences prefs = JobsSupport.prefs();
        // Offline before the first opening, so no sync can run.
        JobsSupport.goOffline();

        // The configuration stored audio 101 as a favourite.
        FavouriteActivity offline = openFavourites();
        RecyclerView list = offline.findViewById(R.id.rv_audio_list);
        waitForRows("the DB favourites", list, 1);
        assertEquals(Collections.singletonList("Enna koduma idhu"), TestsBSupport.rowTexts(list, R.id.tv_audio));
        // The sync did not happen, so it is tried again on the next opening.
        assertFalse(PrefsUtils.isFavouriteSynced(prefs));

        JobsSupport.goOnline();
        // A new opening online runs the sync. The audio list still has one row, because the server
        // holds only audio 101 and GIF 201.
        FavouriteActivity online2 = openFavourites();
        waitForRows("the synced favourites", (RecyclerView) online2.findViewById(R.id.rv_audio_list), 1);
        assertTrue(PrefsUtils.isFavouriteSynced(prefs));
    }

    @Test
    public void expiredTokensAreRenewedAndARefusedUpdateKeepsTheFavourite() throws Exception {
        JobsSupport.signInAsArun();
        // Favourite 106 is added on the server before the opening, so the sync brings two audio
        // rows.
        JobsSupport.serverPost(AppConstants.addRemoveFavoritePath, JobsSupport.appToken(), "user_id=1&audio_id=106&update=true");

        // The opening's sync meets an expired token; two rows show that it went through after a
        // new login.
        server.expireAllTokens();
        FavouriteActivity activity = openFavourites();
        RecyclerView list = activity.findViewById(R.id.rv_audio_list);
        waitForRows("the favourites after a new login", list, 2);

        // Expired again, so the unfavourite of the first row (101) also needs a new login.
        server.expireAllTokens();
        list.getChildAt(0).findViewById(R.id.iv_fav_icon).performClick();
        waitForRows("the update after a new login", list, 1);
        String token = JobsSupport.appToken();
        // 101 is gone from the server, leaving 201 and 106.
        assertEquals(Arrays.asList(201, 106), JobsSupport.serverFavourites(token, 1));

        // The server refuses an update of an audio it no longer has: the DB keeps the favourite.
        JobsSupport.serverPost(AppConstants.audioDeletePath, token, "user_id=1&audio_id=106");
        // A tap on the only remaining row, 106, which the server has just deleted.
        list.getChildAt(0).findViewById(R.id.iv_fav_icon).performClick();
        // The refusal is reported as a toast with the unable_to_update text.
        waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JobsSupport.app().getString(R.string.unable_to_update).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(DatabaseService.getAudio(106).isFavorite());
    }
}
