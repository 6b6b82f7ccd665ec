package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.activity.FavouriteActivity;
import com.valsavan.hahahaa.model.FavouriteMainModel;
import com.valsavan.hahahaa.utility.AppConstants;

import h.b_2;
import h.d_2;
import h.l;

/**
 * Handles the favourites list response. Keeps userId so FavouritesTokenCallback can fetch the same
 * list again.
 */
class FavouritesCallback implements d_2<FavouriteMainModel> {
    final ApiRequester requester;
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
    public void a(b_2<FavouriteMainModel> call, l<FavouriteMainModel> response) {
        // A login starts only for a non-null d() with the unauthorized marker in e(). Other error
        // replies reach onSuccess.
        if (response.d() != null) {
            // Expired token: fetch a new one, the token callback then repeats the request
            if (response.e().contains(AppConstants.unauthorizedMessage)) {
                requester.tokenCallback = new FavouritesTokenCallback(FavouritesCallback.this);
                try {
                    new ApiRequester(requester.activity).loginWithOAuth(AppConstants.oauthTokenPath, AppConstants.enabledValue, AppConstants.encodedSecret, AppConstants.passwordKey,
                            AppConstants.developerEmail, AppConstants.defaultKeyword, AppConstants.wildcard,
                            requester.tokenCallback);
                } catch (Exception e) {
                    // If starting the login throws, the list is neither shown nor reported as
                    // failed.
                    e.printStackTrace();
                }
                // The listener stays silent until the refetch answers.
                return;
            }
        }
        // Passed to onSuccess unchecked.
        FavouriteMainModel favouriteMainModel = response.a();
        listener.onSuccess(favouriteMainModel);
    }

    @Override
    public void b(b_2<FavouriteMainModel> call, Throwable t) {
        listener.onError(t.getMessage());

    }
}
