/*
 * Sends the app's HTTP requests through Retrofit and routes each reply to a listener supplied by a
 * screen. Every public request method first checks the network, then builds a call on apiService
 * with the caller's Authorization value and endpoint URL. It enqueues that call with a per-request
 * callback object that keeps all the arguments. When a reply is marked unauthorized, that callback
 * stores a token callback in tokenCallback and gets a new token through loginWithOAuth on a fresh
 * ApiRequester; the token callback then calls the same method here again with the saved arguments.
 * Audio files go through mediaApiService instead and are written to disk before the listener is
 * told.
 */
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

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;
import rm.com.audiowave.AudioWaveView;

/**
 * One instance is bound to one Activity, which supplies the network check, the localized error
 * strings and the context that the callbacks use to store tokens.
 */
public class ApiRequester {

    /**
     * The callback classes in this package read this directly, both for getString and to build the
     * ApiRequester that performs a token refresh.
     */
    Activity activity;
    /**
     * Both are proxies of the same ApiEndpoints interface built on different Retrofit clients, so
     * a method called on the wrong one goes to the other client's setup.
     */
    ApiEndpoints apiService, mediaApiService;
    AudioHandler localStore;
    /**
     * A response callback writes this just before it starts a login and passes the same object to
     * loginWithOAuth; each later refresh on this instance replaces it.
     */
    SplashActivity.AuthCallback tokenCallback;
    /**
     * Taken from DatabaseService once, when the instance is built; nothing in this class assigns
     * it again.
     */
    UserTableModel user;

    /**
     * The services are created from the Retrofit objects AyiooApplication returns. The callbacks
     * build a new ApiRequester for every token refresh, which repeats this setup.
     */
    public ApiRequester(Activity activity) {
        this.activity = activity;
        localStore = AyiooApplication.getApiRetrofit().create(AudioHandler.class);
        // apiService serves every call that carries an Authorization header. mediaApiService
        // comes from the media client, and only getAudioStream uses it.
        apiService = AyiooApplication.getApiRetrofit().create(ApiEndpoints.class);
        mediaApiService = AyiooApplication.getMediaRetrofit().create(ApiEndpoints.class);
        user = DatabaseService.getCurrentUser();
    }

