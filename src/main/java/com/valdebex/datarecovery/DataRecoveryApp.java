package com.valdebex.datarecovery;

import android.app.Application;
import android.content.Context;

import com.valdebex.datarecovery.util.LogcatHelper;

/**
 * Gives SharedUtil and ApiRetrofit the application context and starts the log writer.
 */
public class DataRecoveryApp extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        LogcatHelper.getInstance(this).start();
    }

    public static Context getContext() {
        return context;
    }
}
