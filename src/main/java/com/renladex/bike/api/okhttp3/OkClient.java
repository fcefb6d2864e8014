/*
 * Eagerly created singleton holding one OkHttpClient with a 10 s connect timeout and a 20 s read
 * timeout; callers derive per-request clients from it through newBuilder.
 */
package com.renladex.bike.api.okhttp3;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** Holds the one OkHttpClient the app shares. */
public class OkClient {
    private static final OkClient INSTANCE = new OkClient();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    public static OkClient getIns() {
        return INSTANCE;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
