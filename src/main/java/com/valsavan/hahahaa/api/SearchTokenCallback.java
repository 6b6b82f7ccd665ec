/*
 * Completes a token refresh for a search request. With a token that has both parts, it saves the
 * token, reads the Authorization value back and calls searchAudios again with the kept text, page
 * id, user id, type, listener and search type. Any failure along the way is reported to onError
 * with autorisation_failed.
 */
package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.model.OAuthModel;
import com.valsavan.hahahaa.utility.PrefsUtils;

class SearchTokenCallback implements SplashActivity.AuthCallback {
    final SearchCallback callback;

    SearchTokenCallback(final SearchCallback callback) {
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
                // The arguments follow searchAudios' order, with type before the listener and
                // searchType last, the same order SearchCallback's constructor uses.
                callback.requester.searchAudios(authToken, callback.url, callback.searchText, callback.pageId, callback.userId, callback.type,
                        callback.listener, callback.searchType);
            } catch (Exception e) {
                e.printStackTrace();
                callback.listener.onError(callback.requester.activity.getString(R.string.autorisation_failed));
            }
        } else {
            callback.listener.onError(callback.requester.activity.getString(R.string.autorisation_failed));
        }
    }
}
