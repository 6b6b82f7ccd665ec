/*
 * Completes the token refresh started when a favourite request came back unauthorized. A token
 * with both parts is saved to preferences, and the Authorization value built from it is read back.
 * favouriteAudio is then called again with the URL, user id, audio id and listener that
 * AudioFavouriteCallback kept. Every failure, including a missing token part, ends in
 * onFavouriteFailed for that audio id with the autorisation_failed text.
 */
package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.model.OAuthModel;
import com.valsavan.hahahaa.utility.PrefsUtils;

class AudioFavouriteTokenCallback implements SplashActivity.AuthCallback {
    final AudioFavouriteCallback callback;

    AudioFavouriteTokenCallback(final AudioFavouriteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAuthFailure(String error) {
        callback.listener.onFavouriteFailed(callback.audiodId, callback.requester.activity.getString(R.string.autorisation_failed));
    }

    @Override
    public void onTokenReceived(OAuthModel token) {
        // loginWithOAuth passes null for an error status, and a token missing either part cannot
        // make a header, so both cases count as authorization failures.
        if (token != null && token.tokenType != null && token.accessToken != null) {
            PrefsUtils.saveToken(PrefsUtils.getPreferences(callback.requester.activity), token.tokenType, token.accessToken);
            String authToken = PrefsUtils.getAuthToken(PrefsUtils.getPreferences(callback.requester.activity));
            try {
                callback.requester.favouriteAudio(authToken, callback.url, callback.userId, callback.audiodId, callback.listener);
            } catch (Exception e) {
                e.printStackTrace();
                callback.listener.onFavouriteFailed(callback.audiodId, callback.requester.activity.getString(R.string.autorisation_failed));
            }
        } else {
            callback.listener.onFavouriteFailed(callback.audiodId, callback.requester.activity.getString(R.string.autorisation_failed));
        }
    }
}
