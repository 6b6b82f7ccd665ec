/*
 * Handles the reply to fetchFavourites and hands the model to onSuccess. An unauthorized reply
 * starts a token refresh: a FavouritesTokenCallback is stored on the requester, and a new
 * ApiRequester calls loginWithOAuth. The favourites list is then fetched again for the same user.
 * Other error replies and transport failures go to onError with their message.
 */
package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.activity.FavouriteActivity;
import com.valsavan.hahahaa.model.FavouriteMainModel;
import com.valsavan.hahahaa.utility.AppConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class FavouritesCallback implements Callback<FavouriteMainModel> {
    final ApiRequester requester;
    /**
     * The URL and user id are kept so the retry asks for the same user's list.
     */
    final String url;
    final int userId;
    final FavouriteActivity.FavouriteMainCallback listener;

    FavouritesCallback(final ApiRequester requester, final String url, final int userId, final FavouriteActivity.FavouriteMainCallback listener) {
        this.requester = requester;
        this.url = url;
        this.userId = userId;
        this.listener = listener;
    }
    @Override
    public void onResponse(Call<FavouriteMainModel> call, Response<FavouriteMainModel> response) {
        // A login starts only for a non-null errorBody() with the unauthorized marker in message().
        // Other error replies reach onError.
        if (response.errorBody() != null) {
            // Expired token: fetch a new one, the token callback then repeats the request
            if (response.message().contains(AppConstants.unauthorizedMessage)) {
                requester.tokenCallback = new FavouritesTokenCallback(FavouritesCallback.this);
                try {
                    // Fixed AppConstants values fill the OAuth fields; the separate ApiRequester
                    // only carries out the login.
                    new ApiRequester(requester.activity).loginWithOAuth(AppConstants.oauthTokenPath, AppConstants.enabledValue, AppConstants.encodedSecret, AppConstants.passwordKey,
                            AppConstants.developerEmail, AppConstants.defaultKeyword, AppConstants.wildcard,
                            requester.tokenCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // onSuccess and onError stay uncalled here until FavouritesTokenCallback finishes.
                return;
            }
            listener.onError(response.message());
            return;
        }
        FavouriteMainModel favouriteMainModel = response.body();
        listener.onSuccess(favouriteMainModel);
    }

    @Override
    public void onFailure(Call<FavouriteMainModel> call, Throwable t) {
        listener.onError(t.getMessage());

    }
}
