/*
 * Handles the reply to uploadAudio and passes the UploadAudioMainModel to the listener's
 * onResponse. An unauthorized reply starts a token refresh: an UploadAudioTokenCallback is stored
 * on the requester, and a new ApiRequester runs loginWithOAuth. The same fifteen metadata values
 * are then posted again. Other error replies and transport failures go to onUploadFailed with
 * their message.
 */
package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.activity.UploadActivity;
import com.valsavan.hahahaa.model.UploadAudioMainModel;
import com.valsavan.hahahaa.utility.AppConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UploadAudioCallback implements Callback<UploadAudioMainModel> {
    final ApiRequester requester;
    /**
     * All upload fields are kept as Strings, matching the form fields. They are declared in a
     * different order from the constructor parameters, with audioLength before filmName, but each
     * is assigned by name.
     */
    final String url, userType, fileId, fileName, title, audioLength, filmName, categoryId, language, heroName, heroineName, villanName,
            comedianName, comboActorName, year, userId;
    final UploadActivity.UploadCallback listener;

    /**
     * The constructor order matches uploadAudio's parameters, so ApiRequester can pass its
     * arguments through in sequence. Because every value is a String, a swapped pair would compile
     * and post values under the wrong names.
     */
    UploadAudioCallback(final ApiRequester requester, final String url, final String userType, final String fileId, final String fileName, final String title, final String filmName, final String categoryId,
                        final String audioLength, final String language, final String heroName, final String heroineName, final String villanName, final String comedianName, final String comboActorName, final String year, final String userId, final UploadActivity.UploadCallback listener) {
        this.requester = requester;
        this.url = url;
        this.userType = userType;
        this.fileId = fileId;
        this.fileName = fileName;
        this.title = title;
        this.audioLength = audioLength;
        this.filmName = filmName;
        this.categoryId = categoryId;
        this.language = language;
        this.heroName = heroName;
        this.heroineName = heroineName;
        this.villanName = villanName;
        this.comedianName = comedianName;
        this.comboActorName = comboActorName;
        this.year = year;
        this.userId = userId;
        this.listener = listener;
    }
    @Override
    public void onResponse(Call<UploadAudioMainModel> call, Response<UploadAudioMainModel> response) {
        // Only a non-null errorBody() whose message() contains the unauthorized marker starts a
        // login. Any other error reaches onUploadFailed.
        if (response.errorBody() != null) {
            // Expired token: fetch a new one, the token callback then repeats the request
            if (response.message().contains(AppConstants.unauthorizedMessage)) {
                requester.tokenCallback = new UploadAudioTokenCallback(UploadAudioCallback.this);
                try {
                    // The OAuth fields are fixed AppConstants values, and the login runs on a
                    // fresh ApiRequester.
                    new ApiRequester(requester.activity).loginWithOAuth(AppConstants.oauthTokenPath, AppConstants.enabledValue, AppConstants.encodedSecret, AppConstants.passwordKey,
                            AppConstants.developerEmail, AppConstants.defaultKeyword, AppConstants.wildcard,
                            requester.tokenCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener waits for UploadAudioTokenCallback to report the retried upload or
                // a failure.
                return;
            }
            listener.onUploadFailed(response.message());
            return;
        }
        // body() is passed to onResponse without a null check.
        UploadAudioMainModel model = response.body();
        listener.onResponse(model);
    }

    @Override
    public void onFailure(Call<UploadAudioMainModel> call, Throwable t) {
        listener.onUploadFailed(t.getMessage());
    }
}
