package com.valsavan.hahahaa.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valsavan.hahahaa.AppTestSupport;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AudioListActivity;
import com.valsavan.hahahaa.activity.SearchActivity;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.activity.fragment.AudioAndGifMainPageFragment;
import com.valsavan.hahahaa.activity.fragment.AudioListFragment;
import com.valsavan.hahahaa.api.AudioPlayer;
import com.valsavan.hahahaa.api.AudioRepository;
import com.valsavan.hahahaa.model.dbmodel.UserTableModel;
import com.valsavan.stubserver.LocalServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Helpers of the play, share, favourite, report and WhatsApp-player tests (jobs 9 to 12 and 21):
 * a registered user (Arun, the server's user 1, tamil) brought to the main screen through the
 * splash's own configuration sync, the rows of a category list, the media Robolectric's
 * MediaPlayer may play, and a look at the local server's state over its own API.
 */
final class PlaybackSupport {

    static final String API = "http://localhost:8089/api/";

    private PlaybackSupport() {
    }

    /**
     * Starts the server. Frames then run as the paused main looper's clock reaches them: left to
     * itself, Robolectric would run a wave view's progress animation to its end at once, moving
     * the clock past the end of the playback it follows.
     */
    static LocalServer start() throws Exception {
        ShadowChoreographer.setPaused(true);
        return AppTestSupport.startServer();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** User 1 of the server's data, saved as phone verification and the profile save leave it. */
    static void seedRegisteredUser() {
        AudioRepository.saveUser(new UserTableModel(), "+919000000001", "Arun", "tamil", null, null, 0, 1);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The splash logs in and syncs the configuration, then the main screen starts. */
    static AudioListActivity openMainScreen() throws Exception {
        seedRegisteredUser();
        AppTestSupport.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Intent main = AppTestSupport.nextStarted(AudioListActivity.class);
        return AppTestSupport.launch(AudioListActivity.class, main);
    }

    /** Taps the category's page in the audio tab's slider; returns the list that opens. */
    static RecyclerView openCategory(final AudioListActivity activity, final String title) throws Exception {
        final AudioAndGifMainPageFragment[] page = new AudioAndGifMainPageFragment[1];
        AppTestSupport.waitFor("audio tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    if (f instanceof AudioAndGifMainPageFragment && f.getView() != null
                            && "audio".equals(f.getArguments().getString("param2"))) {
                        page[0] = (AudioAndGifMainPageFragment) f;
                    }
                }
                return page[0] != null && withText(page[0].getView().findViewById(R.id.vp_category), title) != null;
            }
        });
        View slider = page[0].getView().findViewById(R.id.vp_category);
        View tile = withText(slider, title);
        while (tile.getParent() != slider) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        final AudioListFragment[] list = new AudioListFragment[1];
        AppTestSupport.waitFor("category list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : page[0].getChildFragmentManager().getFragments()) {
                    if (f instanceof AudioListFragment && f.getView() != null) {
                        list[0] = (AudioListFragment) f;
                    }
                }
                return list[0] != null && row(list(list[0]), null) != null;
            }
        });
        return list(list[0]);
    }

    /** The main screen's search button, then a search for the text; returns the result list. */
    static RecyclerView openSearch(AudioListActivity main, String text) throws Exception {
        main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView()
                .findViewById(R.id.iv_toolbar_settings).performClick();
        final SearchActivity search = AppTestSupport.launch(SearchActivity.class,
                AppTestSupport.nextStarted(SearchActivity.class));
        ((SearchView) search.findViewById(R.id.searchView_toolbar)).setQuery(text, true);
        final RecyclerView results = search.findViewById(R.id.rv_audio_list);
        AppTestSupport.waitFor("search results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(results, null) != null;
            }
        });
        return results;
    }

    static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.rv_load_more_list);
    }

    /** The plain row of the audio with that title (any row for null), or null. */
    static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView name = child.findViewById(R.id.tv_audio);
            if (name != null && (title == null || title.contentEquals(name.getText()))) {
                return child;
            }
        }
        return null;
    }

    /** The playing (wave) row of the list, or null. */
    static View playingRow(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.wave) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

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
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** The message of the latest dialog shown (the app's alert layouts), or null. */
    static String latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.tv_msg) == null) {
            return null;
        }
        return ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
    }

    /** The app's cache of a downloaded audio: its external files folder. */
    static File cached(String fileName) {
        return new File(app().getExternalFilesDir(null) + File.separator + fileName);
    }

    /** The bytes the server stores for a tamil audio file. */
    static byte[] serverAudio(String fileName) throws Exception {
        return Files.readAllBytes(Paths.get("stubs", "server", "data", "objects", "prod", "tamil", "audio", fileName));
    }

    /** Lets Robolectric's MediaPlayer play the cached file, for durationMs. */
    static void registerMedia(String fileName, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached(fileName).getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (online) {
            shadowOf(manager).setDefaultNetworkActive(true);
            shadowOf(manager).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    android.net.NetworkInfo.State.CONNECTED));
        } else {
            shadowOf(manager).setActiveNetworkInfo(null);
        }
    }

    /** A form post to the local server's API with a token of its own, as the app would send it. */
    static JsonObject serverPost(String path, Map<String, String> fields) throws Exception {
        OkHttpClient client = new OkHttpClient();
        Request login = new Request.Builder().url(API + "oauth/token").post(RequestBody.create(
                MediaType.parse("application/json"),
                "{\"client_id\":\"ayioo-android\",\"client_secret\":\"local-client-secret\",\"grant_type\":\"password\","
                        + "\"username\":\"developer@ayioo.local\",\"password\":\"ayioo-local\",\"scope\":\"*\"}")).build();
        String token;
        try (Response response = client.newCall(login).execute()) {
            token = new JsonParser().parse(response.body().string()).getAsJsonObject().get("access_token").getAsString();
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            form.add(field.getKey(), field.getValue());
        }
        Request request = new Request.Builder().url(API + path).header("Authorization", "Bearer " + token)
                .post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    /** Whether the server lists the audio among user 1's favourites. */
    static boolean serverFavourite(int audioId) throws Exception {
        Map<String, String> fields = new HashMap<>();
        fields.put("user_id", "1");
        for (JsonElement audio : serverPost("favourite/list", fields).getAsJsonArray("data")) {
            if (audio.getAsJsonObject().get("audio_id").getAsInt() == audioId) {
                return true;
            }
        }
        return false;
    }

    /** How many reports the server holds for an audio of the Comedy category (id 1). */
    static int serverReportCount(int audioId) throws Exception {
        for (int page = 1; page <= 2; page++) {
            Map<String, String> fields = new HashMap<>();
            fields.put("category_id", "1");
            fields.put("page_id", String.valueOf(page));
            fields.put("user_id", "1");
            fields.put("type", "audio");
            for (JsonElement audio : serverPost("category", fields).getAsJsonObject("data").getAsJsonArray("audios")) {
                if (audio.getAsJsonObject().get("audio_id").getAsInt() == audioId) {
                    return audio.getAsJsonObject().get("report_count").getAsInt();
                }
            }
        }
        throw new AssertionError("audio " + audioId + " not in the Comedy category");
    }
}
