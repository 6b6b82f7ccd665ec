/*
 * Finds and drives the views of the audio lists used by the playback tests. It opens a category
 * from the main screen or runs a search, finds rows by title or by the wave view that marks the
 * playing row, and reads which resource an image shows. It also maps a file name to the app's
 * cache and to the stub server's stored bytes, and registers media with ShadowMediaPlayer. Each
 * test must call start first, since it pauses frames and grants storage. Row lookups see only
 * children the RecyclerView has laid out, so a row off screen reads as null. serverReportCount
 * asks the server's own category API rather than the app's database.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.jobs.JobsSupport.app;
import static com.valsavan.hahahaa.jobs.JobsSupport.grantStorage;
import static com.valsavan.hahahaa.jobs.JobsSupport.serverPost;
import static com.valsavan.hahahaa.jobs.JobsSupport.serverToken;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.valsavan.hahahaa.AppTestSupport;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AudioListActivity;
import com.valsavan.hahahaa.activity.SearchActivity;
import com.valsavan.hahahaa.activity.fragment.AudioAndGifMainPageFragment;
import com.valsavan.hahahaa.activity.fragment.AudioListFragment;
import com.valsavan.stubserver.LocalServer;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/**
 * Helpers of the play, share, favourite, report and WhatsApp-player tests (jobs 9 to 12 and 21):
 * the rows of a category list, the media Robolectric's MediaPlayer may play, and a look at the
 * local server's reports over its own API.
 */
final class PlaybackSupport {

    /**
     * Static helpers only; never instantiated.
     */
    private PlaybackSupport() {
    }

    /**
     * Starts the server. Frames then run as the paused main looper's clock reaches them: left to
     * itself, Robolectric would run a wave view's progress animation to its end at once, moving
     * the clock past the end of the playback it follows. Storage is granted, as the tests of
     * playing and saving audio need it.
     */
    static LocalServer start() throws Exception {
        // Paused before the server and any activity start, so every frame the tests see is driven
        // by the looper's clock.
        ShadowChoreographer.setPaused(true);
        grantStorage();
        // The server is returned for tests that need to stop it.
        return AppTestSupport.startServer();
    }

    /** Taps the category's page in the audio tab's slider; returns the list that opens. */
    static RecyclerView openCategory(final AudioListActivity activity, final String title) throws Exception {
        // A one-element array lets the anonymous Callable hand back the fragment it found, because
        // a captured local must be final.
        final AudioAndGifMainPageFragment[] page = new AudioAndGifMainPageFragment[1];
        AppTestSupport.waitFor("audio tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    // The main screen holds several page fragments. The audio page is the one
                    // whose "param2" argument is "audio" and that has a view.
                    if (f instanceof AudioAndGifMainPageFragment && f.getView() != null
                            && "audio".equals(f.getArguments().getString("param2"))) {
                        page[0] = (AudioAndGifMainPageFragment) f;
                    }
                }
                // Also waits until the slider has laid out a view carrying the title, so the
                // lookups below cannot fail.
                return page[0] != null && withText(page[0].getView().findViewById(R.id.vp_category), title) != null;
            }
        });
        View slider = page[0].getView().findViewById(R.id.vp_category);
        View tile = withText(slider, title);
        // Climbs from the matching text view up to the slider's direct child, the tile that takes
        // the click.
        while (tile.getParent() != slider) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        final AudioListFragment[] list = new AudioListFragment[1];
        AppTestSupport.waitFor("category list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The category list is a child fragment of the audio page, not of the activity.
                for (Fragment f : page[0].getChildFragmentManager().getFragments()) {
                    if (f instanceof AudioListFragment && f.getView() != null) {
                        list[0] = (AudioListFragment) f;
                    }
                }
                // Also waits for at least one titled row, so the list is returned with content; a
                // null title matches any row.
                return list[0] != null && row(list(list[0]), null) != null;
            }
        });
        return list(list[0]);
    }

    /** The main screen's search button, then a search for the text; returns the result list. */
    static RecyclerView openSearch(AudioListActivity main, String text) throws Exception {
        // The search button is iv_toolbar_settings inside the fragment in main_container.
        main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView()
                .findViewById(R.id.iv_toolbar_settings).performClick();
        // The intent the click started is taken and launched as a SearchActivity; the query is
        // then submitted.
        final SearchActivity search = AppTestSupport.launch(SearchActivity.class,
                AppTestSupport.nextStarted(SearchActivity.class));
        ((SearchView) search.findViewById(R.id.searchView_toolbar)).setQuery(text, true);
        final RecyclerView results = search.findViewById(R.id.rv_audio_list);
        AppTestSupport.waitFor("search results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any result row is enough to return.
                return row(results, null) != null;
            }
        });
        return results;
    }

    static RecyclerView list(Fragment fragment) {
        // The list view inside a fragment's view; the fragment's view must already exist.
        return fragment.getView().findViewById(R.id.rv_load_more_list);
    }

    /** The plain row of the audio with that title (any row for null), or null. */
    static View row(RecyclerView list, String title) {
        // Scans only the children currently laid out, in order.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView name = child.findViewById(R.id.tv_audio);
            // contentEquals compares against the CharSequence without converting it. A null title
            // matches the first child that has a title view, and children without tv_audio are
            // skipped.
            if (name != null && (title == null || title.contentEquals(name.getText()))) {
                return child;
            }
        }
        return null;
    }

    /** The playing (wave) row of the list, or null. */
    static View playingRow(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first child containing a wave view counts as the playing row.
            if (list.getChildAt(i).findViewById(R.id.wave) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first match in child order. The text must not be null.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The drawable resource an image view shows. */
    static int shown(View image) {
        // The image must be an ImageView showing a drawable; its shadow reports the resource it
        // was created from.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** The app's cache of a downloaded audio: its external files folder. */
    static File cached(String fileName) {
        // Builds the path under the external files folder. The file may not exist yet, which the
        // tests check with exists().
        return new File(app().getExternalFilesDir(null) + File.separator + fileName);
    }

    /** The bytes the server stores for a tamil audio file. */
    static byte[] serverAudio(String fileName) throws Exception {
        // A path relative to the working directory, pointing into the stub server's data folder.
        return Files.readAllBytes(Paths.get("stubs", "server", "data", "objects", "prod", "tamil", "audio", fileName));
    }

    /** Lets Robolectric's MediaPlayer play the cached file, for durationMs. */
    static void registerMedia(String fileName, int durationMs) {
        // The preparation delay is 0. Only the path matters, so this can run before the file is
        // downloaded.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached(fileName).getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** How many reports the server holds for an audio of the Comedy category (id 1). */
    static int serverReportCount(int audioId) throws Exception {
        // Looks at most two pages of category 1 as user 1; an audio beyond page 2 ends in the
        // AssertionError below.
        for (int page = 1; page <= 2; page++) {
            String form = "category_id=1&page_id=" + page + "&user_id=1&type=audio";
            // Each page's reply holds the audios under data.audios.
            for (JsonElement audio : serverPost("category", serverToken(), form).getAsJsonObject("data").getAsJsonArray("audios")) {
                if (audio.getAsJsonObject().get("audio_id").getAsInt() == audioId) {
                    return audio.getAsJsonObject().get("report_count").getAsInt();
                }
            }
        }
        throw new AssertionError("audio " + audioId + " not in the Comedy category");
    }
}
