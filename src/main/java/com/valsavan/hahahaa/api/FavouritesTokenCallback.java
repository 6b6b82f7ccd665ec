/*
 * Completes a token refresh for a favourites list request. A token with both parts is saved, the
 * Authorization value is read back, and fetchFavourites runs again with the kept URL, user id and
 * listener. A null or incomplete token, a login failure or an exception from the retry each end in
 * onError with autorisation_failed.
 */
package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.model.OAuthModel;
import com.valsavan.hahahaa.utility.PrefsUtils;

class FavouritesTokenCallback implements SplashActivity.AuthCallback {
    final FavouritesCallback callback;

    FavouritesTokenCallback(final FavouritesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAuthFailure(String error) {
        callback.listener.onError(callback.requester.activity.getString(R.string.autorisation_failed));
    }

    @Override
    public void onTokenReceived(OAuthModel token) {
        if (token != null && token.tokenType != null && token.accessToken != null) {
            PrefsUtils.saveToken(PrefsUtils.getPreferences(callback.requester.activity), token.tokenType, token.accessToken);
            String authToken = PrefsUtils.getAuthToken(PrefsUtils.getPreferences(callback.requester.activity));
            try {
                // fetchFavourites checks the network again and reports no_internet itself when
                // offline.
                callback.requester.fetchFavourites(authToken, callback.url, callback.userId, callback.listener);
            } catch (Exception e) {
                e.printStackTrace();
                callback.listener.onError(callback.requester.activity.getString(R.string.autorisation_failed));
            }
        } else {
            callback.listener.onError(callback.requester.activity.getString(R.string.autorisation_failed));
        }
    }
}
