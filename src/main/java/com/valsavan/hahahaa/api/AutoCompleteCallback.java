/*
 * Handles the reply to the suggestion request from fetchAutoCompleteSuggestions and hands the
 * model, together with the target AutoCompleteTextView, to the listener. An unauthorized reply
 * starts a token refresh instead: this object is wrapped in an AutoCompleteTokenCallback and
 * stored on the requester, and a new ApiRequester runs loginWithOAuth. The token callback later
 * repeats the request from the fields kept here. Transport failures go straight to
 * onSuggestionsFailed with the throwable's message.
 */
package com.valsavan.hahahaa.api;

import android.widget.AutoCompleteTextView;

import com.valsavan.hahahaa.activity.UploadActivity;
import com.valsavan.hahahaa.model.AutoCompleteMainModel;
import com.valsavan.hahahaa.utility.AppConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AutoCompleteCallback implements Callback<AutoCompleteMainModel> {
    final ApiRequester requester;
    /**
     * The request arguments, kept so that the retry sends the same type, file type and language to
     * the same URL.
     */
    final String url, type, fileType, language;
    final UploadActivity.SuggestionCallback listener;
    final AutoCompleteTextView view;

    AutoCompleteCallback(final ApiRequester requester, final String url, final String type, final String fileType, final String language, final UploadActivity.SuggestionCallback listener, final AutoCompleteTextView view) {
        this.requester = requester;
        this.url = url;
        this.type = type;
        this.fileType = fileType;
        this.language = language;
        this.listener = listener;
        this.view = view;
    }
    @Override
    public void onResponse(Call<AutoCompleteMainModel> call, Response<AutoCompleteMainModel> response) {
        // Only a non-null errorBody() with the unauthorized marker in message() causes a login.
        // Other error replies go to onSuggestionsFailed.
        if (response.errorBody() != null) {
            // Expired token: fetch a new one, the token callback then repeats the request
            if (response.message().contains(AppConstants.unauthorizedMessage)) {
                requester.tokenCallback = new AutoCompleteTokenCallback(AutoCompleteCallback.this);
                try {
                    // The OAuth form values are fixed AppConstants values. A fresh ApiRequester
                    // makes the login call, while requester keeps the stored token callback used
                    // to repeat the request.
                    new ApiRequester(requester.activity).loginWithOAuth(AppConstants.oauthTokenPath, AppConstants.enabledValue, AppConstants.encodedSecret, AppConstants.passwordKey,
                            AppConstants.developerEmail, AppConstants.defaultKeyword, AppConstants.wildcard,
                            requester.tokenCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener is not called here; the outcome arrives later through
                // AutoCompleteTokenCallback.
                return;
            }
            listener.onSuggestionsFailed(response.message());
            return;
        }
        AutoCompleteMainModel autoCompleteMainModel = response.body();
        listener.onSuggestions(autoCompleteMainModel, view);
    }

    @Override
    public void onFailure(Call<AutoCompleteMainModel> call, Throwable t) {
        listener.onSuggestionsFailed(t.getMessage());
    }
}
