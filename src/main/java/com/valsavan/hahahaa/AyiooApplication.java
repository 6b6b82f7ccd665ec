package com.valsavan.hahahaa;

import android.app.Application;
import android.content.Context;

import c.a.a.g_2;

import com.activeandroid.ActiveAndroid;
import com.facebook.stetho.Stetho;
import com.google.gson.Gson;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.FontUtils;

import e.x;

import h.m;
import h.p.a.a_2;

import java.util.concurrent.TimeUnit;

public class AyiooApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The database initializes before appContext is set, so getInstance() returns null during
        // ActiveAndroid initialization.
        initDatabase();
        // The static getters return null until onCreate has reached these assignments.
        appContext = this;
        gson = new Gson();
        applyTypeFaceToAll();
        // Each Retrofit instance gets its own HTTP client, built with identical timeouts.
        configServiceApi();
        configContentApi();
        configStethoInitializer();
    }

    private static Context appContext;
    private static Gson gson;
    private static m apiRetrofit;
    private static m mediaRetrofit;
    private void initDatabase() { ActiveAndroid.initialize(this); }

    public static AyiooApplication getInstance() {
        // The cast holds because appContext is only ever assigned this Application.
        return (AyiooApplication) appContext;
    }

    private void applyTypeFaceToAll() {
        FontUtils.applyFont(getApplicationContext(), "SERIF", "proxima-nova-regular.ttf");}

    /**
     * Three builder timeouts are all set to AppConstants.defaultTimeout seconds.
     */
    private x createHttpClient() {
        return new x.b_2()
                .c(AppConstants.defaultTimeout, TimeUnit.SECONDS)
                .e(AppConstants.defaultTimeout, TimeUnit.SECONDS)
                .d(AppConstants.defaultTimeout, TimeUnit.SECONDS)
                .a();
    }

    private void configServiceApi() {
        // API calls use baseUrl and content calls use s3BaseUrl; both share the converter from
        // a_2.d().
        apiRetrofit = new m.b_2().b(AppConstants.baseUrl)
                .a(a_2.d())
                .f(createHttpClient())
                .d();
    }

    private void configContentApi() {
        mediaRetrofit = new m.b_2().b(AppConstants.s3BaseUrl)
                .a(a_2.d())
                .f(createHttpClient())
                .d();
    }

    private void configStethoInitializer() {
        Stetho.InitializerBuilder initializer = Stetho.newInitializerBuilder(this);
        initializer.enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this));
        Stetho.initialize(initializer.build());
    }

    public static m getApiRetrofit() {
        return apiRetrofit;
    }

    public static m getMediaRetrofit() {
        return mediaRetrofit;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Both memory callbacks forward to g_2.i(this); onTrimMemory also passes the level through
        // unchanged.
        g_2.i(this).h();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        g_2.i(this).s(level);

    }
}
