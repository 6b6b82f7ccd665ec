/*
 * Completes a token refresh for the language list request. When the token carries both tokenType
 * and accessToken, it is saved, the stored Authorization value is read back, and fetchLanguages is
 * called again with the kept URL and listener. All other outcomes, including a thrown exception,
 * end in onLanguagesError with autorisation_failed.
 */
package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.model.OAuthModel;
import com.valsavan.hahahaa.utility.PrefsUtils;

class LanguagesTokenCallback implements SplashActivity.AuthCallback {
    final LanguagesCallback callback;

    LanguagesTokenCallback(final LanguagesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAuthFailure(String error) {
        callback.listener.onLanguagesError(callback.requester.activity.getString(R.string.autorisation_failed));
    }

    @Override
    public void onTokenReceived(OAuthModel token) {
        // loginWithOAuth passes a null token for an error status, which leads to the else branch.
        if (token != null && token.tokenType != null && token.accessToken != null) {
            PrefsUtils.saveToken(PrefsUtils.getPreferences(callback.requester.activity), token.tokenType, token.accessToken);
            String authToken = PrefsUtils.getAuthToken(PrefsUtils.getPreferences(callback.requester.activity));
            try {
                callback.requester.fetchLanguages(authToken, callback.url, callback.listener);
            } catch (Exception e) {
                e.printStackTrace();
                callback.listener.onLanguagesError(callback.requester.activity.getString(R.string.autorisation_failed));
            }
        } else {
            callback.listener.onLanguagesError(callback.requester.activity.getString(R.string.autorisation_failed));
        }
    }
}
