/*
 * One test sends fourteen requests through ApiRequester to an address the stub server does not
 * serve, so each is answered 404 without a body. Every listener is a dynamic proxy made by
 * listener(), and each proxy records the called method's name and last argument in one shared
 * list. The test waits until fourteen entries have arrived and sorts them, because the answers can
 * come in any order. It then compares them with the expected failure methods, each carrying "Not
 * Found". A last check on the server shows the failed favourite update changed nothing there.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.launch;
import static com.valsavan.hahahaa.AppTestSupport.waitFor;
import static com.valsavan.hahahaa.jobs.JobsSupport.appToken;
import static com.valsavan.hahahaa.jobs.JobsSupport.serverFavourites;
import static com.valsavan.hahahaa.jobs.JobsSupport.serverToken;
import static com.valsavan.hahahaa.jobs.JobsSupport.signInAsArun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.valsavan.hahahaa.AppTestSupport;
import com.valsavan.hahahaa.activity.AboutActivity;
import com.valsavan.hahahaa.activity.FavouriteActivity;
import com.valsavan.hahahaa.activity.HomeActivity;
import com.valsavan.hahahaa.activity.LanguageActivity;
import com.valsavan.hahahaa.activity.MyAudiosActivity;
import com.valsavan.hahahaa.activity.SearchActivity;
import com.valsavan.hahahaa.activity.UploadActivity;
import com.valsavan.hahahaa.api.ApiRequester;
import com.valsavan.hahahaa.listener.AudioDetailsListener;
import com.valsavan.hahahaa.listener.CategoryListener;
import com.valsavan.hahahaa.listener.ConfigurationListener;
import com.valsavan.hahahaa.listener.ProfileListener;
import com.valsavan.hahahaa.listener.ReportListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The requests of the jobs answered with an error status other than unauthorized (a path the local
 * server does not have: 404 Not Found, no body) reach their listener's failure method.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorStatusTest {

    /**
     * Shared by every proxy listener. It is synchronized so that adds from whatever thread runs a
     * callback do not interleave with the test's reads.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @Test
    public void anErrorStatusReachesTheFailureMethod() throws Exception {
        AppTestSupport.startServer();
        signInAsArun();
        // ApiRequester is built on a launched AboutActivity.
        ApiRequester requester = new ApiRequester(launch(AboutActivity.class, new Intent()));
        String token = appToken();
        requester.verifyPhoneNumber(token, "none", "+919000000001", listener(HomeActivity.VerifyPhoneCallback.class));
        requester.uploadAudio(token, "none", "user", "1", "a.mp3", "t", "f", "1", "0:10", "tamil", "", "", "", "", "", "",
                "1", listener(UploadActivity.UploadCallback.class));
        requester.fetchAutoCompleteSuggestions(token, "none", "film_name", "audio", "tamil", listener(UploadActivity.SuggestionCallback.class), null);
        requester.fetchFileAutoComplete(token, "none", "film_name", "se", "audio", "tamil", listener(UploadActivity.SuggestionCallback.class), null);
        requester.fetchFavourites(token, "none", 1, listener(FavouriteActivity.FavouriteMainCallback.class));
        requester.updateProfile(token, "none", "+919000000001", "arun@example.com", "tamil", "25", "M", "Arun", listener(ProfileListener.class));
        requester.searchAudios(token, "none", "se", 1, 1, "audio", listener(SearchActivity.SearchResultListener.class), "all");
        requester.fetchCategoryAudios(token, "none", 1, 1, 1, "audio", listener(CategoryListener.class));
        requester.fetchConfiguration(token, "none", 1, "tamil", listener(ConfigurationListener.class));
        requester.reportAudio(token, "none", 1, 101, listener(ReportListener.class));
        requester.fetchLanguages(token, "none", listener(LanguageActivity.LanguagesCallback.class));
        requester.fetchMyAudios(token, "none", 1, listener(MyAudiosActivity.AudioFetchListener.class));
        requester.favouriteAudio(token, "none", 1, 106, listener(AudioDetailsListener.class));
        requester.updateFavourite(token, "none", 1, 102, null, true, listener(AudioDetailsListener.class));

        // One entry is expected per request. A request that called two listener methods, or none,
        // would change the count and either end the wait early or time it out.
        waitFor("fourteen answers", () -> heard.size() == 14);
        // Sorted because the answers arrive in no fixed order. The expected list is alphabetical
        // and holds duplicates: two onError, two onFavouriteFailed and two onSuggestionsFailed
        // entries.
        Collections.sort(heard);
        assertEquals(Arrays.asList("onCategoryError Not Found", "onConfigurationError Not Found", "onError Not Found",
                "onError Not Found", "onFavouriteFailed Not Found", "onFavouriteFailed Not Found", "onFetchFailed Not Found",
                "onLanguagesError Not Found", "onProfileError Not Found", "onReportFailed Not Found",
                "onSuggestionsFailed Not Found", "onSuggestionsFailed Not Found", "onUploadFailed Not Found",
                "onVerifyFailed Not Found"), heard);
        // The server was not reached, so its favourites for user 1 still lack 102 after the update
        // request.
        assertFalse(serverFavourites(serverToken(), 1).contains(102));
    }

    /** A listener that notes which of its methods is called, with the last argument (the message). */
    private <T> T listener(Class<T> type) {
        // The proxy implements only the given interface. Calls to equals, hashCode or toString on
        // it also reach the handler and would be recorded as entries.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    // args is null for a method with no parameters, which is recorded with an
                    // empty suffix; otherwise the last argument, here the "Not Found" message,
                    // follows the name.
                    heard.add(method.getName() + " " + (args == null ? "" : args[args.length - 1]));
                    // Returning null is fine for void methods only; a listener method with a
                    // primitive return type would throw NullPointerException here.
                    return null;
                }));
    }
}
