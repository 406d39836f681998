/*
 * One shared OkHttpClient with 15 s connect and 30 s read timeouts serves all calls; any
 * exception, a timeout included, ends in onFailure with its message.
 */
package com.cc.chenzhou.zy.ui.utils;

import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A plain HTTP call to a whole url, made on the caller's thread: GET sends the parameters in the
 * query, other methods as a JSON body. The answer's text goes to the callback.
 */
public class UrlHttpUtils {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    public interface UrlHttpCallback {
        void onResponse(String response);

        void onFailure(String error);
    }

    public static void post(String method, String url, Map params, UrlHttpCallback callback) {
        try {
            // An unparsable url makes HttpUrl.parse return null, and the call ends in the catch.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
            RequestBody body = null;
            if ("GET".equalsIgnoreCase(method)) {
                if (params != null) {
                    for (Object key : params.keySet()) {
                        // Each value goes through String.valueOf, so {page=2} gives ?page=2 and a
                        // null value the text null.
                        urlBuilder.addQueryParameter(key.toString(), String.valueOf(params.get(key)));
                    }
                }
            } else {
                // Methods other than GET always get a JSON body, since OkHttp rejects POST without
                // one; null params give the body null.
                body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(params));
            }
            Request request = new Request.Builder().url(urlBuilder.build()).method(method.toUpperCase(), body).build();
            Response response = client.newCall(request).execute();
            // The body is read before the status check so a failure carries the server's text,
            // e.g. "500 " followed by it.
            String text = response.body().string();
            if (response.isSuccessful()) {
                callback.onResponse(text);
            } else {
                callback.onFailure(response.code() + " " + text);
            }
        } catch (Exception e) {
            callback.onFailure(String.valueOf(e.getMessage()));
        }
    }
}
