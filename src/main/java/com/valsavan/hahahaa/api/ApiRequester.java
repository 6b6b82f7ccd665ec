package com.valsavan.hahahaa.api;

import android.app.Activity;
import android.util.Log;
import android.widget.AutoCompleteTextView;

import com.valsavan.hahahaa.AyiooApplication;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.FavouriteActivity;
import com.valsavan.hahahaa.activity.HomeActivity;
import com.valsavan.hahahaa.activity.LanguageActivity;
import com.valsavan.hahahaa.activity.MyAudiosActivity;
import com.valsavan.hahahaa.activity.SearchActivity;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.activity.UploadActivity;
import com.valsavan.hahahaa.listener.AudioDetailsListener;
import com.valsavan.hahahaa.listener.AudioWaveListener;
import com.valsavan.hahahaa.listener.CategoryListener;
import com.valsavan.hahahaa.listener.ConfigurationListener;
import com.valsavan.hahahaa.listener.ProfileListener;
import com.valsavan.hahahaa.listener.ReportListener;
import com.valsavan.hahahaa.model.AudioDetailsModel;
import com.valsavan.hahahaa.model.AutoCompleteMainModel;
import com.valsavan.hahahaa.model.CategoryMainModel;
import com.valsavan.hahahaa.model.ConfigurationMainModel;
import com.valsavan.hahahaa.model.FavouriteMainModel;
import com.valsavan.hahahaa.model.LanguageModel;
import com.valsavan.hahahaa.model.MyAudiosMainModel;
import com.valsavan.hahahaa.model.OAuthModel;
import com.valsavan.hahahaa.model.ProfileModel;
import com.valsavan.hahahaa.model.ReportAudioModel;
import com.valsavan.hahahaa.model.SearchMainModel;
import com.valsavan.hahahaa.model.UpdateFavMainModel;
import com.valsavan.hahahaa.model.UploadAudioMainModel;
import com.valsavan.hahahaa.model.VerifyPhoneNumModel;
import com.valsavan.hahahaa.model.dbmodel.UserTableModel;
import com.valsavan.hahahaa.service.AudioHandler;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.utility.DialogUtils;

import e.d0;

import h.b_2;
import h.d_2;
import h.l;
import h.q.a_2;
import h.q.c_2;
import h.q.e_2;
import h.q.f_2;
import h.q.i;
import h.q.k;
import h.q.o;
import h.q.x;

import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;
import rm.com.audiowave.AudioWaveView;

public class ApiRequester {

    Activity activity;
    ApiEndpoints apiService, fallbackApiService;
    AudioHandler localStore;
    /**
     * Set by the response callbacks just before a login starts. The login runs on a new
     * ApiRequester, and the callback is passed to it as an argument. This field only keeps a
     * reference to the pending retry.
     */
    SplashActivity.AuthCallback tokenCallback;
    UserTableModel user;

    /**
     * The current user row is read once here and is not refreshed for the life of this requester.
     */
    public ApiRequester(Activity activity) {
        this.activity = activity;
        localStore = AyiooApplication.getApiRetrofit().d(AudioHandler.class);
        // apiService serves every call that carries an Authorization header. fallbackApiService
        // comes from the media client, and only getAudioStream uses it.
        apiService = AyiooApplication.getApiRetrofit().d(ApiEndpoints.class);
        fallbackApiService = AyiooApplication.getMediaRetrofit().d(ApiEndpoints.class);
        user = DatabaseService.getCurrentUser();
    }

