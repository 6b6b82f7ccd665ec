/*
 * Finishes a token refresh for an audio upload. A token with both parts is saved, the
 * Authorization value is read back, and uploadAudio is called again with the URL, the fifteen
 * metadata strings and the listener kept by UploadAudioCallback. If the token is null or
 * incomplete, the login fails, or the retry throws, onUploadFailed gets autorisation_failed.
 */
package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.model.OAuthModel;
import com.valsavan.hahahaa.utility.PrefsUtils;

class UploadAudioTokenCallback implements SplashActivity.AuthCallback {
    final UploadAudioCallback callback;

    UploadAudioTokenCallback(final UploadAudioCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAuthFailure(String error) {
        callback.listener.onUploadFailed(callback.requester.activity.getString(R.string.autorisation_failed));
    }

    @Override
    public void onTokenReceived(OAuthModel token) {
        if (token != null && token.tokenType != null && token.accessToken != null) {
            PrefsUtils.saveToken(PrefsUtils.getPreferences(callback.requester.activity), token.tokenType, token.accessToken);
            String authToken = PrefsUtils.getAuthToken(PrefsUtils.getPreferences(callback.requester.activity));
            try {
                // The arguments must stay in uploadAudio's parameter order; only their names tie
                // each value to its form field.
                callback.requester.uploadAudio(authToken, callback.url, callback.userType, callback.fileId, callback.fileName, callback.title, callback.filmName, callback.categoryId, callback.audioLength, callback.language, callback.heroName, callback.heroineName,
                        callback.villanName, callback.comedianName, callback.comboActorName, callback.year, callback.userId, callback.listener);
            } catch (Exception e) {
                e.printStackTrace();
                callback.listener.onUploadFailed(callback.requester.activity.getString(R.string.autorisation_failed));
            }
        } else {
            callback.listener.onUploadFailed(callback.requester.activity.getString(R.string.autorisation_failed));
        }
    }
}
