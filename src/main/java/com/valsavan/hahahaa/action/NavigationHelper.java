/*
 * Startup routing helpers. navigateByUserStatus replaces the current activity according to a
 * status string, and getUserStatus reads that status from DatabaseService. fetchItems requests
 * configuration for a user and language through a new ApiRequester, using the saved auth token and
 * AppConstants.configurationPath and passing the given ConfigurationListener along.
 */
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

    public static void navigateByUserStatus(Activity activity, String userStatus) {
        // Values matching neither key do nothing and leave the activity open. A null userStatus
        // throws.
        if (userStatus.equals(AppConstants.otpVerifiedUserKey)) {
            Intent intent = new Intent(activity, LanguageActivity.class);
            activity.startActivity(intent);
            // Calling finish() after startActivity removes the current screen, so pressing Back
            // does not return to it; the HomeActivity branch works the same way.
            activity.finish();
        } else if (userStatus.equals(AppConstants.newUserKey)) {
            Intent intent = new Intent(activity, HomeActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public static void fetchItems(Activity activity, int userId, String language,
                                  ConfigurationListener listener) {
        try {
            // language is lowercased before sending and must not be null.
            new ApiRequester(activity).fetchConfiguration(
                    PrefsUtils.getAuthToken(PrefsUtils.getPreferences(activity)),
                    AppConstants.configurationPath, userId, language.toLowerCase(),
                    listener);
        } catch (Exception e) {
            // The catch rethrows as is, so exceptions from building or sending the request reach
            // the caller unchanged.
            throw e;
        }
    }

    public static String getUserStatus() {
        // Returns whatever DatabaseService.getUserStatus() gives.
        return DatabaseService.getUserStatus();
    }
}
