/*
 * Shared steps of the job tests, run against Robolectric's application and the local stub server.
 * Sign-in seeds user 1 as the local user, runs the splash, and returns the main-screen intent it
 * recorded; the caller decides whether to launch it. The network helpers share one static field:
 * goOffline saves the active network, and goOnline puts it back. The server helpers log in with
 * the app's OAuth values and POST forms as the app does, all through send and read. The view
 * helpers poll or walk views: rows scrolled into place, alert text, any visible text, and started
 * intents taken from the queue.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.launch;
import static com.valsavan.hahahaa.AppTestSupport.nextStarted;
import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AudioListActivity;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.api.AudioRepository;
import com.valsavan.hahahaa.model.dbmodel.UserTableModel;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.PrefsUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers shared by the job tests: the server's user 1 (Arun, tamil) signed in through the
 * splash, the network cut and restored, list rows, alerts, the started screens, and the local
 * server's API asked directly.
 */
final class JobsSupport {

    private JobsSupport() {
    }

    static Application app() {
        // The application Robolectric created for the current test; the other helpers reach prefs,
        // permissions and services through it.
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PrefsUtils.getPreferences(app());
    }

    /** Stores the server's user 1 (Arun, tamil) as the app's local user, as registration leaves it. */
    static void seedArun() {
        // The arguments are phone, name, language, email, gender, age and, last, the user id 1,
        // stored into a new table model.
        AudioRepository.saveUser(new UserTableModel(), "+919000000001", "Arun", "tamil",
                "arun@example.com", "M", 25, 1);
    }

    /**
     * Seeds user 1, then runs the splash: OAuth, configuration sync into the DB, and the start of
     * the main screen, whose intent is returned.
     */
    static Intent signInAsArun() throws Exception {
        // User 1 is stored before the splash runs, so the splash proceeds from a registered state.
        seedArun();
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // The splash only records the start of the main screen; its intent is returned, not
        // launched.
        return nextStarted(AudioListActivity.class);
    }

    /** Signs in as user 1 through the splash and starts the main screen it opens. */
    static AudioListActivity openMainScreen() throws Exception {
        return launch(AudioListActivity.class, signInAsArun());
    }

    static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Set only by goOffline. If goOffline runs twice, the second call saves null, and goOnline
     * then leaves the network off.
     */
    private static NetworkInfo network;

    /** Cuts the network; goOnline brings back the one there was. */
    static void goOffline() {
        network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    static void goOnline() {
        shadowOf(connectivity()).setActiveNetworkInfo(network);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The row view bound at the adapter position, scrolled into view as the user would. */
    static View row(final RecyclerView list, final int adapterPosition) throws Exception {
        // The holder for a position exists only once it is bound, so the list is scrolled there
        // first and then polled.
        list.scrollToPosition(adapterPosition);
        waitFor("row " + adapterPosition, () -> list.findViewHolderForAdapterPosition(adapterPosition) != null);
        return list.findViewHolderForAdapterPosition(adapterPosition).itemView;
    }

    /** The text of the latest alert dialog (the app's alert layouts, tv_msg), or null when none shows. */
    static String latestAlertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog still counts as the latest one, so it is checked for showing.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(R.id.tv_msg);
        // Null when the dialog uses a layout without tv_msg.
        return message == null ? null : message.getText().toString();
    }

    /** Whether a shown view under the activity's window has exactly this text (e.g. a snackbar). */
    static boolean showsText(Activity activity, String text) {
        // The walk starts at the decor view, so it also covers views added over the content, such
        // as a snackbar.
        return hasText(activity.getWindow().getDecorView(), text);
    }

    private static boolean hasText(View view, String text) {
        // A GONE or INVISIBLE view hides its whole subtree: its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The match is exact; text that only contains the string does not count.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The next intent the app started (a screen of its own or of the system), or null. */
    static Intent nextIntent() {
        // Each call removes the intent it returns, so the same start is never read twice.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The next screen of the app that was started, skipping system screens, or null. */
    static Intent nextAppScreen() {
        Intent next;
        do {
            next = nextIntent();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** The Authorization value the app stores after its login. */
    static String appToken() {
        return PrefsUtils.getAuthToken(prefs());
    }

    /** Logs in at the server with the app's OAuth values; the server's reply (token_type, access_token). */
    private static JsonObject oauthLogin() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("client_id", AppConstants.enabledValue);
        body.addProperty("client_secret", AppConstants.encodedSecret);
        body.addProperty("grant_type", AppConstants.passwordKey);
        body.addProperty("username", AppConstants.developerEmail);
        body.addProperty("password", AppConstants.defaultKeyword);
        body.addProperty("scope", AppConstants.wildcard);
        // The login goes as a JSON body with no Authorization header.
        return new JsonParser().parse(send(AppConstants.oauthTokenPath, null, "application/json", body.toString()))
                .getAsJsonObject();
    }

    /** Logs in at the server and stores the token as the app does. */
    static void logIn() throws Exception {
        JsonObject reply = oauthLogin();
        // Token type and access token are stored as the app stores them after its own login.
        PrefsUtils.saveToken(prefs(), reply.get("token_type").getAsString(), reply.get("access_token").getAsString());
    }

    /** A token of the tests' own, from a fresh login, as an Authorization value. */
    static String serverToken() throws Exception {
        // The token is built as "Bearer " plus the access token, independent of the one the app
        // holds.
        return "Bearer " + oauthLogin().get("access_token").getAsString();
    }

    /** A form POST to the local server's API (a path under AppConstants.baseUrl), as the app sends it; the reply's text. */
    static String post(String path, String authToken, String form) throws Exception {
        return send(path, authToken, "application/x-www-form-urlencoded", form);
    }

    /** The same POST; the JSON reply. */
    static JsonObject serverPost(String path, String authToken, String form) throws Exception {
        return new JsonParser().parse(post(path, authToken, form)).getAsJsonObject();
    }

    /** The audio ids the local server holds as the user's favourites (favouriteListPath), in its order. */
    static List<Integer> serverFavourites(String authToken, int userId) throws Exception {
        List<Integer> ids = new ArrayList<>();
        // Each entry of the reply's "data" array gives one id from its "audio_id" field.
        for (JsonElement audio : serverPost(AppConstants.favouriteListPath, authToken, "user_id=" + userId).getAsJsonArray("data")) {
            ids.add(audio.getAsJsonObject().get("audio_id").getAsInt());
        }
        return ids;
    }

    private static String send(String path, String authToken, String contentType, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(AppConstants.baseUrl + path).openConnection();
        try {
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", contentType);
            // A null token sends the request without an Authorization header.
            if (authToken != null) {
                http.setRequestProperty("Authorization", authToken);
            }
            // The body stream is closed before the reply is read, which completes the request.
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // For an error status HttpURLConnection throws on getInputStream, so the call fails
            // instead of returning text.
            return new String(read(http.getInputStream()), StandardCharsets.UTF_8);
        } finally {
            http.disconnect();
        }
    }

    /** All the bytes of the stream, which is then closed. */
    static byte[] read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop; each chunk is copied up to n
            // bytes only.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even if a read fails.
            in.close();
        }
    }
}
