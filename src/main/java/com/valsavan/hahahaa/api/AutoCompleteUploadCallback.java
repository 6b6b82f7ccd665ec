/*
 * Handles the reply to the text-based suggestion request from fetchFileAutoComplete, passing the
 * model and the AutoCompleteTextView it belongs to on to the listener. An unauthorized reply is
 * not passed on. This object goes into an AutoCompleteUploadTokenCallback that is stored on the
 * requester, and a fresh ApiRequester fetches a new token, after which the same search is
 * repeated. Every other error status and every transport failure reaches onSuggestionsFailed with
 * the available message.
 */
package com.valsavan.hahahaa.api;

import android.widget.AutoCompleteTextView;

import com.valsavan.hahahaa.activity.UploadActivity;
import com.valsavan.hahahaa.model.AutoCompleteMainModel;
import com.valsavan.hahahaa.utility.AppConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AutoCompleteUploadCallback implements Callback<AutoCompleteMainModel> {
    final ApiRequester requester;
    /**
     * Everything needed to rebuild the request, searchText included, so the retry looks up exactly
     * what the user had typed.
     */
    final String url, type, searchText, fileType, language;
    final UploadActivity.SuggestionCallback listener;
    final AutoCompleteTextView view;

    AutoCompleteUploadCallback(final ApiRequester requester, final String url, final String type, final String searchText, final String fileType, final String language, final UploadActivity.SuggestionCallback listener, final AutoCompleteTextView view) {
        this.requester = requester;
        this.url = url;
        this.type = type;
        this.searchText = searchText;
        this.fileType = fileType;
        this.language = language;
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void onResponse(Call<AutoCompleteMainModel> call, Response<AutoCompleteMainModel> response) {
        // Only a non-null errorBody() whose message() contains the unauthorized marker leads to a
        // login. Any other error goes to onSuggestionsFailed.
        if (response.errorBody() != null) {
            // Expired token: fetch a new one, the token callback then repeats the request
            if (response.message().contains(AppConstants.unauthorizedMessage)) {
                requester.tokenCallback = new AutoCompleteUploadTokenCallback(AutoCompleteUploadCallback.this);
                try {
                    // Fixed AppConstants values fill the OAuth fields. The login runs on a new
                    // ApiRequester, while the original requester stays the one the retry goes
                    // through.
                    new ApiRequester(requester.activity).loginWithOAuth(AppConstants.oauthTokenPath, AppConstants.enabledValue, AppConstants.encodedSecret, AppConstants.passwordKey,
                            AppConstants.developerEmail, AppConstants.defaultKeyword, AppConstants.wildcard,
                            requester.tokenCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener gets no result yet; AutoCompleteUploadTokenCallback delivers one
                // after the login finishes.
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
