/*
 * Static helpers that read and write single values in the app's default shared preferences. Each
 * call looks the preferences up again through the application context. Each write opens its own
 * editor and commits it with apply, so the write returns before the value reaches disk.
 */
package com.velrotor.reader.activityhelper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velrotor.reader.Application;

/**
 * The app's settings, kept in the default shared preferences that the settings screens write too.
 */
public final class ReaderPreferenceUtilities {

    private ReaderPreferenceUtilities() {
    }

    /**
     * Not cached: every helper depends on Application.getAppContext being ready at the time of the
     * call.
     */
    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(Application.getAppContext());
    }

    public static String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static void removePreference(String key) {
        preferences().edit().remove(key).apply();
    }
}
