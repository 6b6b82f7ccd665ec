package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.activity.LanguageActivity;
import com.valsavan.hahahaa.model.LanguageModel;
import com.valsavan.hahahaa.utility.AppConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

/**
 * Handles the language list response. Keeps the endpoint so LanguagesTokenCallback can fetch the
 * list again.
 */
class LanguagesCallback implements Callback<List<LanguageModel>> {
    final ApiRequester requester;
    final String url;
    final LanguageActivity.LanguagesCallback listener;

    LanguagesCallback(final ApiRequester requester, final String url, final LanguageActivity.LanguagesCallback listener) {
        this.requester = requester;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<List<LanguageModel>> call, Response<List<LanguageModel>> response) {
        // A login starts only when errorBody() is non-null and message() contains the unauthorized
        // marker. Other errors go to onLanguagesError.
        if (response.errorBody() != null) {
            // Expired token: fetch a new one, the token callback then repeats the request
            if (response.message().contains(AppConstants.unauthorizedMessage)) {
                requester.tokenCallback = new LanguagesTokenCallback(LanguagesCallback.this);
                try {
                    new ApiRequester(requester.activity).loginWithOAuth(AppConstants.oauthTokenPath, AppConstants.enabledValue, AppConstants.encodedSecret, AppConstants.passwordKey,
                            AppConstants.developerEmail, AppConstants.defaultKeyword, AppConstants.wildcard,
                            requester.tokenCallback);
                } catch (Exception e) {
                    // If the login cannot start, only the trace is printed and the screen gets no
                    // result.
                    e.printStackTrace();
                }
                // The listener waits for the refetched list.
                return;
            }
            listener.onLanguagesError(response.message());
            return;
        }
        // The list is handed over as body() returns it, with no check for null or empty.
        List<LanguageModel> languageModels = response.body();
        listener.onLanguagesLoaded(languageModels);
    }

    @Override
    public void onFailure(Call<List<LanguageModel>> call, Throwable t) {
        listener.onLanguagesError(t.getMessage());

    }
}
