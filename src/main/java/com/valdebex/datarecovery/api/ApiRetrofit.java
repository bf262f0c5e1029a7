/*
 * Builds one Retrofit client lazily on the first getInstance call. It reads the base url from a
 * string resource through the application context, uses Gson for bodies and returns RxJava
 * Observables; every ApiService call goes through it.
 */
package com.valdebex.datarecovery.api;

import com.valdebex.datarecovery.DataRecoveryApp;
import com.valdebex.datarecovery.R;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the backend at the base url of the setting api_base_url.
 */
public class ApiRetrofit {
    private static ApiRetrofit instance;
    private final ApiService apiService;

    private ApiRetrofit() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DataRecoveryApp.getContext().getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Synchronized, so callers on two threads still share one instance; the first call must come
     * after the application's onCreate has stored the context.
     */
    public static synchronized ApiRetrofit getInstance() {
        if (instance == null) {
            instance = new ApiRetrofit();
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }
}
