/*
 * Handles the reply to a paged category request from fetchCategoryAudios. A successful model goes
 * to onCategoryLoaded. An unauthorized reply causes a token refresh through CategoryTokenCallback,
 * stored on the requester and handed to loginWithOAuth on a new ApiRequester. Other error statuses
 * and transport failures go to onCategoryError.
 */
package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.listener.CategoryListener;
import com.valsavan.hahahaa.model.CategoryMainModel;
import com.valsavan.hahahaa.utility.AppConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CategoryCallback implements Callback<CategoryMainModel> {
    final ApiRequester requester;
    /**
     * The URL and type, together with the ids below, are kept unchanged so that the retry asks for
     * the same category page for the same user.
     */
    final String url, type;
    final int categoryId, pageId, userId;
    final CategoryListener listener;

    CategoryCallback(final ApiRequester requester, final String url, final int categoryId, final int pageId, final int userId, final String type, final CategoryListener listener) {
        this.requester = requester;
        this.url = url;
        this.categoryId = categoryId;
        this.pageId = pageId;
        this.userId = userId;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<CategoryMainModel> call, Response<CategoryMainModel> response) {
        // A login starts only when errorBody() is non-null and message() contains the unauthorized
        // marker. Other error replies reach onCategoryError.
        if (response.errorBody() != null) {
            // Expired token: fetch a new one, the token callback then repeats the request
            if (response.message().contains(AppConstants.unauthorizedMessage)) {
                requester.tokenCallback = new CategoryTokenCallback(CategoryCallback.this);
                try {
                    // The login form uses fixed AppConstants values; the new ApiRequester only
                    // performs this call.
                    new ApiRequester(requester.activity).loginWithOAuth(AppConstants.oauthTokenPath, AppConstants.enabledValue, AppConstants.encodedSecret, AppConstants.passwordKey,
                            AppConstants.developerEmail, AppConstants.defaultKeyword, AppConstants.wildcard,
                            requester.tokenCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener hears nothing until CategoryTokenCallback reports a result or a
                // failure.
                return;
            }
            listener.onCategoryError(response.message());
            return;
        }
        CategoryMainModel categoryMainModel = response.body();
        listener.onCategoryLoaded(categoryMainModel);
    }

    @Override
    public void onFailure(Call<CategoryMainModel> call, Throwable t) {
        // Gets the throwable's message, which may be null.
        listener.onCategoryError(t.getMessage());

    }
}
