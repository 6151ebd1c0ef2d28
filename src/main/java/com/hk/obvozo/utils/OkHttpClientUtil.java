/*
 * A lazily created, synchronized singleton around one OkHttpClient, so all calls share its
 * connection pool. postJson sends a JSON body and blocks until the reply arrives, so it must not
 * run on Android's main thread.
 */
package com.hk.obvozo.utils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP 请求工具类
 */
public class OkHttpClientUtil {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private static OkHttpClientUtil instance;

    private final OkHttpClient client = new OkHttpClient();

    public static synchronized OkHttpClientUtil getInstance() {
        if (instance == null) {
            instance = new OkHttpClientUtil();
        }
        return instance;
    }

    /**
     * POST a JSON body and return the response body
     */
    public String postJson(String url, String json) throws IOException {
        Request request = new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build();
        try (Response response = client.newCall(request).execute()) {
            // The body is read whatever the HTTP status, so an error page comes back as text;
            // try-with-resources then closes the response.
            return response.body().string();
        }
    }
}
