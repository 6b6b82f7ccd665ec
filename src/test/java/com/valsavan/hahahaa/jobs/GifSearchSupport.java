/*
 * Helpers that put the search screen on its GIF side and pick a result from it. searchGifs signs
 * in as user 1, grants storage, selects the GIF media type, launches the search screen and types
 * the query. tapGifResult then waits for the GIF results, taps one row and returns the intent that
 * would start the full-screen GIF. Both methods read the same list, rv_audio_list. It shows the
 * suggestion prompt first and the GIF results after the query.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.launch;
import static com.valsavan.hahahaa.AppTestSupport.nextStarted;
import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static com.valsavan.hahahaa.jobs.JobsSupport.app;
import static com.valsavan.hahahaa.jobs.JobsSupport.grantStorage;
import static com.valsavan.hahahaa.jobs.JobsSupport.row;
import static com.valsavan.hahahaa.jobs.JobsSupport.signInAsArun;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.SearchActivity;
import com.valsavan.hahahaa.adapter.SuggestionAdapter;
import com.valsavan.hahahaa.gif.GifAdapter;
import com.valsavan.hahahaa.gif.GifFullScreenActivity;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.PrefsUtils;

/** Helpers of the GIF and search job tests: the GIF side of the search screen and its results. */
final class GifSearchSupport {

    private GifSearchSupport() {
    }

    /** Waits until the list shows at least count rows of its adapter. */
    static void waitForRows(final RecyclerView list, final int count) throws Exception {
        // The adapter alone is not enough, since it can report items before the layout has
        // attached any views. Requiring at least one child ensures row() has something laid out to
        // scroll and bind.
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count
                && list.getChildCount() > 0);
    }

    /** Signed in on the GIF side of the search screen, with the text typed. */
    static SearchActivity searchGifs(String text) throws Exception {
        signInAsArun();
        grantStorage();
        // The media type is stored before the launch, so the search screen opens on its GIF side
        // rather than the audio side.
        PrefsUtils.setSelectedMediaType(PrefsUtils.getPreferences(app()), AppConstants.currentGifKey);
        final SearchActivity search = launch(SearchActivity.class, new Intent(app(), SearchActivity.class));
        final RecyclerView list = search.findViewById(R.id.rv_audio_list);
        // The query is set only once the suggestion prompt is in place, so the typed text reaches
        // a screen that has finished starting.
        waitFor("the prompt", () -> list.getAdapter() instanceof SuggestionAdapter);
        ((SearchView) search.findViewById(R.id.searchView_toolbar)).setQuery(text, false);
        return search;
    }

    /** Taps the list's row (row 0 is its header) and returns the GIF screen it starts. */
    static Intent tapGifResult(SearchActivity search, int adapterPosition) throws Exception {
        RecyclerView list = search.findViewById(R.id.rv_audio_list);
        // The results count only once the GifAdapter has replaced the SuggestionAdapter. row()
        // then scrolls to the position and waits for its own view holder.
        waitFor("GIF results", () -> list.getAdapter() instanceof GifAdapter
                && list.getAdapter().getItemCount() >= adapterPosition);
        row(list, adapterPosition).performClick();
        // The activity is not launched here; the caller gets the recorded start intent and decides
        // whether to launch it.
        return nextStarted(GifFullScreenActivity.class);
    }
}
