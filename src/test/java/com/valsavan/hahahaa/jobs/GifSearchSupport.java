package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.launch;
import static com.valsavan.hahahaa.AppTestSupport.nextStarted;
import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AudioListActivity;
import com.valsavan.hahahaa.activity.SearchActivity;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.adapter.SuggestionAdapter;
import com.valsavan.hahahaa.gif.GifAdapter;
import com.valsavan.hahahaa.gif.GifFullScreenActivity;
import com.valsavan.hahahaa.api.AudioRepository;
import com.valsavan.hahahaa.model.dbmodel.UserTableModel;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.PrefsUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;

/**
 * Helpers of the GIF and search job tests: the server's user 1 (Arun, tamil; favourites 101 and
 * 201) signed in through the splash, storage granted, the network cut, and the server's own
 * record of a user's favourites.
 */
final class GifSearchSupport {

    static final int USER_ID = 1;

    private GifSearchSupport() {
    }

    /**
     * Stores user 1 as the registered local user, then runs the splash: OAuth, configuration sync
     * into the DB, and the start of the main screen, whose intent is returned.
     */
    static Intent signInAsArun() throws Exception {
        AudioRepository.saveUser(new UserTableModel(), "+919000000001", "Arun", "tamil", "arun@example.com", "male", 25, USER_ID);
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        return nextStarted(AudioListActivity.class);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** The audio ids the server holds as the user's favourites, asked with the app's token. */
    static Set<Integer> serverFavourites() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8089/api/favourite/list").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", PrefsUtils.getAuthToken(PrefsUtils.getPreferences(app())));
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("user_id=" + USER_ID).getBytes(StandardCharsets.UTF_8));
        }
        Set<Integer> ids = new TreeSet<>();
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            for (JsonElement audio : new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("data")) {
                ids.add(audio.getAsJsonObject().get("audio_id").getAsInt());
            }
        }
        return ids;
    }

    /** Waits until the list shows at least count rows of its adapter. */
    static void waitForRows(final RecyclerView list, final int count) throws Exception {
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count
                && list.getChildCount() > 0);
    }

    /** The row view bound at the adapter position, scrolled into view as the user would. */
    static View row(final RecyclerView list, final int adapterPosition) throws Exception {
        list.scrollToPosition(adapterPosition);
        waitFor("row " + adapterPosition, () -> list.findViewHolderForAdapterPosition(adapterPosition) != null);
        return list.findViewHolderForAdapterPosition(adapterPosition).itemView;
    }

    /** Signed in on the GIF side of the search screen, with the text typed. */
    static SearchActivity searchGifs(String text) throws Exception {
        signInAsArun();
        grantStorage();
        PrefsUtils.setPreferenceValue(PrefsUtils.getPreferences(app()), AppConstants.currentGifKey);
        final SearchActivity search = launch(SearchActivity.class, new Intent(app(), SearchActivity.class));
        final RecyclerView list = search.findViewById(R.id.rv_audio_list);
        waitFor("the prompt", () -> list.getAdapter() instanceof SuggestionAdapter);
        ((SearchView) search.findViewById(R.id.searchView_toolbar)).setQuery(text, false);
        return search;
    }

    /** Taps the list's row (row 0 is its header) and returns the GIF screen it starts. */
    static Intent tapGifResult(SearchActivity search, int adapterPosition) throws Exception {
        RecyclerView list = search.findViewById(R.id.rv_audio_list);
        waitFor("GIF results", () -> list.getAdapter() instanceof GifAdapter
                && list.getAdapter().getItemCount() >= adapterPosition);
        row(list, adapterPosition).performClick();
        return nextStarted(GifFullScreenActivity.class);
    }
}
