/*
 * Handles the reply to updateFavourite, which sets or clears a favourite with the unfav flag. A
 * successful reply is reported by model or by audio id, depending on whether the caller passed an
 * AudioDetailsModel. An unauthorized reply starts a token refresh through
 * FavouriteUpdateTokenCallback on a new ApiRequester, after which the same update is sent again.
 * All other error replies and transport failures reach onFavouriteFailed with the audio id.
 */
package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.listener.AudioDetailsListener;
import com.valsavan.hahahaa.model.AudioDetailsModel;
import com.valsavan.hahahaa.model.UpdateFavMainModel;
import com.valsavan.hahahaa.utility.AppConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class FavouriteUpdateCallback implements Callback<UpdateFavMainModel> {
    final ApiRequester requester;
    final String url;
    final int userId, audiodId;
    /**
     * May be null; the field is kept as given so that the retry picks the same listener method as
     * the first attempt.
     */
    final AudioDetailsModel audioDetailsModel;
    /**
     * Sent as the update form field and handed back to the listener unchanged, so the screen knows
     * which direction the change went.
     */
    final boolean unfav;
    final AudioDetailsListener listener;

    FavouriteUpdateCallback(final ApiRequester requester, final String url, final int userId, final int audiodId, final AudioDetailsModel audioDetailsModel, final boolean unfav, final AudioDetailsListener listener) {
        this.requester = requester;
        this.url = url;
        this.userId = userId;
        this.audiodId = audiodId;
        this.audioDetailsModel = audioDetailsModel;
        this.unfav = unfav;
        this.listener = listener;
    }
    @Override
    public void onResponse(Call<UpdateFavMainModel> call, Response<UpdateFavMainModel> response) {
        // A login starts only for a non-null errorBody() whose message() holds the unauthorized
        // marker; any other error reply goes to onFavouriteFailed with the audio id.
        if (response.errorBody() != null) {
            // Expired token: fetch a new one, the token callback then repeats the request
            if (response.message().contains(AppConstants.unauthorizedMessage)) {
                requester.tokenCallback = new FavouriteUpdateTokenCallback(FavouriteUpdateCallback.this);
                try {
                    // The OAuth fields are fixed AppConstants values, and the login runs on a
                    // fresh ApiRequester.
                    new ApiRequester(requester.activity).loginWithOAuth(AppConstants.oauthTokenPath, AppConstants.enabledValue, AppConstants.encodedSecret, AppConstants.passwordKey,
                            AppConstants.developerEmail, AppConstants.defaultKeyword, AppConstants.wildcard,
                            requester.tokenCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            listener.onFavouriteFailed(audiodId, response.message());
            return;
        }
        // Reached for any response without an error body. getMessage() is called on body()
        // without a null check.
        UpdateFavMainModel updateFavMainModel = response.body();
        // Example: updateFavourite(token, url, 7, 42, null, true, l) ends here in
        // onFavouriteUpdatedById(42, true, message), while a non-null model ends in
        // onFavouriteUpdated(model, true, message).
        if (audioDetailsModel == null)
            listener.onFavouriteUpdatedById(audiodId, unfav, updateFavMainModel.getMessage());
        else
            listener.onFavouriteUpdated(audioDetailsModel, unfav, updateFavMainModel.getMessage());
    }

    @Override
    public void onFailure(Call<UpdateFavMainModel> call, Throwable t) {
        listener.onFavouriteFailed(audiodId, t.getMessage());
    }
}
