package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.launch;
import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static com.valsavan.hahahaa.jobs.GifSearchSupport.app;
import static com.valsavan.hahahaa.jobs.GifSearchSupport.grantStorage;
import static com.valsavan.hahahaa.jobs.GifSearchSupport.row;
import static com.valsavan.hahahaa.jobs.GifSearchSupport.serverFavourites;
import static com.valsavan.hahahaa.jobs.GifSearchSupport.signInAsArun;
import static com.valsavan.hahahaa.jobs.GifSearchSupport.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsavan.hahahaa.AppTestSupport;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AudioListActivity;
import com.valsavan.hahahaa.activity.fragment.AudioAndGifMainPageFragment;
import com.valsavan.hahahaa.activity.fragment.AudioListFragment;
import com.valsavan.hahahaa.gif.GifFullScreenFragment;
import com.valsavan.hahahaa.service.DatabaseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Job 14: a GIF full screen, as a fragment over the GIF tab's lists and as an activity. */
@RunWith(RobolectricTestRunner.class)
public class GifTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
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
        ViewGroup slider = gifPage.getView().findViewById(R.id.vp_category);
        View slide = null;
        for (int i = 0; i < slider.getChildCount(); i++) {
            TextView name = slider.getChildAt(i).findViewById(R.id.tv_category);
            if (name != null && title.contentEquals(name.getText())) {
                slide = slider.getChildAt(i);
            }
        }
        slide.performClick();
        final AudioAndGifMainPageFragment page = gifPage;
        waitFor("the category list", () -> page.getChildFragmentManager().findFragmentById(R.id.category_container) instanceof AudioListFragment
                && page.getChildFragmentManager().findFragmentById(R.id.category_container).getView() != null);
        return (AudioListFragment) page.getChildFragmentManager().findFragmentById(R.id.category_container);
    }

    private static GifFullScreenFragment tapGif(AudioListFragment list, int adapterPosition) throws Exception {
        RecyclerView rows = list.getView().findViewById(R.id.rv_load_more_list);
        waitForRows(rows, adapterPosition);
        row(rows, adapterPosition).performClick();
        waitFor("the full-screen GIF", () -> list.getChildFragmentManager().findFragmentById(R.id.gif_full_screen_container) instanceof GifFullScreenFragment);
        return (GifFullScreenFragment) list.getChildFragmentManager().findFragmentById(R.id.gif_full_screen_container);
    }

    @Test
    public void gifFromTheGifTabDownloadsShowsAndBecomesAFavourite() throws Exception {
        Intent mainIntent = signInAsArun();
        grantStorage();
        AudioListActivity main = launch(AudioListActivity.class, mainIntent);
        AudioListFragment reactions = openGifCategory(main, "Reactions");

        // Reactions holds 201..204; the list's row 2 (behind its header) is GIF 202, not a favourite.
        final GifFullScreenFragment gif = tapGif(reactions, 2);
        final File downloaded = new File(app().getExternalFilesDir(null), "g202.gif");
        waitFor("the GIF shown", () -> gif.getView().findViewById(R.id.iv_down_icon).getVisibility() == View.VISIBLE);
        assertEquals(848, downloaded.length());

        gif.getView().findViewById(R.id.iv_fav_icon).performClick();
        waitFor("the favourite stored", () -> DatabaseService.getAudio(202).isFavorite());
        assertTrue(serverFavourites().contains(202));
    }
}
