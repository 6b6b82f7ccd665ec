/*
 * Handles the reply to verifyPhoneNumber and passes the VerifyPhoneNumModel to onVerified. An
 * unauthorized reply starts a token refresh: a VerifyPhoneTokenCallback is stored on the
 * requester, and a fresh ApiRequester requests a token. The same phone number is then sent again.
 * Other error replies and transport failures go to onVerifyFailed.
 */
package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.activity.HomeActivity;
import com.valsavan.hahahaa.model.VerifyPhoneNumModel;
import com.valsavan.hahahaa.utility.AppConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class VerifyPhoneCallback implements Callback<VerifyPhoneNumModel> {
    final ApiRequester requester;
    /**
     * The URL and phone number are kept so that the retry verifies the same number.
     */
    final String url, phoneNumber;
    final HomeActivity.VerifyPhoneCallback listener;

    /**
     * The phonenumber parameter is stored as phoneNumber, the name VerifyPhoneTokenCallback reads.
     */
    VerifyPhoneCallback(final ApiRequester requester, final String url, final String phonenumber, final HomeActivity.VerifyPhoneCallback listener) {
        this.requester = requester;
        this.url = url;
        this.phoneNumber = phonenumber;
        this.listener = listener;
    }
    @Override
    public void onResponse(Call<VerifyPhoneNumModel> call, Response<VerifyPhoneNumModel> response) {
        // Only a non-null errorBody() with the unauthorized marker in message() triggers a login.
        // Other error replies reach onVerifyFailed.
        if (response.errorBody() != null) {
            // Expired token: fetch a new one, the token callback then repeats the request
            if (response.message().contains(AppConstants.unauthorizedMessage)) {
                requester.tokenCallback = new VerifyPhoneTokenCallback(VerifyPhoneCallback.this);
                try {
                    // The OAuth fields are fixed AppConstants values; the new ApiRequester exists
                    // only for the login.
                    new ApiRequester(requester.activity).loginWithOAuth(AppConstants.oauthTokenPath, AppConstants.enabledValue, AppConstants.encodedSecret, AppConstants.passwordKey,
                            AppConstants.developerEmail, AppConstants.defaultKeyword, AppConstants.wildcard,
                            requester.tokenCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The outcome reaches the listener later, through VerifyPhoneTokenCallback.
                return;
            }
            listener.onVerifyFailed(response.message());
            return;
        }
        VerifyPhoneNumModel model = response.body();
        listener.onVerified(model);
    }

    @Override
    public void onFailure(Call<VerifyPhoneNumModel> call, Throwable t) {
        listener.onVerifyFailed(t.getMessage());
    }
}
