package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.activity.HomeActivity;
import com.valsavan.hahahaa.model.VerifyPhoneNumModel;
import com.valsavan.hahahaa.utility.AppConstants;

import h.b_2;
import h.d_2;
import h.l;

/**
 * Handles the phone verification response. Keeps the number so VerifyPhoneTokenCallback can resend
 * the same verification.
 */
class VerifyPhoneCallback implements d_2<VerifyPhoneNumModel> {
    final ApiRequester requester;
    final String url, phoneNumber;
    final HomeActivity.VerifyPhoneCallback listener;

    VerifyPhoneCallback(final ApiRequester requester, final String url, final String phonenumber, final HomeActivity.VerifyPhoneCallback listener) {
        this.requester = requester;
        this.url = url;
        this.phoneNumber = phonenumber;
        this.listener = listener;
    }
    @Override
    public void a(b_2<VerifyPhoneNumModel> call, l<VerifyPhoneNumModel> response) {
        // Only a non-null d() with the unauthorized marker in e() triggers a login. Other error
        // replies still reach onVerified.
        if (response.d() != null) {
            // Expired token: fetch a new one, the token callback then repeats the request
            if (response.e().contains(AppConstants.unauthorizedMessage)) {
                requester.tokenCallback = new VerifyPhoneTokenCallback(VerifyPhoneCallback.this);
                try {
                    new ApiRequester(requester.activity).loginWithOAuth(AppConstants.oauthTokenPath, AppConstants.enabledValue, AppConstants.encodedSecret, AppConstants.passwordKey,
                            AppConstants.developerEmail, AppConstants.defaultKeyword, AppConstants.wildcard,
                            requester.tokenCallback);
                } catch (Exception e) {
                    // If starting the login throws, verification silently stops; no listener
                    // method runs.
                    e.printStackTrace();
                }
                // Returning here defers the result to the resent request.
                return;
            }
        }
        // Passed to onVerified without a null check.
        VerifyPhoneNumModel model = response.a();
        listener.onVerified(model);
    }

    @Override
    public void b(b_2<VerifyPhoneNumModel> call, Throwable t) {
        listener.onVerifyFailed(t.getMessage());
    }
}
