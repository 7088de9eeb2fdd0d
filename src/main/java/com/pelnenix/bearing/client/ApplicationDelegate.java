package com.pelnenix.bearing.client;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application, named in the manifest. It keeps the application context for the code
 * that has none of its own, such as storage and the services.
 */
public class ApplicationDelegate extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
