/*
 * Robolectric tests that drive the main screen against a stub server started before each test.
 * They check how many category pages the audio and GIF sliders show, open a category by tapping
 * its slider page, and follow that category's list as scrolling asks for further pages. The shared
 * path is openCategory: it taps the page, idles the main looper, finds the list in the category
 * container and waits for a minimum row count. The assertions compare the rows on screen with the
 * DB (AudioRepository) and with the load count kept in the category preferences. Other tests read
 * a category pager's titles, open a stale GIF category, and page after every server token has
 * expired.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.valsavan.hahahaa.AppTestSupport;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AudioListActivity;
import com.valsavan.hahahaa.activity.fragment.MainAudioViewPagerFragment;
import com.valsavan.hahahaa.api.AudioRepository;
import com.valsavan.hahahaa.utility.PrefsUtils;
import com.valsavan.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Job 7: the category slider of the audio and GIF tabs, and a category's paged list. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListTest {

    /**
     * Kept so a test can call expireAllTokens on the server it started.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // A new server is started for every test, so no test shares it with another.
        server = AppTestSupport.startServer();
    }

    @Test
    public void sliderOpensACategoryFromTheDbThenPagesOnFromTheServerToItsEnd() throws Exception {
        AudioListActivity activity = JobsSupport.openMainScreen();
        // Page 0 of the main screen is the audio tab and page 1 the GIF tab; both hold a slider
        // with the same view id.
        ViewPager slider = TestsBSupport.page(activity, 0).getView().findViewById(R.id.vp_category);
        ViewPager gifSlider = TestsBSupport.page(activity, 1).getView().findViewById(R.id.vp_category);
        // The configuration's tamil categories, by type.
        assertEquals(3, slider.getAdapter().getCount());
        assertEquals(2, gifSlider.getAdapter().getCount());
        // Called only to find the GIF page titled "Reactions"; its return value is not used.
        TestsBSupport.withText(gifSlider, R.id.tv_category, "Reactions");

        // The first page came with the configuration and is read from the DB.
        final XRecyclerView rows = openCategory(activity, "Comedy", 5);
        assertEquals(Arrays.asList("Enna koduma idhu", "Vetri nichayam", "Summa adhirudhu", "Poda dei", "Vaa machan"),
                TestsBSupport.rowTexts(rows, R.id.tv_audio).subList(0, 5));

        // Scrolling to the end fetches page 2, the last one.
        rows.scrollToPosition(rows.getAdapter().getItemCount());
        // Six rows are the five configuration rows plus the single row of page 2.
        waitFor("page 2", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getItemCount() == 6;
            }
        });
        // Scrolls past the sixth row and gives the main looper a second, so any further page
        // request would have time to run before the checks below.
        rows.scrollToPosition(6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The DB holds the five configuration audios of category 1 plus the one from page 2.
        assertEquals(6, AudioRepository.getAudiosByCategory(1, "tamil").size());
        // Load counts are kept per category id in their own preferences file.
        SharedPreferences categoryPrefs = PrefsUtils.getCategoryPreferences(activity);
        // Past the last page (eos) no further page is asked for.
        assertEquals(3, PrefsUtils.getLoadCount(categoryPrefs, 1));
        // The page-2 row is appended after the configuration rows, at index 5.
        assertEquals("Semma comedy", TestsBSupport.rowTexts(rows, R.id.tv_audio).get(5));
    }

    /** The category list, opened by a tap on its slider page, once it shows its rows. */
    private static XRecyclerView openCategory(AudioListActivity activity, String title, final int rowCount) throws Exception {
        Fragment audioPage = TestsBSupport.page(activity, 0);
        ViewPager slider = audioPage.getView().findViewById(R.id.vp_category);
        TestsBSupport.withText(slider, R.id.tv_category, title).performClick();
        // Runs the click's pending main-thread work, so the category fragment is in
        // category_container before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final XRecyclerView rows = audioPage.getChildFragmentManager().findFragmentById(R.id.category_container)
                .getView().findViewById(R.id.rv_load_more_list);
        // The adapter can still be null while the first page loads; the wait also accepts more
        // than rowCount rows.
        waitFor(title + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() >= rowCount;
            }
        });
        return rows;
    }

    @Test
    public void aGifCategoryTheServerNoLongerHasOpensEmpty() throws Exception {
        // Signs in without opening the main screen, so the extra category can be stored in the DB
        // before the activity reads it.
        Intent main = JobsSupport.signInAsArun();
        // Kept from an earlier configuration; the server answers its page without data.
        AudioRepository.insertCategory(9, "Memes", "#607D8B", "gif");
        AudioListActivity activity = AppTestSupport.launch(AudioListActivity.class, main);
        Fragment gifPage = TestsBSupport.page(activity, 1);
        ViewPager gifSlider = gifPage.getView().findViewById(R.id.vp_category);
        // The number of dialogs shown before the tap, so the wait below looks only at dialogs the
        // tap opens.
        final int shown = ShadowDialog.getShownDialogs().size();
        TestsBSupport.withText(gifSlider, R.id.tv_category, "Memes").performClick();
        // The loading dialog is the first new dialog that has a tv_status view. The wait returns
        // false until such a dialog appears and true once it is no longer showing.
        waitFor("the page's loading dialog to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Dialog> dialogs = ShadowDialog.getShownDialogs();
                for (Dialog dialog : dialogs.subList(shown, dialogs.size())) {
                    if (dialog.findViewById(R.id.tv_status) != null) {
                        return !dialog.isShowing();
                    }
                }
                return false;
            }
        });
        XRecyclerView rows = gifPage.getChildFragmentManager().findFragmentById(R.id.category_container)
                .getView().findViewById(R.id.rv_load_more_list);
        // No rows: the server's page for category 9 brings no data and the DB had none for it.
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void theCategoryPagerPagesTheAudioCategories() throws Exception {
        AudioListActivity activity = JobsSupport.openMainScreen();
        MainAudioViewPagerFragment categories = new MainAudioViewPagerFragment();
        // commitNow attaches the fragment at once, so its view exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, categories).commitNow();
        final ViewPager pages = categories.getView().findViewById(R.id.viewpager);
        // The pager's adapter is set only after the categories load, so the test polls for it.
        waitFor("the category pages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages.getAdapter() != null;
            }
        });
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pages.getAdapter().getCount(); i++) {
            titles.add(pages.getAdapter().getPageTitle(i).toString());
        }
        // The same three audio categories, in order, that make up the audio slider's three pages
        // in the first test.
        assertEquals(Arrays.asList("Comedy", "Dialogues", "Punch"), titles);
    }

    @Test
    public void anExpiredTokenIsRenewedAndTheNextPageStillComes() throws Exception {
        AudioListActivity activity = JobsSupport.openMainScreen();
        // Saved before the expiry, so a renewed token can be told apart from it.
        String oldToken = JobsSupport.appToken();
        // From here the server rejects every token it has issued, so the page-2 request succeeds
        // only after the app logs in again.
        server.expireAllTokens();

        final XRecyclerView rows = openCategory(activity, "Comedy", 5);
        rows.scrollToPosition(rows.getAdapter().getItemCount());
        waitFor("page 2 after a new login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getItemCount() == 6;
            }
        });
        // A different token shows the app logged in again rather than reusing the expired one.
        assertNotEquals(oldToken, JobsSupport.appToken());
        assertEquals(6, AudioRepository.getAudiosByCategory(1, "tamil").size());
    }
}
