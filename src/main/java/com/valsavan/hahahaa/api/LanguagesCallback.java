package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.activity.LanguageActivity;
import com.valsavan.hahahaa.model.LanguageModel;
import com.valsavan.hahahaa.utility.AppConstants;

import h.b_2;
import h.d_2;
import h.l;

import java.util.List;

/**
 * Handles the language list response. Keeps the endpoint so LanguagesTokenCallback can fetch the
 * list again.
 */
class LanguagesCallback implements d_2<List<LanguageModel>> {
    final ApiRequester requester;
    final String url;
    final LanguageActivity.LanguagesCallback listener;

    LanguagesCallback(final ApiRequester requester, final String url, final LanguageActivity.LanguagesCallback listener) {
        this.requester = requester;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void a(b_2<List<LanguageModel>> call, l<List<LanguageModel>> response) {
        // A login starts only when d() is non-null and e() contains the unauthorized marker. Other
        // errors fall through to onLanguagesLoaded.
        if (response.d() != null) {
            // Expired token: fetch a new one, the token callback then repeats the request
            if (response.e().contains(AppConstants.unauthorizedMessage)) {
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
        }
        // The list is handed over as a() returns it, with no check for null or empty.
        List<LanguageModel> languageModels = response.a();
        listener.onLanguagesLoaded(languageModels);
    }

    @Override
    public void b(b_2<List<LanguageModel>> call, Throwable t) {
        listener.onLanguagesError(t.getMessage());

    }
}
