/*
 * Completes a token refresh for a configuration request. A non-null token with both parts is
 * saved, the stored Authorization value is read back, and fetchConfiguration is called again with
 * the kept URL, user id, language and listener. When the token is null or incomplete, when the
 * login fails, or when the retry throws, onConfigurationError receives autorisation_failed.
 */
package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.model.OAuthModel;
import com.valsavan.hahahaa.utility.PrefsUtils;

class ConfigurationTokenCallback implements SplashActivity.AuthCallback {
    final ConfigurationCallback callback;

    ConfigurationTokenCallback(final ConfigurationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAuthFailure(String error) {
        // The error text from the login is not passed on.
        callback.listener.onConfigurationError(callback.requester.activity.getString(R.string.autorisation_failed));
    }

    @Override
    public void onTokenReceived(OAuthModel token) {
        if (token != null && token.tokenType != null && token.accessToken != null) {
            PrefsUtils.saveToken(PrefsUtils.getPreferences(callback.requester.activity), token.tokenType, token.accessToken);
            String authToken = PrefsUtils.getAuthToken(PrefsUtils.getPreferences(callback.requester.activity));
            try {
                callback.requester.fetchConfiguration(authToken, callback.url, callback.userId, callback.language, callback.listener);
            } catch (Exception e) {
                e.printStackTrace();
                callback.listener.onConfigurationError(callback.requester.activity.getString(R.string.autorisation_failed));
            }
        } else {
            callback.listener.onConfigurationError(callback.requester.activity.getString(R.string.autorisation_failed));
        }
    }
}
