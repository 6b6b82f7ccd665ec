/*
 * Handles the reply to a paged search from searchAudios and passes the model to onResults. An
 * unauthorized reply starts a token refresh: a SearchTokenCallback is stored on the requester, and
 * a new ApiRequester runs loginWithOAuth. The same page of the same search is then requested
 * again. Other error replies and transport failures go to onError.
 */
package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.activity.SearchActivity;
import com.valsavan.hahahaa.model.SearchMainModel;
import com.valsavan.hahahaa.utility.AppConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SearchCallback implements Callback<SearchMainModel> {
    final ApiRequester requester;
    final String url, searchText, type, searchType;
    final int pageId, userId;
    final SearchActivity.SearchResultListener listener;

    /**
     * The parameter order here is type, listener, searchType, which differs from the service
     * method; the fields are matched by name, and SearchTokenCallback passes them back in
     * searchAudios' order.
     */
    SearchCallback(final ApiRequester requester, final String url, final String searchText, final int pageId, final int userId, final String type,
                         final SearchActivity.SearchResultListener listener, final String searchType) {
        this.requester = requester;
        this.url = url;
        this.searchText = searchText;
        this.pageId = pageId;
        this.userId = userId;
        this.type = type;
        this.listener = listener;
        this.searchType = searchType;
    }

    @Override
    public void onResponse(Call<SearchMainModel> call, Response<SearchMainModel> response) {
        // Only a non-null errorBody() whose message() contains the unauthorized marker triggers a
        // login. Other errors go to onError.
        if (response.errorBody() != null) {
            // Expired token: fetch a new one, the token callback then repeats the request
            if (response.message().contains(AppConstants.unauthorizedMessage)) {
                requester.tokenCallback = new SearchTokenCallback(SearchCallback.this);
                try {
                    // Fixed AppConstants values fill the OAuth fields; the login runs on a
                    // separate ApiRequester.
                    new ApiRequester(requester.activity).loginWithOAuth(AppConstants.oauthTokenPath, AppConstants.enabledValue, AppConstants.encodedSecret, AppConstants.passwordKey,
                            AppConstants.developerEmail, AppConstants.defaultKeyword, AppConstants.wildcard,
                            requester.tokenCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // No result reaches the listener until SearchTokenCallback is done.
                return;
            }
            listener.onError(response.message());
            return;
        }
        SearchMainModel searchMainModel = response.body();
        listener.onResults(searchMainModel);
    }

    @Override
    public void onFailure(Call<SearchMainModel> call, Throwable t) {
        listener.onError(t.getMessage());

    }
}
