package com.valsavan.hahahaa.action;

import android.app.Activity;
import android.content.Intent;

import com.valsavan.hahahaa.activity.HomeActivity;
import com.valsavan.hahahaa.activity.LanguageActivity;
import com.valsavan.hahahaa.api.ApiRequester;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.listener.ConfigurationListener;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.PrefsUtils;

public class NavigationHelper {

    public static void navigateByLanguage(Activity activity, String language) {
        // Values matching neither key do nothing and leave the activity open. A null language
        // throws.
        if (language.equals(AppConstants.otpVerifiedUserKey)) {
            Intent intent = new Intent(activity, LanguageActivity.class);
            activity.startActivity(intent);
            // finish() removes this activity so Back does not return to it.
            activity.finish();
        } else if (language.equals(AppConstants.newUserKey)) {
            Intent intent = new Intent(activity, HomeActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public static void fetchItems(Activity activity, int categoryId, String toString,
                                  ConfigurationListener listener) {
        try {
            // toString is lowercased before sending and must not be null.
            new ApiRequester(activity).fetchConfiguration(
                    PrefsUtils.getAuthToken(PrefsUtils.getPreferences(activity)),
                    AppConstants.configurationPath, categoryId, toString.toLowerCase(),
                    listener);
        } catch (Exception e) {
            throw e;
        }
    }

    public static String getCurrentLanguage() {
        // Returns whatever DatabaseService.getUserStatus() gives.
        return DatabaseService.getUserStatus();
    }
}
