/*
 * Sets up the app's process-wide services when the application starts: Facebook app events,
 * multidex, the networking library with a Jackson parser, and Flurry analytics. It also keeps
 * static references to itself and to its application context. Both static getters return null
 * until onCreate has run, so callers must use them only after the application has been created.
 */
package com.jaldera;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.androidnetworking.AndroidNetworking;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryPerformance;
import com.jacksonandroidnetworking.JacksonParserFactory;

public class MyApplication extends MultiDexApplication {
    private static Context context;
    private static MyApplication sInstance;
    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        MultiDex.install(this);
        context = getApplicationContext();
        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.setParserFactory(new JacksonParserFactory());
        sInstance = this;

        // Flurry is set to capture uncaught exceptions, count background sessions, log only errors
        // and record all performance metrics.
        new FlurryAgent.Builder()
                .withDataSaleOptOut(false)
                .withCaptureUncaughtExceptions(true)
                .withIncludeBackgroundSessionsInMetrics(true)
                .withLogLevel(Log.ERROR)
                .withPerformanceMetrics(FlurryPerformance.ALL)
                .build(this, "YOUR_FLURRY_API_KEY");
    }


    public static MyApplication getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        return MyApplication.context;
    }


}
