package com.ixverio.mobile.android_pos_v12.appconstant;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps the application context where code without a context of its own can
 * reach it.
 */
public class MyApp extends Application {

    public static Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
    }
}
