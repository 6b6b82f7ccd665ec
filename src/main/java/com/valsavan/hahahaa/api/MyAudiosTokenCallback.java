/*
 * Finishes a token refresh for the user's own audio list. A complete token is saved to
 * preferences, the Authorization value is read back, and fetchMyAudios is called again with the
 * kept URL, user id and listener. If the token is null or incomplete, the login fails, or the
 * retry throws, onFetchFailed receives autorisation_failed.
 */
package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.model.OAuthModel;
import com.valsavan.hahahaa.utility.PrefsUtils;

class MyAudiosTokenCallback implements SplashActivity.AuthCallback {
    final MyAudiosCallback callback;
    MyAudiosTokenCallback(final MyAudiosCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAuthFailure(String error) {
        // The login's error text is dropped in favour of the localized message.
        callback.listener.onFetchFailed(callback.requester.activity.getString(R.string.autorisation_failed));
    }

    @Override
    public void onTokenReceived(OAuthModel token) {
        if (token != null && token.tokenType != null && token.accessToken != null) {
            PrefsUtils.saveToken(PrefsUtils.getPreferences(callback.requester.activity), token.tokenType, token.accessToken);
            String authToken = PrefsUtils.getAuthToken(PrefsUtils.getPreferences(callback.requester.activity));
            try {
                callback.requester.fetchMyAudios(authToken, callback.url, callback.userId, callback.listener);
            } catch (Exception e) {
                e.printStackTrace();
                callback.listener.onFetchFailed(callback.requester.activity.getString(R.string.autorisation_failed));
            }
        } else {
            callback.listener.onFetchFailed(callback.requester.activity.getString(R.string.autorisation_failed));
        }
    }
}
