package com.jalneto.cbeebies;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps the application context for code that has no context of its own.
 */
public class CBeebiesApplication extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
