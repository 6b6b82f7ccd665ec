/*
 * Completes a token refresh for a phone verification. With a complete token, it saves the token,
 * reads the stored Authorization value back and calls verifyPhoneNumber again with the kept URL,
 * phone number and listener. A null or incomplete token, a login failure or an exception from the
 * retry each end in onVerifyFailed with autorisation_failed.
 */
package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.model.OAuthModel;
import com.valsavan.hahahaa.utility.PrefsUtils;

class VerifyPhoneTokenCallback implements SplashActivity.AuthCallback {
    final VerifyPhoneCallback callback;

    VerifyPhoneTokenCallback(final VerifyPhoneCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAuthFailure(String error) {
        callback.listener.onVerifyFailed(callback.requester.activity.getString(R.string.autorisation_failed));
    }

    @Override
    public void onTokenReceived(OAuthModel token) {
        if (token != null && token.tokenType != null && token.accessToken != null) {
            PrefsUtils.saveToken(PrefsUtils.getPreferences(callback.requester.activity), token.tokenType, token.accessToken);
            String authToken = PrefsUtils.getAuthToken(PrefsUtils.getPreferences(callback.requester.activity));
            try {
                // verifyPhoneNumber checks the network again and reports no_internet itself when
                // offline.
                callback.requester.verifyPhoneNumber(authToken, callback.url, callback.phoneNumber, callback.listener);
            } catch (Exception e) {
                e.printStackTrace();
                callback.listener.onVerifyFailed(callback.requester.activity.getString(R.string.autorisation_failed));
            }
        } else {
            callback.listener.onVerifyFailed(callback.requester.activity.getString(R.string.autorisation_failed));
        }
    }
}
