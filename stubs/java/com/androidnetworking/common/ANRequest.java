package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for ANRequest of the Fast Android Networking library (com.androidnetworking), which no
 * registry serves. One built HTTP call: it runs on OkHttp's background threads and hands the
 * answer to the listener on the Android main thread. An HTTP error status ends in onError with that
 * status and "responseFromServerError"; no answer at all ends in onError with 0 and
 * "connectionError".
 */
public class ANRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Request request;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ANRequest(Request request) {
        this.request = request;
    }

    public void getAsString(final StringRequestListener listener) {
        AndroidNetworking.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(listener, new ANError(0, "connectionError", null, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    deliverError(listener, new ANError(0, "connectionError", null, e));
                    return;
                } finally {
                    response.close();
                }
                if (response.isSuccessful()) {
                    mainHandler.post(() -> listener.onResponse(body));
                } else {
                    deliverError(listener, new ANError(response.code(), "responseFromServerError", body, null));
                }
            }
        });
    }

    private void deliverError(final StringRequestListener listener, final ANError error) {
        mainHandler.post(() -> listener.onError(error));
    }

    /** What the three builders share: URL, headers, tag and priority. */
    abstract static class Builder<B extends Builder<B>> {

        final HttpUrl.Builder url;
        final Request.Builder request = new Request.Builder();

        Builder(String url) {
            this.url = HttpUrl.get(url).newBuilder();
        }

        abstract B self();

        abstract RequestBody body();

        public B addHeaders(String key, String value) {
            request.addHeader(key, value);
            return self();
        }

        public B setTag(Object tag) {
            request.tag(tag);
            return self();
        }

        /** OkHttp runs calls in the order they come; the level is accepted and has no effect. */
        public B setPriority(Priority priority) {
            return self();
        }

        public ANRequest build() {
            request.url(url.build());
            RequestBody body = body();
            if (body != null) {
                request.post(body);
            }
            return new ANRequest(request.build());
        }
    }

    public static class GetRequestBuilder extends Builder<GetRequestBuilder> {

        public GetRequestBuilder(String url) {
            super(url);
        }

        @Override
        GetRequestBuilder self() {
            return this;
        }

        @Override
        RequestBody body() {
            return null;
        }

        public GetRequestBuilder addQueryParameter(String key, String value) {
            url.addQueryParameter(key, value);
            return this;
        }
    }

    /** POST: parameters go in the query string; the body is the JSON object if one was added, else empty. */
    public static class PostRequestBuilder extends Builder<PostRequestBuilder> {

        private JSONObject jsonBody;

        public PostRequestBuilder(String url) {
            super(url);
        }

        @Override
        PostRequestBuilder self() {
            return this;
        }

        @Override
        RequestBody body() {
            if (jsonBody != null) {
                return RequestBody.create(JSON, jsonBody.toString());
            }
            return RequestBody.create(null, new byte[0]);
        }

        public PostRequestBuilder addQueryParameter(String key, String value) {
            url.addQueryParameter(key, value);
            return this;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            jsonBody = jsonObject;
            return this;
        }
    }

    /** UPLOAD: a multipart/form-data POST of the parameters and files. */
    public static class MultiPartBuilder extends Builder<MultiPartBuilder> {

        private final MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);

        public MultiPartBuilder(String url) {
            super(url);
        }

        @Override
        MultiPartBuilder self() {
            return this;
        }

        @Override
        RequestBody body() {
            return multipart.build();
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            multipart.addFormDataPart(key, value);
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
            multipart.addFormDataPart(key, file.getName(), RequestBody.create(mediaType, file));
            return this;
        }
    }
}
