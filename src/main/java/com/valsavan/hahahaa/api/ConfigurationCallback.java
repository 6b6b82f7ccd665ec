/*
 * Handles the reply to a configuration request from fetchConfiguration and gives the model to
 * onConfigurationLoaded. If the reply is marked unauthorized, this object goes into a
 * ConfigurationTokenCallback stored on the requester, and a fresh ApiRequester requests a token.
 * The configuration request is then sent again for the same user and language. Other error replies
 * and transport failures go to onConfigurationError.
 */
package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.listener.ConfigurationListener;
import com.valsavan.hahahaa.model.ConfigurationMainModel;
import com.valsavan.hahahaa.utility.AppConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ConfigurationCallback implements Callback<ConfigurationMainModel> {
    final ApiRequester requester;
    /**
     * The URL, language and user id are kept only so that the request can be rebuilt after a token
     * refresh.
     */
    final String url, language;
    final int userId;
    final ConfigurationListener listener;

    ConfigurationCallback(final ApiRequester requester, final String url, final int userId, final String language, final ConfigurationListener listener) {
        this.requester = requester;
        this.url = url;
        this.userId = userId;
        this.language = language;
        this.listener = listener;
    }
    @Override
    public void onResponse(Call<ConfigurationMainModel> call, Response<ConfigurationMainModel> response) {
        // Only a non-null errorBody() with the unauthorized marker in message() causes a login. Any
        // other error reaches onConfigurationError.
        if (response.errorBody() != null) {
            // Expired token: fetch a new one, the token callback then repeats the request
            if (response.message().contains(AppConstants.unauthorizedMessage)) {
                requester.tokenCallback = new ConfigurationTokenCallback(ConfigurationCallback.this);
                try {
                    // OAuth fields come from fixed AppConstants values; the login runs on a
                    // separate ApiRequester built from the same activity.
                    new ApiRequester(requester.activity).loginWithOAuth(AppConstants.oauthTokenPath, AppConstants.enabledValue, AppConstants.encodedSecret, AppConstants.passwordKey,
                            AppConstants.developerEmail, AppConstants.defaultKeyword, AppConstants.wildcard,
                            requester.tokenCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Nothing reaches the listener yet; ConfigurationTokenCallback reports the result
                // later.
                return;
            }
            listener.onConfigurationError(response.message());
            return;
        }
        ConfigurationMainModel configurationMainModel = response.body();
        listener.onConfigurationLoaded(configurationMainModel);
    }

    @Override
    public void onFailure(Call<ConfigurationMainModel> call, Throwable t) {
        listener.onConfigurationError(t.getMessage());
    }
}
