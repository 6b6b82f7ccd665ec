package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.listener.AudioDetailsListener;
import com.valsavan.hahahaa.model.UpdateFavMainModel;
import com.valsavan.hahahaa.utility.AppConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles favouriteAudio's response. Every outcome is reported with audiodId so the listener can
 * match it to the right item.
 */
class AudioFavouriteCallback implements Callback<UpdateFavMainModel> {
    final ApiRequester requester;
    final String url;
    final int userId, audiodId;
    final AudioDetailsListener listener;

    AudioFavouriteCallback(final ApiRequester requester, final String url, final int userId, final int audiodId, final AudioDetailsListener listener) {
        this.requester = requester;
        this.url = url;
        this.userId = userId;
        this.audiodId = audiodId;
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<UpdateFavMainModel> call, Response<UpdateFavMainModel> response) {
        // Only a non-null errorBody() whose message() contains the unauthorized marker triggers a
        // login. Any other error is reported as a failure.
        if (response.errorBody() != null) {
            // Expired token: fetch a new one, the token callback then repeats the request
            if (response.message().contains(AppConstants.unauthorizedMessage)) {
                requester.tokenCallback = new AudioFavouriteTokenCallback(AudioFavouriteCallback.this);
                try {
                    new ApiRequester(requester.activity).loginWithOAuth(AppConstants.oauthTokenPath, AppConstants.enabledValue, AppConstants.encodedSecret, AppConstants.passwordKey,
                            AppConstants.developerEmail, AppConstants.defaultKeyword, AppConstants.wildcard,
                            requester.tokenCallback);
                } catch (Exception e) {
                    // If starting the login throws, the listener never receives a result for this
                    // audio.
                    e.printStackTrace();
                }
                return;
            }
            listener.onFavouriteFailed(audiodId, response.message());
            return;
        }
        // body() is used without a null check before getMessage().
        UpdateFavMainModel updateFavMainModel = response.body();
        listener.onFavouriteChanged(audiodId, updateFavMainModel.getMessage());
    }

    @Override
    public void onFailure(Call<UpdateFavMainModel> call, Throwable t) {
        listener.onFavouriteFailed(audiodId, t.getMessage());
    }
}