    /**
     * The callback keeps every argument except authToken. That way it can repeat the same request
     * once a fresh token arrives.
     */
    public void verifyPhoneNumber(final String authToken, final String endPoint, final String phoneNumber, final HomeActivity.VerifyPhoneCallback listener) throws Exception {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                b_2<VerifyPhoneNumModel> call = apiService.verifyPhoneNumber(authToken, endPoint, phoneNumber);
                call.z(new VerifyPhoneCallback(this, endPoint, phoneNumber, listener));
            } else
                listener.onVerifyFailed(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    public void fetchMyAudios(final String authToken, final String endPoint, final int userId, final MyAudiosActivity.AudioFetchListener listener) throws Exception {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                b_2<MyAudiosMainModel> call = apiService.fetchMyAudios(authToken, endPoint, userId);
                call.z(new MyAudiosCallback(this, endPoint, userId, listener));
            } else
                listener.onFetchFailed(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    @SneakyThrows
    public void fetchLanguages(final String authToken, final String endPoint, final LanguageActivity.LanguagesCallback listener) {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                b_2<List<LanguageModel>> call = apiService.fetchLanguages(authToken, endPoint);
                call.z(new LanguagesCallback(this, endPoint, listener));
            } else
                listener.onLanguagesError(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Every field here is a String, including userId and categoryId, which are ints on other
     * endpoints. The service method and UploadAudioCallback take these arguments in the same
     * order. Swapping two of the many String arguments still compiles, but sends or replays the
     * wrong value.
     */
    @SneakyThrows
    public void uploadAudio(final String authToken, final String endPoint, final String userType, final String fileId, final String fileName, final String title, final String filmName, final String categoryId,
                            final String audioLength, final String language, final String heroName, final String heroineName, final String villanName, final String comedianName, final String comboActorName, final String year, final String userId, final UploadActivity.UploadCallback listener) {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                b_2<UploadAudioMainModel> call = apiService.uploadAudio(authToken, endPoint, userType, fileId, fileName, title, filmName, categoryId, audioLength, language, heroName, heroineName,
                        villanName, comedianName, comboActorName, year, userId);
                call.z(new UploadAudioCallback(this, endPoint, userType, fileId, fileName, title, filmName, categoryId,
                        audioLength, language, heroName, heroineName, villanName, comedianName, comboActorName, year, userId, listener));
            } else
                listener.onUploadFailed(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * No search text is sent here. The view is carried through untouched so the listener knows
     * which field the suggestions belong to.
     */
    @SneakyThrows
    public void fetchAutoCompleteSuggestions(final String authToken, final String endPoint, final String type, final String fileType, final String language, final UploadActivity.SuggestionCallback listener, final AutoCompleteTextView view) {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                b_2<AutoCompleteMainModel> call = apiService.autoCompleteFileType(authToken, endPoint, type, fileType, language);
                call.z(new AutoCompleteCallback(this, endPoint, type, fileType, language, listener, view));
            } else
                listener.onSuggestionsFailed(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Same as fetchAutoCompleteSuggestions, but with searchText. The callback keeps it so a retry
     * sends the same text.
     */
    @SneakyThrows
    public void fetchFileAutoComplete(final String authToken, final String endPoint, final String type, final String searchText, final String fileType, final String language, final UploadActivity.SuggestionCallback listener, final AutoCompleteTextView view) {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                b_2<AutoCompleteMainModel> call = apiService.autoComplete(authToken, endPoint, type, searchText, fileType, language);
                call.z(new AutoCompleteUploadCallback(this, endPoint, type, searchText, fileType, language, listener, view));
            } else
                listener.onSuggestionsFailed(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    public void fetchFavourites(final String authToken, final String endPoint, final int userId, final FavouriteActivity.FavouriteMainCallback callback) throws Exception {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                b_2<FavouriteMainModel> call = apiService.fetchFavourites(authToken, endPoint, userId);
                call.z(new FavouritesCallback(this, endPoint, userId, callback));
            } else callback.onError(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    @SneakyThrows
    public void updateProfile(final String authToken, final String endPoint, final String phoneNumber, final String emailId, final String language, final String age, final String gender, final String displayName,
                              final ProfileListener listener) {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                b_2<ProfileModel> call = apiService.updateProfile(authToken, endPoint, phoneNumber, emailId, language, age, gender, displayName);
                call.z(new ProfileUpdateCallback(this, endPoint, phoneNumber, emailId, language, age, gender, displayName, listener));
            } else
                listener.onProfileError(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * searchType is the last parameter here. The service call passes it before type, matching the
     * search_type then type order of ApiEndpoints.searchAudios. SearchCallback takes the order of
     * this method, so keep all three in step when editing.
     */
    public void searchAudios(final String authToken, final String endPoint, final String searchText, final int pageId, final int userId, final String type,
                             final SearchActivity.SearchResultListener callback, final String searchType) throws Exception {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                b_2<SearchMainModel> call = apiService.searchAudios(authToken, endPoint, searchText, pageId, userId, searchType, type);
                call.z(new SearchCallback(this, endPoint, searchText, pageId, userId, type, callback, searchType));
            } else callback.onError(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Returns the started call so the caller can keep hold of it. When offline it returns null
     * after onCategoryError has fired, so callers must check for null.
     */
    public b_2 fetchCategoryAudios(final String authToken, final String endPoint, final int categoryId, final int pageId, final int userId, final String type,
                                   final CategoryListener listener) throws Exception {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                b_2<CategoryMainModel> call = apiService.fetchCategoryAudios(authToken, endPoint, categoryId, pageId, userId, type);
                call.z(new CategoryCallback(this, endPoint, categoryId, pageId, userId, type, listener));
                // A retry after a token refresh starts a new call that is not returned to whoever
                // holds this one.
                return call;
            } else
                listener.onCategoryError(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }

        return null;
    }

    @SneakyThrows
    public void fetchConfiguration(final String authToken, final String endPoint, final int userId, final String language, final ConfigurationListener listener) {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                b_2<ConfigurationMainModel> call = apiService.fetchConfiguration(authToken, endPoint, userId, language);
                call.z(new ConfigurationCallback(this, endPoint, userId, language, listener));
            } else listener.onConfigurationError(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    public void reportAudio(final String authToken, final String endPoint, final int reportId, final int audioId, final ReportListener listener) throws Exception {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                b_2<ReportAudioModel> call = apiService.reportAudio(authToken, endPoint, reportId, audioId);
                call.z(new ReportAudioCallback(this, endPoint, reportId, audioId, listener));
            } else listener.onReportFailed(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Sends only user and audio ids, with no flag. The result is reported through
     * onFavouriteChanged.
     */
    public void favouriteAudio(final String authToken, final String endPoint, final int userId, final int audiodId, final AudioDetailsListener listener) throws Exception {

        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                b_2<UpdateFavMainModel> call = apiService.updateFavourite(authToken, endPoint, userId, audiodId);
                call.z(new AudioFavouriteCallback(this, endPoint, userId, audiodId, listener));
            } else listener.onFavouriteFailed(audiodId, activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * unfav is sent under the "update" name. A null audioDetailsModel makes the callback report by
     * audiodId only, through onFavouriteUpdatedById.
     */
    public void updateFavourite(final String authToken, final String endPoint, final int userId, final int audiodId, final AudioDetailsModel audioDetailsModel, final boolean unfav,
                                final AudioDetailsListener listener) throws Exception {

        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                b_2<UpdateFavMainModel> call = apiService.updateFavouriteFlag(authToken, endPoint, userId, audiodId, unfav);
                call.z(new FavouriteUpdateCallback(this, endPoint, userId, audiodId, audioDetailsModel, unfav, listener));
            } else listener.onFavouriteFailed(audiodId, activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Takes no auth token and sends no Authorization header, so this call has no token-refresh
     * path. Returns the call, or null when offline after onAudioFailed has fired.
     */
    public b_2 getAudioStream(final String endPoint, final String fileName, final AudioWaveListener listener, final AudioWaveView barWaveView) throws Exception {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                b_2<d0> call = fallbackApiService.downloadAudio(endPoint);
                call.z(new d_2<d0>() {
                    @Override
                    public void a(b_2<d0> call, l<d0> response) {
                        // Only status 200 counts as success. onAudioReady fires even when
                        // saveToFile returns false; that result only reaches the log.
                        if (response.b() == 200) {
                            boolean isFileDownloaded = new FileDownloader(activity).saveToFile(response.a(), fileName);
                            listener.onAudioReady(fileName, barWaveView);
                            Log.w("Retro", "Success " + isFileDownloaded);
                        } else {
                            // 403 gets its own time_error message. Every other non-200 status
                            // falls back to unable_to_play_audio.
                            if (response.b() == 403) {
                                listener.onAudioFailed(activity.getString(R.string.time_error));
                                response.e();
                            }
                            else {
                                listener.onAudioFailed(activity.getString(R.string.unable_to_play_audio));
                                response.e();
                            }
                        }
                    }

                    @Override
                    public void b(b_2<d0> call, Throwable t) {
                        // Transport failures share the generic message, and the Throwable's text
                        // is not shown.
                        listener.onAudioFailed(activity.getString(R.string.unable_to_play_audio));
                    }
                });
                return call;
            } else listener.onAudioFailed(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }

        return null;
    }

    public void loginWithOAuth(final String endPoint, final String clientId, final String clientSecret, final String grant_type,
                               final String username, final String password, final String scope, final SplashActivity.AuthCallback callback) throws Exception {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {

                HashMap<String, String> body = new HashMap<>();
                body.put("client_id", clientId);
                body.put("client_secret", clientSecret);
                body.put("grant_type", grant_type);
                body.put("username", username);
                body.put("password", password);
                body.put("scope", scope);

                b_2<OAuthModel> call = apiService.loginOAuth(endPoint, body);
                call.z(new d_2<OAuthModel>() {
                    @Override
                    public void a(b_2<OAuthModel> call, l<OAuthModel> response) {
                        OAuthModel token = response.a();
                        callback.onTokenReceived(token);
                    }
                    @Override
                    public void b(b_2<OAuthModel> call, Throwable t) {
                        // Forwards the Throwable's message, which may be null.
                        callback.onAuthFailure(t.getMessage());
                    }
                });
            } else callback.onAuthFailure(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    public interface ApiEndpoints {
        @f_2
        h.b_2<List<LanguageModel>> fetchLanguages(@i("Authorization") String authToken, @x String endPoint);

        @k("Accept: application/json")
        @e_2
        @o
        h.b_2<FavouriteMainModel> fetchFavourites(@i("Authorization") String authToken, @x String endPoint, @c_2("user_id") int userId);

        @k("Accept: application/json")
        @e_2
        @o
        h.b_2<MyAudiosMainModel> fetchMyAudios(@i("Authorization") String authToken, @x String endPoint, @c_2("user_id") int userId);

        @k("Accept: application/json")
        @e_2
        @o
        h.b_2<VerifyPhoneNumModel> verifyPhoneNumber(@i("Authorization") String authToken, @x String endPoint, @c_2("phone_number") String phoneNumber);

        @k("Accept: application/json")
        @e_2
        @o
        h.b_2<ProfileModel> updateProfile(@i("Authorization") String authToken, @x String endPoint,  @c_2("phone_number") String phoneNumber, @c_2("email_id") String emailId, @c_2("language") String language, @c_2("age") String age,
                                          @c_2("gender") String gender, @c_2("display_name") String displayName);

        @k("Accept: application/json")
        @e_2
        @o
        h.b_2<SearchMainModel> searchAudios(@i("Authorization") String authToken, @x String endPoint, @c_2("search_text") String searchText, @c_2("page_id") int pageId, @c_2("user_id") int userId, @c_2("search_type") String searchType, @c_2("type") String type);

        @k("Accept: application/json")
        @e_2
        @o
        h.b_2<CategoryMainModel> fetchCategoryAudios(@i("Authorization") String authToken, @x String endPoint, @c_2("category_id") int categoryId, @c_2("page_id") int pageId, @c_2("user_id") int userId, @c_2("type") String type);

        @k("Accept: application/json")
        @e_2
        @o
        h.b_2<ConfigurationMainModel> fetchConfiguration(@i("Authorization") String authToken, @x String endPoint, @c_2("user_id") int userId, @c_2("language") String language);

        @k("Accept: application/json")
        @e_2
        @o
        h.b_2<UploadAudioMainModel> uploadAudio(@i("Authorization") String authToken, @x String endPoint, @c_2("user_type") String userType, @c_2("file_id") String fileId, @c_2("file_name") String fileName,
                                                @c_2("title") String title, @c_2("film_name") String filmName, @c_2("category_id") String categoryId, @c_2("audio_length") String audioLength,
                                                @c_2("language") String language, @c_2("hero_name") String heroName, @c_2("heroine_name") String heroineName, @c_2("villan_name") String villanName,
                                                @c_2("comedian_name") String comedianName, @c_2("combo_actor_name") String comboActorName, @c_2("year") String year, @c_2("user_id") String userId);

        @k("Accept: application/json")
        @e_2
        @o
        h.b_2<UpdateFavMainModel> updateFavourite(@i("Authorization") String authToken, @x String endPoint, @c_2("user_id") int userId, @c_2("audio_id") int audiodId);

        /**
         * The boolean receives the unfav value from updateFavourite.
         */
        @k("Accept: application/json")
        @e_2
        @o
        h.b_2<UpdateFavMainModel> updateFavouriteFlag(@i("Authorization") String authToken, @x String endPoint, @c_2("user_id") int userId, @c_2("audio_id") int audiodId, @c_2("update") boolean update);

        @k("Accept: application/json")
        @e_2
        @o
        h.b_2<ReportAudioModel> reportAudio(@i("Authorization") String authToken, @x String endPoint, @c_2("report_id") int reportId, @c_2("audio_id") int audioId);

        @f_2
        h.b_2<d0> downloadAudio(@x String url);

        @k("Accept: application/json")
        @e_2
        @o
        h.b_2<AutoCompleteMainModel> autoCompleteFileType(@i("Authorization") String authToken, @x String endPoint, @c_2("type") String type, @c_2("file_type") String file_type, @c_2("language") String language);

        @k("Accept: application/json")
        @e_2
        @o
        h.b_2<AutoCompleteMainModel> autoComplete(@i("Authorization") String authToken, @x String endPoint, @c_2("type") String type, @c_2("search_text") String search_text, @c_2("file_type") String file_type, @c_2("language") String language);

        @k("Accept: application/json")
        @o
        h.b_2<OAuthModel> loginOAuth(@x String dynamicEndpoint, @a_2 HashMap<String, String> body);
    }
}
