/*
 * Finishes a token refresh for an audio report. A complete token is stored, the Authorization
 * value is read back, and reportAudio is called again with the kept URL, report id, audio id and
 * listener. A null or incomplete token, a login failure or an exception from the retry each end in
 * onReportFailed with autorisation_failed.
 */
package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.model.OAuthModel;
import com.valsavan.hahahaa.utility.PrefsUtils;

class ReportAudioTokenCallback implements SplashActivity.AuthCallback {
    final ReportAudioCallback callback;

    ReportAudioTokenCallback(final ReportAudioCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAuthFailure(String error) {
        callback.listener.onReportFailed(callback.requester.activity.getString(R.string.autorisation_failed));
    }

    @Override
    public void onTokenReceived(OAuthModel token) {
        // A null token, passed on by loginWithOAuth for an error status, counts as a failed login.
        if (token != null && token.tokenType != null && token.accessToken != null) {
            PrefsUtils.saveToken(PrefsUtils.getPreferences(callback.requester.activity), token.tokenType, token.accessToken);
            String authToken = PrefsUtils.getAuthToken(PrefsUtils.getPreferences(callback.requester.activity));
            try {
                callback.requester.reportAudio(authToken, callback.url, callback.reportId, callback.audioId, callback.listener);
            } catch (Exception e) {
                e.printStackTrace();
                callback.listener.onReportFailed(callback.requester.activity.getString(R.string.autorisation_failed));
            }
        } else {
            callback.listener.onReportFailed(callback.requester.activity.getString(R.string.autorisation_failed));
        }
    }
}
