/*
 * Sends language-list and profile-update requests through a new ApiRequester. Each call uses the
 * auth token from the activity's shared preferences and the matching AppConstants path, and passes
 * the given callback or listener along unchanged.
 */
package com.valsavan.hahahaa.action;

import android.app.Activity;

import com.valsavan.hahahaa.activity.LanguageActivity;
import com.valsavan.hahahaa.api.ApiRequester;
import com.valsavan.hahahaa.listener.ProfileListener;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.PrefsUtils;

public class RequestSender {

    public static void sendLanguageRequest(Activity activity, LanguageActivity.LanguagesCallback callback) {
        try {
            // The ApiRequester is built fresh for every call and bound to the given activity.
            new ApiRequester(activity).fetchLanguages(PrefsUtils.getAuthToken(PrefsUtils.getPreferences(activity)), AppConstants.languagesPath, callback);
        } catch (Exception e) {
            // The catch rethrows as is, so any exception reaches the caller unchanged;
            // sendProfileUpdate behaves the same way.
            throw e;
        }
    }

    public static void sendProfileUpdate(Activity activity, String phoneNumber, String emailId, String language, String age, String gender, String displayName, ProfileListener listener) {
        try {
            // language is lowercased before sending, so a null language throws
            // NullPointerException here.
            new ApiRequester(activity).updateProfile(PrefsUtils.getAuthToken(PrefsUtils.getPreferences(activity)), AppConstants.profilePath, phoneNumber, emailId, language.toLowerCase(), age, gender, displayName, listener);
        } catch (Exception e) {
            throw e;
        }
    }
}
