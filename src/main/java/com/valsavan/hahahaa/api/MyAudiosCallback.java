/*
 * Handles the reply to fetchMyAudios and passes the model to onFetchSucceeded. An unauthorized
 * reply is turned into a token refresh through MyAudiosTokenCallback, which is stored on the
 * requester and given to loginWithOAuth on a new ApiRequester; the request is then repeated for
 * the same user. Other error replies and transport failures go to onFetchFailed.
 */
package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.activity.MyAudiosActivity;
import com.valsavan.hahahaa.model.MyAudiosMainModel;
import com.valsavan.hahahaa.utility.AppConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class MyAudiosCallback implements Callback<MyAudiosMainModel> {
    final ApiRequester requester;
    final String url;
    final int userId;
    final MyAudiosActivity.AudioFetchListener listener;

    /**
     * The userID parameter is stored as userId, the name the token callback reads.
     */
    MyAudiosCallback(final ApiRequester requester, final String url, final int userID, final MyAudiosActivity.AudioFetchListener listener) {
        this.requester = requester;
        this.url = url;
        this.userId = userID;
        this.listener = listener;
    }
    @Override
    public void onResponse(Call<MyAudiosMainModel> call, Response<MyAudiosMainModel> response) {
        // A login starts only when errorBody() is non-null and message() contains the unauthorized
        // marker; other error replies go to onFetchFailed with the response message.
        if (response.errorBody() != null) {
            // Expired token: fetch a new one, the token callback then repeats the request
            if (response.message().contains(AppConstants.unauthorizedMessage)) {
                requester.tokenCallback = new MyAudiosTokenCallback(MyAudiosCallback.this);
                try {
                    // The OAuth fields are fixed AppConstants values; the login runs on a new
                    // ApiRequester.
                    new ApiRequester(requester.activity).loginWithOAuth(AppConstants.oauthTokenPath, AppConstants.enabledValue, AppConstants.encodedSecret, AppConstants.passwordKey,
                            AppConstants.developerEmail, AppConstants.defaultKeyword, AppConstants.wildcard,
                            requester.tokenCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener is called later by MyAudiosTokenCallback, not here.
                return;
            }
            listener.onFetchFailed(response.message());
            return;
        }
        // Every other response reaches the listener unchecked.
        MyAudiosMainModel model = response.body();
        listener.onFetchSucceeded(model);
    }

    @Override
    public void onFailure(Call<MyAudiosMainModel> call, Throwable t) {
        listener.onFetchFailed(t.getMessage());

    }
}
