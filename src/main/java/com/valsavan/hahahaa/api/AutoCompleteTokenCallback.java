/*
 * Completes a token refresh for a suggestion request. With a non-null token that has both parts,
 * it saves the token, reads back the stored Authorization value and calls
 * fetchAutoCompleteSuggestions again with the URL, type, file type, language, listener and view
 * kept by AutoCompleteCallback. A null token, a missing part, a login failure or an exception from
 * the retry each end in onSuggestionsFailed with autorisation_failed.
 */
package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.model.OAuthModel;
import com.valsavan.hahahaa.utility.PrefsUtils;

class AutoCompleteTokenCallback implements SplashActivity.AuthCallback {
    final AutoCompleteCallback callback;

    AutoCompleteTokenCallback(final AutoCompleteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAuthFailure(String error) {
        callback.listener.onSuggestionsFailed(callback.requester.activity.getString(R.string.autorisation_failed));
    }

    @Override
    public void onTokenReceived(OAuthModel token) {
        if (token != null && token.tokenType != null && token.accessToken != null) {
            PrefsUtils.saveToken(PrefsUtils.getPreferences(callback.requester.activity), token.tokenType, token.accessToken);
            String authToken = PrefsUtils.getAuthToken(PrefsUtils.getPreferences(callback.requester.activity));
            try {
                // The retry checks the network again, so being offline at this point gives the
                // listener no_internet instead.
                callback.requester.fetchAutoCompleteSuggestions(authToken, callback.url, callback.type, callback.fileType,
                        callback.language, callback.listener, callback.view);
            } catch (Exception e) {
                e.printStackTrace();
                callback.listener.onSuggestionsFailed(callback.requester.activity.getString(R.string.autorisation_failed));
            }
        } else {
            callback.listener.onSuggestionsFailed(callback.requester.activity.getString(R.string.autorisation_failed));
        }
    }
}
