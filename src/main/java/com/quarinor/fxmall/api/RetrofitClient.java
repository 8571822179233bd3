/*
 * Builds a new Retrofit for the given base address on every call, with no caching. Its service
 * methods return RxJava 2 Observables, and fastjson converts the bodies.
 */
package com.quarinor.fxmall.api;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class RetrofitClient {

    private RetrofitClient() {
    }

    /**
     * A Retrofit for the base address, with RxJava 2 calls and fastjson bodies.
     */
    public static Retrofit getInstance(String baseUrl) {
        // Retrofit's builder throws IllegalArgumentException if the base URL's path does not end
        // in "/", so callers must pass addresses with the trailing slash.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(Retrofit2ConverterFactory.create())
                .build();
    }
}
