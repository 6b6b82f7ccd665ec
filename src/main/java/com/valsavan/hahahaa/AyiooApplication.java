/*
 * Application subclass that sets up shared services at process start. It initializes the
 * ActiveAndroid database, a Gson instance, an app-wide font, two Retrofit clients, Stetho and the
 * Facebook SDK, in that order. The clients are exposed through static getters, which return null
 * until onCreate has run, so they are only usable once the Application exists. Memory callbacks
 * pass trim requests on to Glide.
 */
package com.valsavan.hahahaa;

import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.facebook.stetho.Stetho;
import com.google.gson.Gson;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.FontUtils;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

public class AyiooApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initDatabase();
        // appContext is set only after initDatabase, so getInstance returns null for anything that
        // runs during database initialization.
        appContext = this;
        gson = new Gson();
        applyTypeFaceToAll();
        configServiceApi();
        configContentApi();
        configStethoInitializer();
        FacebookSdk.sdkInitialize(this);
    }

    private static Context appContext;
    private static Gson gson;
    private static Retrofit apiRetrofit;
    private static Retrofit mediaRetrofit;
    private void initDatabase() { ActiveAndroid.initialize(this); }

    public static AyiooApplication getInstance() {
        // The cast holds because the only assignment to appContext stores this Application in
        // onCreate.
        return (AyiooApplication) appContext;
    }

    private void applyTypeFaceToAll() {
        FontUtils.applyFont(getApplicationContext(), "SERIF", "proxima-nova-regular.ttf");}

    /**
     * Each call builds a new client, so the two Retrofit instances do not share a connection pool.
     * Connect, write and read timeouts all use AppConstants.defaultTimeout in seconds.
     */
    private OkHttpClient createHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(AppConstants.defaultTimeout, TimeUnit.SECONDS)
                .writeTimeout(AppConstants.defaultTimeout, TimeUnit.SECONDS)
                .readTimeout(AppConstants.defaultTimeout, TimeUnit.SECONDS)
                .build();
    }

    private void configServiceApi() {
        // API calls use baseUrl and content calls use s3BaseUrl; both share the converter from
        // GsonConverterFactory.create().
        apiRetrofit = new Retrofit.Builder().baseUrl(AppConstants.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(createHttpClient())
                .build();
    }

    private void configContentApi() {
        mediaRetrofit = new Retrofit.Builder().baseUrl(AppConstants.s3BaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(createHttpClient())
                .build();
    }

    private void configStethoInitializer() {
        // Only the WebKit inspector is enabled on the builder, using Stetho's default inspector
        // modules for this context.
        Stetho.InitializerBuilder initializer = Stetho.newInitializerBuilder(this);
        initializer.enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this));
        Stetho.initialize(initializer.build());
    }

    public static Retrofit getApiRetrofit() {
        return apiRetrofit;
    }

    public static Retrofit getMediaRetrofit() {
        return mediaRetrofit;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Both memory callbacks forward to Glide.get(this); onTrimMemory also passes the level
        // through unchanged.
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);

    }
}
