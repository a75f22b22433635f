/*
 * Reads settings from the default shared preferences, each with a fallback when the key is unset.
 * Most string settings default to "DEFAULT". The ad and authentication provider checks treat
 * "DEFAULT" as matching anything in release builds, but as a literal value in debug and internal
 * builds. AppConfig reads the test mode and build config mode flags to decide which configuration
 * source to use.
 */
package com.velrotor.reader.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.device.yearclass.YearClass;
import com.velrotor.reader.Application;
import com.velrotor.reader.R;

public class DebugPrefsUtil {
    public static boolean debugEnabled = false;

    /**
     * In a release build a stored "DEFAULT" matches any requested provider. In a debug or internal
     * build it must equal the requested string. For example, stored "DEFAULT" and requested "X"
     * return true in release and false in debug.
     */
    public static boolean isAdProviderMatch(Context context, String match) {
        String provider = getAdProvider(context);
        if (("DEFAULT".equals(provider)) && (!Application.isDebugBuild() && !Application.isInternalBuild())) {
            return true;
        }
        return provider.equals(match);
    }

    /**
     * Applies the same rule as isAdProviderMatch, for the authentication provider key.
     */
    public static boolean isAuthenticationProviderMatch(Context context, String match) {
        String provider = getAuthenticationProvider(context);
        if ( ("DEFAULT".equals(provider)) && (!Application.isDebugBuild() && !Application.isInternalBuild())) {
            return true;
        }
        return provider.equals(match);
    }

    /**
     * Returns "DEFAULT" when the key is unset, which isAdProviderMatch treats specially.
     */
    public static String getAdProvider(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("ad_provider", "DEFAULT");
    }

    public static String getAuthenticationProvider(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("authentication_provider", "DEFAULT");
    }

    /**
     * Requires both the resource flag and a device year class at or above the threshold in code,
     * so older devices never use WebP even when the flag is on.
     */
    public static boolean isWebpSupported() {
        return Application.getAppResources().getBoolean(R.bool.webp_support_enabled) && YearClass.get(Application.getAppContext()) >= 2013;
    }

    public static String getAnalyticsKey() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext());
        return sharedPreferences.getString("analytics_key", "DEFAULT");
    }

    public static String getLanguage() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext());
        return sharedPreferences.getString("language", "DEFAULT");
    }

    /**
     * SharedPreferences holds registered listeners weakly, so the caller must keep its own
     * reference or the listener may be collected and stop firing.
     */
    public static void registerPreferenceListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    public static void unregisterPreferenceListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    public static String getRateDaysUntil() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext());
        return sharedPreferences.getString("rate_this_app_days_until", "DEFAULT");
    }

    public static String getRateLaunchesUntil() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext());
        return sharedPreferences.getString("rate_this_app_launches_until", "DEFAULT");
    }

    public static boolean isSpreadLandscapeSinglePageZoomed() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext());
        return sharedPreferences.getBoolean("spread_landscape_single_page_zoomed", false);
    }

    /**
     * Defaults to an empty string rather than "DEFAULT", unlike the other string settings here.
     */
    public static String getCustomRegion() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext());
        return sharedPreferences.getString("custom_region", "");
    }

    /**
     * When true, AppConfig requests the test settings URL built from the version name.
     */
    public static boolean isTestMode() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext());
        return sharedPreferences.getBoolean("test_mode", false);
    }

    /**
     * When true, AppConfig ignores both the saved config file and server updates and always uses
     * the bundled default.
     */
    public static boolean isBuildConfigMode() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext());
        return sharedPreferences.getBoolean("build_config_mode", false);
    }
}
