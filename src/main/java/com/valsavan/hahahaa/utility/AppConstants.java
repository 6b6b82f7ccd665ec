/*
 * Holds only compile-time constants, grouped by use: the servers and endpoint paths, the OAuth
 * password-grant values, messages the server sends back, user statuses, preference and intent
 * keys, media and artist field keys, mood clip parts, upload naming and delays. Several values are
 * matched or sent as exact text, so they must follow the server's spelling and case letter for
 * letter. No constant is derived at run time apart from ALTERNATE_SORT, which refers to
 * filmNameKey.
 */
package com.valsavan.hahahaa.utility;

/**
 * Server addresses, endpoint paths, OAuth values, server messages and the keys the screens pass
 * between each other. The URLs point at the local server of stubs/server on this machine.
 */
public class AppConstants {

    public static final String LOG_TAG = "Ayioo";

    // Servers. Both base URLs end in "/", as Retrofit requires.
    public static final String baseUrl = "http://localhost:8089/api/";
    public static final String s3BaseUrl = "http://localhost:8089/ayioo-media/";
    public static final String termsUrl = "http://localhost:8089/terms.html";
    /** Connect, read and write timeout of the HTTP clients, in seconds. */
    public static final int defaultTimeout = 30;

    // Endpoint paths, relative to baseUrl.
    public static final String oauthTokenPath = "oauth/token";
    /**
     * No path starts with "/": Retrofit resolves a leading slash against the host root, which
     * would drop the api/ part of baseUrl.
     */
    public static final String verifyPhoneNumberPath = "user/verify-phone";
    public static final String languagesPath = "languages";
    public static final String profilePath = "user/profile";
    public static final String configurationPath = "configuration";
    public static final String categoryPath = "category";
    public static final String searchPath = "search";
    public static final String artistMovieListPath = "artist-movie-list";
    public static final String autocompletePath = "autocomplete";
    public static final String uploadAudioPath = "audio/upload";
    public static final String myAudiosPath = "audio/my";
    public static final String audioDeletePath = "audio/delete";
    public static final String addRemoveFavoritePath = "favourite/update";
    public static final String favouriteListPath = "favourite/list";
    public static final String reportPath = "audio/report";

    // OAuth password grant: client_id, client_secret, grant_type, username, password, scope.
    public static final String enabledValue = "ayioo-android";
    /**
     * Each value goes with the parameter at the same place in the comment above, so enabledValue
     * is the client_id and wildcard the scope.
     */
    public static final String encodedSecret = "local-client-secret";
    public static final String passwordKey = "password";
    public static final String developerEmail = "developer@ayioo.local";
    public static final String defaultKeyword = "ayioo-local";
    public static final String wildcard = "*";
    /** Reason phrase of the server's 401 answer; the callbacks then log in again and retry. */
    public static final String unauthorizedMessage = "Unauthorized";

    // Server messages.
    public static final String verifySuccessMessage = "User verified successfully";
    /**
     * Compared as exact text, so these must match the server's replies letter for letter,
     * including case.
     */
    public static final String insertSuccessMessage = "Favourite added successfully";
    public static final String updateSuccessMessage = "Favourite removed successfully";

    // User statuses that AudioRepository.getUserStatus returns.
    public static final String validUserKey = "valid_user";
    public static final String otpVerifiedUserKey = "otp_verified_user";
    public static final String newUserKey = "new_user";

    // Preference keys of the Authorization value: token_type and access_token.
    public static final String tokenTypeKey = "token_type";
    /**
     * The same strings as the token reply's JSON keys in OAuthModel, token_type and access_token.
     */
    public static final String tokenKey = "access_token";

    // Intent extras.
    public static final String liveVersionKey = "live_version";
    public static final String stickyAlertPermissionKey = "sticky_alert_permission";
    public static final String profileTabKey = "profile_tab";
    public static final String otpVerificationStatusKey = "otp_verified";
    public static final String otpVerificationErrorKey = "otp_error";
    public static final String otpVerificationPhoneKey = "phone_number";

    // Media types: the selected tab in prefs, and the type / file_type sent to the server.
    public static final String currentAudioKey = "audio";
    public static final String currentGifKey = "gif";

    // Artist and movie field keys, sent as type to artistMovieListPath and autocompletePath.
    public static final String filmNameKey = "film_name";
    public static final String heroNameKey = "hero_name";
    public static final String heroineNameKey = "heroine_name";
    public static final String comedianNameKey = "comedian_name";
    public static final String villanNameKey = "villan_name";

    // search_type of an artist list: a movie name is looked up in film_name, any other name in
    // the artist fields.
    public static final String ALTERNATE_SORT = filmNameKey;
    public static final String DEFAULT_SORT = "artist";

    // Mood clips: prod/<lang>/<moodKey>/<day>_<month>_<mood><mp3Extension>.
    public static final String moodKey = "mood";
    /**
     * With lang tamil, day 5, month 3 and moodHappy, the pattern above reads
     * prod/tamil/mood/5_3_happy.mp3.
     */
    public static final String mp3Extension = ".mp3";
    public static final String moodHappy = "happy";
    public static final String moodSad = "sad";
    public static final String moodAngry = "angry";
    public static final String moodExcited = "exited";
    public static final String moodRelaxed = "relaxed";
    public static final String moodOther = "other";

    // Upload: object name AUDIO_KEY_PREFIX + user id + "_" + index + AUDIO_KEY_SUFFIX, and the
    // user_type of the upload form.
    public static final String AUDIO_KEY_PREFIX = "audio_";
    public static final String AUDIO_KEY_SUFFIX = ".mp3";
    public static final String UPLOAD_AUDIO_API = "user";

    // Delays, in milliseconds: before a suggestion lookup, before a search, and the splash.
    public static final int AUTOCOMPLETE_DELAY = 500;
    public static final int longDelayMillis = 1000;
    public static final int splashDelayMillis = 500;

    /** Whether the sticky switch asks for the overlay permission. */
    public static final boolean showOverlayPrompt = true;

    /** Row id returned when nothing was inserted. */
    public static final long defaultLongValue = -1L;

    /** Application id for MobileAds (a stand-in; no ad service is reached). */
    public static final String adAppId = "ayioo-local-ads";
}