    /**
     * Posts phone_number to endPoint. Offline, the listener gets the no_internet text at once and
     * no call is made. Online, VerifyPhoneCallback receives the reply and keeps endPoint and
     * phoneNumber so that the call can be repeated after a token refresh.
     */
    public void verifyPhoneNumber(final String authToken, final String endPoint, final String phoneNumber, final HomeActivity.VerifyPhoneCallback listener) throws Exception {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                Call<VerifyPhoneNumModel> call = apiService.verifyPhoneNumber(authToken, endPoint, phoneNumber);
                call.enqueue(new VerifyPhoneCallback(this, endPoint, phoneNumber, listener));
            } else
                listener.onVerifyFailed(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            // The original exception becomes the cause of the new one, so the stack trace of the
            // enqueue or network check is kept. The same wrapping is used in every request method
            // below.
            throw new Exception(e);
        }
    }

    /**
     * Same flow as verifyPhoneNumber with user_id as the only form field; MyAudiosCallback keeps
     * userId so that a retry asks for the same user's list.
     */
    public void fetchMyAudios(final String authToken, final String endPoint, final int userId, final MyAudiosActivity.AudioFetchListener listener) throws Exception {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                Call<MyAudiosMainModel> call = apiService.fetchMyAudios(authToken, endPoint, userId);
                call.enqueue(new MyAudiosCallback(this, endPoint, userId, listener));
            } else
                listener.onFetchFailed(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Lombok's SneakyThrows lets the wrapped checked Exception escape although this signature
     * declares no throws clause, so the compiler does not make callers catch it.
     */
    @SneakyThrows
    public void fetchLanguages(final String authToken, final String endPoint, final LanguageActivity.LanguagesCallback listener) {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                Call<List<LanguageModel>> call = apiService.fetchLanguages(authToken, endPoint);
                call.enqueue(new LanguagesCallback(this, endPoint, listener));
            } else
                listener.onLanguagesError(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Every one of the fifteen form values is a String, including categoryId, audioLength, year
     * and userId. This parameter list, ApiEndpoints.uploadAudio and the UploadAudioCallback
     * constructor must all keep the same order, because two swapped Strings still compile and
     * would send values under the wrong field names.
     */
    @SneakyThrows
    public void uploadAudio(final String authToken, final String endPoint, final String userType, final String fileId, final String fileName, final String title, final String filmName, final String categoryId,
                            final String audioLength, final String language, final String heroName, final String heroineName, final String villanName, final String comedianName, final String comboActorName, final String year, final String userId, final UploadActivity.UploadCallback listener) {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                Call<UploadAudioMainModel> call = apiService.uploadAudio(authToken, endPoint, userType, fileId, fileName, title, filmName, categoryId, audioLength, language, heroName, heroineName,
                        villanName, comedianName, comboActorName, year, userId);
                call.enqueue(new UploadAudioCallback(this, endPoint, userType, fileId, fileName, title, filmName, categoryId,
                        audioLength, language, heroName, heroineName, villanName, comedianName, comboActorName, year, userId, listener));
            } else
                listener.onUploadFailed(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Asks for suggestions by type, file_type and language with no search text, through
     * autoCompleteFileType. The AutoCompleteTextView is not used for the request; it is carried
     * through so that the listener knows which field the suggestions belong to.
     */
    @SneakyThrows
    public void fetchAutoCompleteSuggestions(final String authToken, final String endPoint, final String type, final String fileType, final String language, final UploadActivity.SuggestionCallback listener, final AutoCompleteTextView view) {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                Call<AutoCompleteMainModel> call = apiService.autoCompleteFileType(authToken, endPoint, type, fileType, language);
                call.enqueue(new AutoCompleteCallback(this, endPoint, type, fileType, language, listener, view));
            } else
                listener.onSuggestionsFailed(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Like fetchAutoCompleteSuggestions, but it adds search_text and goes through autoComplete.
     * AutoCompleteUploadCallback keeps searchText so that a retry after a token refresh asks for
     * the same text.
     */
    @SneakyThrows
    public void fetchFileAutoComplete(final String authToken, final String endPoint, final String type, final String searchText, final String fileType, final String language, final UploadActivity.SuggestionCallback listener, final AutoCompleteTextView view) {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                Call<AutoCompleteMainModel> call = apiService.autoComplete(authToken, endPoint, type, searchText, fileType, language);
                call.enqueue(new AutoCompleteUploadCallback(this, endPoint, type, searchText, fileType, language, listener, view));
            } else
                listener.onSuggestionsFailed(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Posts user_id; the reply or any error goes to the FavouriteMainCallback through
     * FavouritesCallback, and offline goes straight to onError.
     */
    public void fetchFavourites(final String authToken, final String endPoint, final int userId, final FavouriteActivity.FavouriteMainCallback callback) throws Exception {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                Call<FavouriteMainModel> call = apiService.fetchFavourites(authToken, endPoint, userId);
                call.enqueue(new FavouritesCallback(this, endPoint, userId, callback));
            } else callback.onError(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * All six profile values are sent as strings, age included. The callback keeps them, so after
     * a token refresh the update is sent again unchanged.
     */
    @SneakyThrows
    public void updateProfile(final String authToken, final String endPoint, final String phoneNumber, final String emailId, final String language, final String age, final String gender, final String displayName,
                              final ProfileListener listener) {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                Call<ProfileModel> call = apiService.updateProfile(authToken, endPoint, phoneNumber, emailId, language, age, gender, displayName);
                call.enqueue(new ProfileUpdateCallback(this, endPoint, phoneNumber, emailId, language, age, gender, displayName, listener));
            } else
                listener.onProfileError(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * The parameter orders differ: ApiEndpoints.searchAudios takes searchType before type, and
     * SearchCallback takes type, then the listener, then searchType. Each call below maps them by
     * name, so check both when changing either signature.
     */
    public void searchAudios(final String authToken, final String endPoint, final String searchText, final int pageId, final int userId, final String type,
                             final SearchActivity.SearchResultListener callback, final String searchType) throws Exception {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                Call<SearchMainModel> call = apiService.searchAudios(authToken, endPoint, searchText, pageId, userId, searchType, type);
                call.enqueue(new SearchCallback(this, endPoint, searchText, pageId, userId, type, callback, searchType));
            } else callback.onError(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Returns the enqueued Call so that the caller can cancel it, or null when offline, in which
     * case onCategoryError has already run. A retry after a token refresh enqueues a new Call that
     * is not returned to the original caller.
     */
    public Call fetchCategoryAudios(final String authToken, final String endPoint, final int categoryId, final int pageId, final int userId, final String type,
                                   final CategoryListener listener) throws Exception {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                Call<CategoryMainModel> call = apiService.fetchCategoryAudios(authToken, endPoint, categoryId, pageId, userId, type);
                call.enqueue(new CategoryCallback(this, endPoint, categoryId, pageId, userId, type, listener));
                return call;
            } else
                listener.onCategoryError(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }

        return null;
    }

    /**
     * Posts user_id and language; ConfigurationCallback keeps both for a retry.
     */
    @SneakyThrows
    public void fetchConfiguration(final String authToken, final String endPoint, final int userId, final String language, final ConfigurationListener listener) {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                Call<ConfigurationMainModel> call = apiService.fetchConfiguration(authToken, endPoint, userId, language);
                call.enqueue(new ConfigurationCallback(this, endPoint, userId, language, listener));
            } else listener.onConfigurationError(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Posts report_id and audio_id; the reply goes to ReportAudioCallback, and the offline case
     * goes to onReportFailed.
     */
    public void reportAudio(final String authToken, final String endPoint, final int reportId, final int audioId, final ReportListener listener) throws Exception {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                Call<ReportAudioModel> call = apiService.reportAudio(authToken, endPoint, reportId, audioId);
                call.enqueue(new ReportAudioCallback(this, endPoint, reportId, audioId, listener));
            } else listener.onReportFailed(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Posts user_id and audio_id with no flag. Every failure path reports the audio id along with
     * the text, so the listener can tell which item failed.
     */
    public void favouriteAudio(final String authToken, final String endPoint, final int userId, final int audiodId, final AudioDetailsListener listener) throws Exception {

        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                Call<UpdateFavMainModel> call = apiService.updateFavourite(authToken, endPoint, userId, audiodId);
                call.enqueue(new AudioFavouriteCallback(this, endPoint, userId, audiodId, listener));
            } else listener.onFavouriteFailed(audiodId, activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Like favouriteAudio, but it also sends unfav in the update form field. audioDetailsModel may
     * be null, and FavouriteUpdateCallback then reports by audio id rather than by model.
     */
    public void updateFavourite(final String authToken, final String endPoint, final int userId, final int audiodId, final AudioDetailsModel audioDetailsModel, final boolean unfav,
                                final AudioDetailsListener listener) throws Exception {

        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                Call<UpdateFavMainModel> call = apiService.updateFavouriteFlag(authToken, endPoint, userId, audiodId, unfav);
                call.enqueue(new FavouriteUpdateCallback(this, endPoint, userId, audiodId, audioDetailsModel, unfav, listener));
            } else listener.onFavouriteFailed(audiodId, activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Downloads endPoint on the media client, with no Authorization header and no token refresh.
     * The body is written to fileName before the listener is told. Returns the Call so that the
     * caller can cancel it, or null when offline after onAudioFailed has run with no_internet.
     */
    public Call getAudioStream(final String endPoint, final String fileName, final AudioWaveListener listener, final AudioWaveView barWaveView) throws Exception {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {
                Call<ResponseBody> call = mediaApiService.downloadAudio(endPoint);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Only status 200 counts as success. A file that could not be written is
                        // reported as a failure.
                        if (response.code() == 200) {
                            // The listener receives fileName and the wave view, not the body, so
                            // it reads the audio back from the written file.
                            boolean isFileDownloaded = new FileDownloader(activity).writeResponseToFile(response.body(), fileName);
                            if (isFileDownloaded)
                                listener.onAudioReady(fileName, barWaveView);
                            else
                                listener.onAudioFailed(activity.getString(R.string.unable_to_play_audio));
                            Log.w("Retro", "Success " + isFileDownloaded);
                        } else {
                            // A 403 gets the time_error text; every other non-200 status, for
                            // example 404 or 500, gets unable_to_play_audio.
                            if (response.code() == 403) {
                                listener.onAudioFailed(activity.getString(R.string.time_error));
                                response.message();
                            }
                            else {
                                listener.onAudioFailed(activity.getString(R.string.unable_to_play_audio));
                                response.message();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Connection and I/O failures get the same text as a bad status, so the
                        // listener cannot tell them apart.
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

    /**
     * Requests a token with no Authorization header. onResponse passes response.body() on whatever
     * the status: Retrofit leaves body() null for a non-2xx reply, so the AuthCallback receives
     * null and must treat that as failure, as the token callbacks in this package do.
     * onAuthFailure is reached only for transport failures and the offline case.
     */
    public void loginWithOAuth(final String endPoint, final String clientId, final String clientSecret, final String grant_type,
                               final String username, final String password, final String scope, final SplashActivity.AuthCallback callback) throws Exception {
        try {
            if (DialogUtils.isNetworkAvailable(activity)) {

                // The map is sent as the @Body of loginOAuth, so the configured converter
                // serializes it instead of form encoding; each key becomes a field name in that
                // body.
                HashMap<String, String> body = new HashMap<>();
                body.put("client_id", clientId);
                body.put("client_secret", clientSecret);
                body.put("grant_type", grant_type);
                body.put("username", username);
                body.put("password", password);
                body.put("scope", scope);

                Call<OAuthModel> call = apiService.loginOAuth(endPoint, body);
                call.enqueue(new Callback<OAuthModel>() {
                    @Override
                    public void onResponse(Call<OAuthModel> call, Response<OAuthModel> response) {
                        OAuthModel token = response.body();
                        callback.onTokenReceived(token);
                    }
                    @Override
                    public void onFailure(Call<OAuthModel> call, Throwable t) {
                        callback.onAuthFailure(t.getMessage());
                    }
                });
            } else callback.onAuthFailure(activity.getString(R.string.no_internet));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    public interface ApiEndpoints {
        /**
         * The one authorized GET; unlike the POSTs, it sends no Accept header.
         */
        @GET
        Call<List<LanguageModel>> fetchLanguages(@Header("Authorization") String authToken, @Url String endPoint);

        @Headers("Accept: application/json")
        @FormUrlEncoded
        @POST
        Call<FavouriteMainModel> fetchFavourites(@Header("Authorization") String authToken, @Url String endPoint, @Field("user_id") int userId);

        @Headers("Accept: application/json")
        @FormUrlEncoded
        @POST
        Call<MyAudiosMainModel> fetchMyAudios(@Header("Authorization") String authToken, @Url String endPoint, @Field("user_id") int userId);

        @Headers("Accept: application/json")
        @FormUrlEncoded
        @POST
        Call<VerifyPhoneNumModel> verifyPhoneNumber(@Header("Authorization") String authToken, @Url String endPoint, @Field("phone_number") String phoneNumber);

        @Headers("Accept: application/json")
        @FormUrlEncoded
        @POST
        Call<ProfileModel> updateProfile(@Header("Authorization") String authToken, @Url String endPoint,  @Field("phone_number") String phoneNumber, @Field("email_id") String emailId, @Field("language") String language, @Field("age") String age,
                                          @Field("gender") String gender, @Field("display_name") String displayName);

        @Headers("Accept: application/json")
        @FormUrlEncoded
        @POST
        Call<SearchMainModel> searchAudios(@Header("Authorization") String authToken, @Url String endPoint, @Field("search_text") String searchText, @Field("page_id") int pageId, @Field("user_id") int userId, @Field("search_type") String searchType, @Field("type") String type);

        @Headers("Accept: application/json")
        @FormUrlEncoded
        @POST
        Call<CategoryMainModel> fetchCategoryAudios(@Header("Authorization") String authToken, @Url String endPoint, @Field("category_id") int categoryId, @Field("page_id") int pageId, @Field("user_id") int userId, @Field("type") String type);

        @Headers("Accept: application/json")
        @FormUrlEncoded
        @POST
        Call<ConfigurationMainModel> fetchConfiguration(@Header("Authorization") String authToken, @Url String endPoint, @Field("user_id") int userId, @Field("language") String language);

        @Headers("Accept: application/json")
        @FormUrlEncoded
        @POST
        Call<UploadAudioMainModel> uploadAudio(@Header("Authorization") String authToken, @Url String endPoint, @Field("user_type") String userType, @Field("file_id") String fileId, @Field("file_name") String fileName,
                                                @Field("title") String title, @Field("film_name") String filmName, @Field("category_id") String categoryId, @Field("audio_length") String audioLength,
                                                @Field("language") String language, @Field("hero_name") String heroName, @Field("heroine_name") String heroineName, @Field("villan_name") String villanName,
                                                @Field("comedian_name") String comedianName, @Field("combo_actor_name") String comboActorName, @Field("year") String year, @Field("user_id") String userId);

        @Headers("Accept: application/json")
        @FormUrlEncoded
        @POST
        Call<UpdateFavMainModel> updateFavourite(@Header("Authorization") String authToken, @Url String endPoint, @Field("user_id") int userId, @Field("audio_id") int audiodId);

        /**
         * Retrofit turns the boolean into the text true or false in the update field.
         */
        @Headers("Accept: application/json")
        @FormUrlEncoded
        @POST
        Call<UpdateFavMainModel> updateFavouriteFlag(@Header("Authorization") String authToken, @Url String endPoint, @Field("user_id") int userId, @Field("audio_id") int audiodId, @Field("update") boolean update);

        @Headers("Accept: application/json")
        @FormUrlEncoded
        @POST
        Call<ReportAudioModel> reportAudio(@Header("Authorization") String authToken, @Url String endPoint, @Field("report_id") int reportId, @Field("audio_id") int audioId);

        /**
         * Returns the raw ResponseBody without conversion and sends neither an Authorization nor
         * an Accept header.
         */
        @GET
        Call<ResponseBody> downloadAudio(@Url String url);

        @Headers("Accept: application/json")
        @FormUrlEncoded
        @POST
        Call<AutoCompleteMainModel> autoCompleteFileType(@Header("Authorization") String authToken, @Url String endPoint, @Field("type") String type, @Field("file_type") String file_type, @Field("language") String language);

        @Headers("Accept: application/json")
        @FormUrlEncoded
        @POST
        Call<AutoCompleteMainModel> autoComplete(@Header("Authorization") String authToken, @Url String endPoint, @Field("type") String type, @Field("search_text") String search_text, @Field("file_type") String file_type, @Field("language") String language);

        /**
         * Not form-encoded, so the map goes through the converter as the whole body; there is no
         * Authorization parameter.
         */
        @Headers("Accept: application/json")
        @POST
        Call<OAuthModel> loginOAuth(@Url String dynamicEndpoint, @Body HashMap<String, String> body);
    }
}
