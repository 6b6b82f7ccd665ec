/*
 * Finishes a token refresh for a favourite flag update. With a complete token, it saves the token,
 * reads the Authorization value back and calls updateFavourite again with the kept user id, audio
 * id, model (possibly null), unfav flag and listener. Every failure path calls onFavouriteFailed
 * for that audio id with autorisation_failed.
 */
package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.model.OAuthModel;
import com.valsavan.hahahaa.utility.PrefsUtils;

class FavouriteUpdateTokenCallback implements SplashActivity.AuthCallback {
    final FavouriteUpdateCallback callback;

    FavouriteUpdateTokenCallback(final FavouriteUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAuthFailure(String error) {
        callback.listener.onFavouriteFailed(callback.audiodId, callback.requester.activity.getString(R.string.autorisation_failed));
    }

    @Override
    public void onTokenReceived(OAuthModel token) {
        // A null token or one missing a part is handled like a failed login.
        if (token != null && token.tokenType != null && token.accessToken != null) {
            PrefsUtils.saveToken(PrefsUtils.getPreferences(callback.requester.activity), token.tokenType, token.accessToken);
            String authToken = PrefsUtils.getAuthToken(PrefsUtils.getPreferences(callback.requester.activity));
            try {
                // Passing the same possibly null model keeps the success report on the same path
                // it would have taken on the first attempt.
                callback.requester.updateFavourite(authToken, callback.url, callback.userId, callback.audiodId, callback.audioDetailsModel,
                        callback.unfav, callback.listener);
            } catch (Exception e) {
                e.printStackTrace();
                callback.listener.onFavouriteFailed(callback.audiodId, callback.requester.activity.getString(R.string.autorisation_failed));
            }
        } else {
            callback.listener.onFavouriteFailed(callback.audiodId, callback.requester.activity.getString(R.string.autorisation_failed));
        }
    }
}
