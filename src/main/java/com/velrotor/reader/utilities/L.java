package com.velrotor.reader.utilities;

import android.util.Log;

import com.velrotor.reader.Application;

/**
 * Logging that is silenced outside debug builds and debug mode, except for warnings and errors.
 */
public final class L {

    private L() {
    }

    public static boolean isLoggingEnabled() {
        return Application.isLoggingEnabled();
    }

    public static void verbose(String tag, String message) {
        if (isLoggingEnabled()) {
            Log.v(tag, String.valueOf(message));
        }
    }

    public static void debug(String tag, String message) {
        debug(tag, message, null);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        if (isLoggingEnabled()) {
            Log.d(tag, String.valueOf(message), throwable);
        }
    }

    public static void info(String tag, String message) {
        if (isLoggingEnabled()) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void warn(String tag, String message) {
        warn(tag, message, null);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, String.valueOf(message), throwable);
    }

    public static void error(String tag, String message) {
        error(tag, message, null);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
