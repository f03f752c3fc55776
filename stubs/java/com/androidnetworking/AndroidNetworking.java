package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.interfaces.ParserFactory;

import okhttp3.OkHttpClient;

/**
 * Stand-in for AndroidNetworking of the Fast Android Networking library (com.androidnetworking),
 * which no registry serves. Holds the OkHttp client every request runs on and hands out the three
 * request builders the app uses.
 */
public class AndroidNetworking {

    private static OkHttpClient sClient;
    private static ParserFactory sParserFactory;

    private AndroidNetworking() {
    }

    public static void initialize(Context context) {
        sClient = new OkHttpClient();
    }

    /** Kept for the caller; answers are only read as Strings, so nothing parses with it. */
    public static void setParserFactory(ParserFactory parserFactory) {
        sParserFactory = parserFactory;
    }

    public static OkHttpClient getClient() {
        return sClient;
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }
}
