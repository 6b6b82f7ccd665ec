package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.launch;
import static com.valsavan.hahahaa.AppTestSupport.nextStarted;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AudioListActivity;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.api.AudioRepository;
import com.valsavan.hahahaa.model.dbmodel.UserTableModel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valsavan.hahahaa.utility.AppConstants;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Group B's helpers: a registered user seeded as the app stores one, the main screen reached
 * through the splash screen's own configuration sync, and the pages of its pager.
 */
final class TestsBSupport {

    private TestsBSupport() {
    }

    /** Stores server user 1 (Arun, tamil) as the app's local user, as registration leaves it. */
    static void seedRegisteredUser() {
        AudioRepository.saveUser(new UserTableModel(), "+919000000001", "Arun", "tamil",
                "arun@example.com", "M", 25, 1);
    }

    /** Runs the launcher (login, configuration sync) and starts the main screen it opens. */
    static AudioListActivity openMainScreen() throws Exception {
        seedRegisteredUser();
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Intent main = nextStarted(AudioListActivity.class);
        return launch(AudioListActivity.class, main);
    }

    /** The main screen's fragment (MainPageFragment). */
    static Fragment mainPage(AudioListActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    static ViewPager pager(AudioListActivity activity) {
        return mainPage(activity).getView().findViewById(R.id.viewpager);
    }

    /** The fragment the main pager shows at that page (FragmentPagerAdapter's tag). */
    static Fragment page(AudioListActivity activity, int position) {
        View pager = pager(activity);
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    /** The view with that id whose text is the given one, under root (a row, a slider page). */
    static View withText(View root, int textId, String text) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                TextView label = child.findViewById(textId);
                if (label != null && text.contentEquals(label.getText())) {
                    return child;
                }
            }
        }
        throw new AssertionError("no view showing " + text);
    }

    /** Whether a text view under root shows that text (a snackbar's, a dialog's). */
    static boolean showsText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The texts of the views with that id in every row of a list's adapter, in order. */
    @SuppressWarnings("unchecked")
    static List<String> rowTexts(RecyclerView list, int textId) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView label = holder.itemView.findViewById(textId);
            if (label != null) {
                texts.add(label.getText().toString());
            }
        }
        return texts;
    }

    /** A form POST to the local server's API, as the app sends it; the JSON reply. */
    static JsonObject serverPost(String path, String authToken, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(AppConstants.baseUrl + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Authorization", authToken);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /** The audio ids the local server holds as the user's favourites (favouriteListPath). */
    static List<Integer> serverFavourites(String authToken, int userId) throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement audio : serverPost(AppConstants.favouriteListPath, authToken, "user_id=" + userId).getAsJsonArray("data")) {
            ids.add(audio.getAsJsonObject().get("audio_id").getAsInt());
        }
        return ids;
    }
}
