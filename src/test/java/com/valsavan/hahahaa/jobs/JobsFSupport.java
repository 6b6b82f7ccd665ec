package com.valsavan.hahahaa.jobs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

/** Helpers of the message, push, chat-head and test/about job tests: a registered user, logged in. */
final class JobsFSupport {

    private JobsFSupport() {
    }

    /** The server's user 1 (Arun, tamil) as the app stores it after registration. */
    static UserTableModel registerArun() {
        UserTableModel user = new UserTableModel();
        AudioRepository.saveUser(user, "+919000000001", "Arun", "tamil", null, null, 0, 1);
        return user;
    }

    /** Logs in at the server with the app's OAuth values and stores the token as the app does. */
    static void logIn() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("client_id", AppConstants.enabledValue);
        body.addProperty("client_secret", AppConstants.encodedSecret);
        body.addProperty("grant_type", AppConstants.passwordKey);
        body.addProperty("username", AppConstants.developerEmail);
        body.addProperty("password", AppConstants.defaultKeyword);
        body.addProperty("scope", AppConstants.wildcard);
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConstants.baseUrl + AppConstants.oauthTokenPath).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply;
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            reply = new JsonParser().parse(in).getAsJsonObject();
        }
        PrefsUtils.saveToken(PrefsUtils.getPreferences(RuntimeEnvironment.getApplication()),
                reply.get("token_type").getAsString(), reply.get("access_token").getAsString());
    }
}
