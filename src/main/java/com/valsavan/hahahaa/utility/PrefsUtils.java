/*
 * Keeps the app's settings in two private SharedPreferences files behind static getters and
 * setters. Callers fetch the right SharedPreferences once, from getPreferences or
 * getCategoryPreferences, and pass it into every call, so a key written to one file is never read
 * from the other. Every write uses apply, which updates the in-memory values at once and saves to
 * disk later. Each getter returns a fixed default when its key is missing, so a fresh install
 * works before any configuration arrives.
 */
package com.valsavan.hahahaa.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valsavan.hahahaa.model.CatogeryListModel;
import com.valsavan.hahahaa.model.dbmodel.UserTableModel;
import com.valsavan.hahahaa.service.DatabaseService;

import java.util.List;

/**
 * The app's SharedPreferences: the Authorization token, the configuration values, the sticky
 * switch and the sync flags. The category list and its page counts live in a file of their own.
 */
public class PrefsUtils {

    /**
     * These file names locate the saved data on the device; renaming either starts the app with
     * empty settings.
     */
    private static final String PREFS_NAME = "ayioo_prefs";
    private static final String CATEGORY_PREFS_NAME = "ayioo_categories";

    /**
     * The key strings are what is stored on disk; renaming one leaves the old value unread and the
     * getter falls back to its default.
     */
    private static final String adEnabledKey = "ad_enabled";
    private static final String liveVersionKey = "live_version";
    private static final String uploadCountKey = "uploaded_audio_count";
    private static final String maxItemPerPageKey = "max_item_per_page";
    private static final String categoryListKey = "category_list";
    /**
     * The category id is appended, for example "load_count_7", which gives each category its own
     * page counter in the category file.
     */
    private static final String loadCountKeyPrefix = "load_count_";
    private static final String stickyEnabledKey = "sticky_enabled";
    private static final String stickyDateKey = "sticky_date";
    private static final String syncDateKey = "sync_date";
    private static final String favouriteSyncedKey = "favourite_synced";
    private static final String myAudiosSyncedKey = "my_audios_synced";
    private static final String mediaTypeKey = "selected_media_type";
    /** Written by DialogUtils.markRegistered. */
    static final String registeredKey = "configuration_synced";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The category list and, per category, the page to load next.
     */
    public static SharedPreferences getCategoryPreferences(Context context) {
        return context.getSharedPreferences(CATEGORY_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the OAuth reply: token_type under tokenTypeKey and access_token under tokenKey.
     */
    public static void saveToken(SharedPreferences prefs, String tokenType, String accessToken) {
        // Both values go in one edit, so they are applied together and a reader never sees a new
        // token type beside an old token.
        prefs.edit()
                .putString(AppConstants.tokenTypeKey, tokenType)
                .putString(AppConstants.tokenKey, accessToken)
                .apply();
    }

    /**
     * The Authorization header value, "<token_type> <access_token>", or "" before any login.
     */
    public static String getAuthToken(SharedPreferences prefs) {
        String tokenType = prefs.getString(AppConstants.tokenTypeKey, "");
        String accessToken = prefs.getString(AppConstants.tokenKey, "");
        // Trim drops the joining space when a part is missing. With nothing stored, " " becomes
        // "". With type "Bearer" and token "abc", the result is "Bearer abc".
        return (tokenType + " " + accessToken).trim();
    }

    public static void setAdEnabled(SharedPreferences prefs, boolean enabled) {
        prefs.edit().putBoolean(adEnabledKey, enabled).apply();
    }

    public static boolean isAdsEnabled(SharedPreferences prefs) {
        // Ads stay off until a configuration turns them on.
        return prefs.getBoolean(adEnabledKey, false);
    }

    public static void setAppLiveVersion(SharedPreferences prefs, String version) {
        prefs.edit().putString(liveVersionKey, version).apply();
    }

    /**
     * The configuration's current_version, or "" before the first configuration.
     */
    public static String getLiveVersion(SharedPreferences prefs) {
        return prefs.getString(liveVersionKey, "");
    }

    public static void setUploadAudioCount(SharedPreferences prefs, int count) {
        prefs.edit().putInt(uploadCountKey, count).apply();
    }

    public static int getUploadCount(SharedPreferences prefs) {
        return prefs.getInt(uploadCountKey, 0);
    }

    public static void setMaxItemPerPage(SharedPreferences prefs, int maxItems) {
        prefs.edit().putInt(maxItemPerPageKey, maxItems).apply();
    }

    /**
     * Stores the category list as JSON. A new list replaces the whole category file, so the page
     * counts of the old categories start again.
     */
    public static void saveCategories(SharedPreferences categoryPrefs, List<CatogeryListModel> categories) {
        // Clear runs before putString in the same edit, so the new JSON survives while every
        // "load_count_" key is dropped.
        categoryPrefs.edit()
                .clear()
                .putString(categoryListKey, new Gson().toJson(categories))
                .apply();
    }

    /**
     * The page of the category to request next. The configuration brings each category's first
     * page, so this is 2 until another page has been loaded.
     */
    public static int getLoadCount(SharedPreferences categoryPrefs, int categoryId) {
        // A missing key gives 2. For category 7 after saveCategories, the result is 2; once
        // setLoadCount(prefs, 7, 3) runs, it is 3.
        return categoryPrefs.getInt(loadCountKeyPrefix + categoryId, 2);
    }

    public static void setLoadCount(SharedPreferences categoryPrefs, int categoryId, int count) {
        categoryPrefs.edit().putInt(loadCountKeyPrefix + categoryId, count).apply();
    }

    public static boolean isStickyEnabled(SharedPreferences prefs) {
        return prefs.getBoolean(stickyEnabledKey, false);
    }

    public static void setStickyEnabled(SharedPreferences prefs, boolean enabled) {
        prefs.edit().putBoolean(stickyEnabledKey, enabled).apply();
    }

    /**
     * The day the sticky permission prompt was last shown (DialogUtils.currentDateDashed), or ""
     * to have it shown again.
     */
    public static void saveStickyDate(SharedPreferences prefs, String date) {
        prefs.edit().putString(stickyDateKey, date).apply();
    }

    public static String getLastStickyDate(SharedPreferences prefs) {
        return prefs.getString(stickyDateKey, "");
    }

    /**
     * Records the day of the configuration sync, in prefs and as the user's lastSyncTime.
     */
    public static void saveSyncDate(SharedPreferences prefs, String date, UserTableModel user) {
        // The preference is written first and is not undone if the database write below fails.
        prefs.edit().putString(syncDateKey, date).apply();
        // A database failure is only printed, so callers never learn that lastSyncTime was not
        // saved.
        try {
            DatabaseService.saveLastSyncTime(user, date);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isFavouriteSynced(SharedPreferences prefs) {
        return prefs.getBoolean(favouriteSyncedKey, false);
    }

    public static void markFavouriteSynced(SharedPreferences prefs) {
        prefs.edit().putBoolean(favouriteSyncedKey, true).apply();
    }

    public static boolean isMyAudiosSynced(SharedPreferences prefs) {
        return prefs.getBoolean(myAudiosSyncedKey, false);
    }

    public static void markMyAudiosSynced(SharedPreferences prefs) {
        prefs.edit().putBoolean(myAudiosSyncedKey, true).apply();
    }

    /**
     * Stores the selected media type, AppConstants.currentAudioKey or currentGifKey.
     */
    public static void setSelectedMediaType(SharedPreferences prefs, String mediaType) {
        prefs.edit().putString(mediaTypeKey, mediaType).apply();
    }

    public static String getSelectedMediaType(SharedPreferences prefs) {
        // Falls back to the audio type when nothing has been chosen yet.
        return prefs.getString(mediaTypeKey, AppConstants.currentAudioKey);
    }

    /**
     * True once a configuration has been stored after registration.
     */
    public static boolean isRegistered(SharedPreferences prefs) {
        return prefs.getBoolean(registeredKey, false);
    }
}
