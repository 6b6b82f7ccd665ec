/*
 * Handles the reply to updateProfile and passes the returned ProfileModel to onProfileUpdated. An
 * unauthorized reply starts a token refresh: a ProfileUpdateTokenCallback is stored on the
 * requester, and a fresh ApiRequester runs loginWithOAuth. After that, the same profile values are
 * sent again. Any other error reply, and any transport failure, goes to onProfileError.
 */
package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.listener.ProfileListener;
import com.valsavan.hahahaa.model.ProfileModel;
import com.valsavan.hahahaa.utility.AppConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ProfileUpdateCallback implements Callback<ProfileModel> {
    final ApiRequester requester;
    /**
     * All six profile values and the URL are kept as given, so the resent update matches what the
     * user entered.
     */
    final String url, phoneNumber, emailId, language, age, gender, displayName;
    final ProfileListener listener;

    ProfileUpdateCallback(final ApiRequester requester, final String url, final String phoneNumber, final String emailId, final String language, final String age, final String gender, final String displayName,
                          final ProfileListener listener) {
        this.requester = requester;
        this.url = url;
        this.phoneNumber = phoneNumber;
        this.emailId = emailId;
        this.language = language;
        this.age = age;
        this.gender = gender;
        this.displayName = displayName;
        this.listener = listener;
    }
    @Override
    public void onResponse(Call<ProfileModel> call, Response<ProfileModel> response) {
        // A login starts only for a non-null errorBody() whose message() contains the unauthorized
        // marker. Other errors go to onProfileError.
        if (response.errorBody() != null) {
            // Expired token: fetch a new one, the token callback then repeats the request
            if (response.message().contains(AppConstants.unauthorizedMessage)) {
                requester.tokenCallback = new ProfileUpdateTokenCallback(ProfileUpdateCallback.this);
                try {
                    // The OAuth fields are fixed AppConstants values; the new ApiRequester exists
                    // only for the login call.
                    new ApiRequester(requester.activity).loginWithOAuth(AppConstants.oauthTokenPath, AppConstants.enabledValue, AppConstants.encodedSecret, AppConstants.passwordKey,
                            AppConstants.developerEmail, AppConstants.defaultKeyword, AppConstants.wildcard,
                            requester.tokenCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // onProfileError and onProfileUpdated are left to ProfileUpdateTokenCallback from
                // here on.
                return;
            }
            listener.onProfileError(response.message());
            return;
        }
        ProfileModel profileModel = response.body();
        listener.onProfileUpdated(profileModel);
    }

    @Override
    public void onFailure(Call<ProfileModel> call, Throwable t) {
        listener.onProfileError(t.getMessage());

    }
}
