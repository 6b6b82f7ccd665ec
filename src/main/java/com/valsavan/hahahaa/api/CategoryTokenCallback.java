/*
 * Finishes a token refresh for a category page request. When the token has both parts it is saved,
 * the Authorization value is read back from preferences, and fetchCategoryAudios is called again
 * with the kept category id, page id, user id, type and listener. The Call returned by that retry
 * is dropped here. Any failure is reported through onCategoryError with autorisation_failed.
 */
package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.model.OAuthModel;
import com.valsavan.hahahaa.utility.PrefsUtils;

class CategoryTokenCallback implements SplashActivity.AuthCallback {
    final CategoryCallback callback;

    CategoryTokenCallback(final CategoryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAuthFailure(String error) {
        callback.listener.onCategoryError(callback.requester.activity.getString(R.string.autorisation_failed));
    }

    @Override
    public void onTokenReceived(OAuthModel token) {
        // A null token, which loginWithOAuth passes on for an error status, leads to the else
        // branch below.
        if (token != null && token.tokenType != null && token.accessToken != null) {
            PrefsUtils.saveToken(PrefsUtils.getPreferences(callback.requester.activity), token.tokenType, token.accessToken);
            String authToken = PrefsUtils.getAuthToken(PrefsUtils.getPreferences(callback.requester.activity));
            try {
                callback.requester.fetchCategoryAudios(authToken, callback.url, callback.categoryId, callback.pageId, callback.userId, callback.type,
                        callback.listener);
            } catch (Exception e) {
                e.printStackTrace();
                callback.listener.onCategoryError(callback.requester.activity.getString(R.string.autorisation_failed));
            }
        } else {
            callback.listener.onCategoryError(callback.requester.activity.getString(R.string.autorisation_failed));
        }
    }
}
