/*
 * Completes a token refresh for a profile update. With a non-null token that has both parts, it
 * saves the token, reads the Authorization value back and calls updateProfile again with the phone
 * number, email, language, age, gender and display name kept by ProfileUpdateCallback. Every
 * failure path calls onProfileError with autorisation_failed.
 */
package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.model.OAuthModel;
import com.valsavan.hahahaa.utility.PrefsUtils;

class ProfileUpdateTokenCallback implements SplashActivity.AuthCallback {
    final ProfileUpdateCallback callback;

    ProfileUpdateTokenCallback(final ProfileUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAuthFailure(String error) {
        callback.listener.onProfileError(callback.requester.activity.getString(R.string.autorisation_failed));
    }

    @Override
    public void onTokenReceived(OAuthModel token) {
        if (token != null && token.tokenType != null && token.accessToken != null) {
            PrefsUtils.saveToken(PrefsUtils.getPreferences(callback.requester.activity), token.tokenType, token.accessToken);
            String authToken = PrefsUtils.getAuthToken(PrefsUtils.getPreferences(callback.requester.activity));
            try {
                // The arguments go back in the order updateProfile declares; since all are
                // Strings, a swap would still compile.
                callback.requester.updateProfile(authToken, callback.url, callback.phoneNumber, callback.emailId, callback.language, callback.age,
                        callback.gender, callback.displayName, callback.listener);
            } catch (Exception e) {
                e.printStackTrace();
                callback.listener.onProfileError(callback.requester.activity.getString(R.string.autorisation_failed));
            }
        } else {
            callback.listener.onProfileError(callback.requester.activity.getString(R.string.autorisation_failed));
        }
    }
}
