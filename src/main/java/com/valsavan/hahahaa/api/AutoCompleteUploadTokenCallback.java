/*
 * Second half of the token refresh for a text-based suggestion request. A token with both
 * tokenType and accessToken is stored, the resulting Authorization value is read back, and
 * fetchFileAutoComplete runs again with every argument AutoCompleteUploadCallback kept, searchText
 * included. Any other outcome, including a thrown exception, calls onSuggestionsFailed with
 * autorisation_failed.
 */
package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.model.OAuthModel;
import com.valsavan.hahahaa.utility.PrefsUtils;

class AutoCompleteUploadTokenCallback implements SplashActivity.AuthCallback {
    final AutoCompleteUploadCallback callback;

    AutoCompleteUploadTokenCallback(final AutoCompleteUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAuthFailure(String error) {
        // The login's own error text is dropped; the listener always gets autorisation_failed.
        callback.listener.onSuggestionsFailed(callback.requester.activity.getString(R.string.autorisation_failed));
    }

    @Override
    public void onTokenReceived(OAuthModel token) {
        if (token != null && token.tokenType != null && token.accessToken != null) {
            PrefsUtils.saveToken(PrefsUtils.getPreferences(callback.requester.activity), token.tokenType, token.accessToken);
            String authToken = PrefsUtils.getAuthToken(PrefsUtils.getPreferences(callback.requester.activity));
            try {
                callback.requester.fetchFileAutoComplete(authToken, callback.url, callback.type, callback.searchText, callback.fileType,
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
