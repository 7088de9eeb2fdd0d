package com.pelnenix.util;

import android.util.Log;

/**
 * The app's logger, written to android.util.Log with the method name before the message.
 */
public class CCLogger {
    public static void warn(Class<?> source, String method, String message) {
        Log.w(source.getSimpleName(), method + ": " + message);
    }

    public static void error(String tag, String method, String message, Throwable throwable) {
        Log.e(tag, method + ": " + message, throwable);
    }
}
