package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.launch;
import static com.valsavan.hahahaa.AppTestSupport.nextStarted;
import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valsavan.hahahaa.activity.AudioListActivity;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.api.AudioRepository;
import com.valsavan.hahahaa.model.dbmodel.UserTableModel;
import com.valsavan.hahahaa.utility.PrefsUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/** Helpers of the upload, my-audios, settings and mood tests (jobs 17 to 20). */
final class GroupESupport {

    static final String BASE = "http://localhost:8089/";

    private GroupESupport() {
    }

    /** User 1 of the server's data (Arun, tamil) on this phone, started through the splash. */
    static void signInArun() throws Exception {
        AudioRepository.saveUser(new UserTableModel(), "+919000000001", "Arun", "tamil", null, null, 0, 1);
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        nextStarted(AudioListActivity.class);
    }

    private static NetworkInfo network;

    static void goOffline() {
        network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    static void goOnline() {
        shadowOf(connectivity()).setActiveNetworkInfo(network);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The view of a list row, scrolled into place. */
    static View row(final RecyclerView list, final int position) throws Exception {
        list.scrollToPosition(position);
        waitFor("row " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The next activity started from the given one, or null. */
    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** GET of a server path; null on an error status. */
    static byte[] get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        try {
            if (c.getResponseCode() != 200) {
                return null;
            }
            return read(c.getInputStream());
        } finally {
            c.disconnect();
        }
    }

    /** A form POST to the API with the app's stored token; the reply's text. */
    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + "api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setRequestProperty("Authorization",
                PrefsUtils.getAuthToken(PrefsUtils.getPreferences(RuntimeEnvironment.getApplication())));
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try {
            return new String(read(c.getInputStream()), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
