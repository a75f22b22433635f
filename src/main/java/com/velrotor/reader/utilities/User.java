/*
 * Static accessors over one private SharedPreferences file that holds the user's sign-in values,
 * display name, ids and custom profile fields. String getters return an empty string when a key is
 * absent. The email, password, subscription number and voucher savers commit synchronously and,
 * only on success, call TrackingUtilities.notifyUserLoginChanged, while flags, display name,
 * custom data and ids are written with apply. The preferences are loaded during class
 * initialization from Application.getAppContext(), so that context must exist before User is first
 * touched.
 */
package com.velrotor.reader.utilities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.utilities.statistic.GoogleTagManagerTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps track of the stored user preferences
 */
public class User {

    private static final String TAG = User.class.getSimpleName();
    /**
     * Fetched once when the class is initialized and shared by every method.
     */
    private static final SharedPreferences preferences= Application.getAppContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);

    public static String getEmail() {
        return preferences.getString("user_email", "");
    }

    public static String getPassword() {
        return preferences.getString("user_password", "");
    }

    public static String getSubscriptionNumber() {
        return preferences.getString("user_subscription_number", "");
    }

    public static String getVoucher() { return preferences.getString("user_voucher", ""); }

    public static boolean saveCredentials(String email, String password) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("user_email", email);
        edit.putString("user_password", password);

        // commit blocks until the write finishes and returns whether it succeeded; trackers are
        // told only after a successful write.
        boolean committed = edit.commit();

        if(committed)
        {
            TrackingUtilities.getInstance().notifyUserLoginChanged();
        }

        return committed;
    }

    public static boolean saveSubscriptionNumber(String subscriptionNumber) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("user_subscription_number", subscriptionNumber);

        boolean committed = edit.commit();

        if(committed)
        {
            TrackingUtilities.getInstance().notifyUserLoginChanged();
        }

        return committed;
    }

    public static boolean saveVoucher(String voucher) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("user_voucher", voucher);

        boolean committed = edit.commit();

        if(committed)
        {
            TrackingUtilities.getInstance().notifyUserLoginChanged();
        }

        return committed;
    }

    /**
     * True if any of the four values is non-empty; after clearCredentials all four read back as
     * empty, so this returns false.
     */
    public static boolean hasAnyCredentials() {
        return getEmail().length() > 0
                || getPassword().length() > 0
                || getSubscriptionNumber().length() > 0
                || getVoucher().length() > 0;
    }

    public static boolean isCredentialsUsed() {
        return preferences.getBoolean("user_credentials_used", false);
    }

    public static void setCredentialsUsed(boolean credentialsUsed) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("user_credentials_used", credentialsUsed);
        edit.apply();
    }

    public static boolean isCredentialsFromSmartLock() {
        return preferences.getBoolean("user_credentials_from_smart_lock", false);
    }

    public static void setCredentialsFromSmartLock(boolean fromSmartLock) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("user_credentials_from_smart_lock", fromSmartLock);
        edit.apply();
    }

    /**
     * Putting null for a key removes it, so the getters fall back to "". The returned value
     * reflects only the credential commit, not the flag, display name and custom-data writes that
     * follow.
     */
    public static boolean clearCredentials() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("user_email", null);
        edit.putString("user_password", null);
        edit.putString("user_subscription_number", null);
        edit.putString("user_voucher", null);

        boolean committed = edit.commit();

        setCredentialsUsed(false);
        setCredentialsFromSmartLock(false);
        // Passing null removes the display name, so getDisplayName returns "".
        setDisplayName(null);

        clearCustomData();

        return committed;
    }

    public static String getDisplayName() {
        return preferences.getString("user_display_name", "");
    }

    public static void setDisplayName(String displayName) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("user_display_name", displayName);
        edit.apply();
    }

    public static List<String> getAccountEmails() {
        List<String> accountEmails = new ArrayList<String>();

        // Only accounts of type "com.google" are read, and only names that match the platform
        // email pattern are kept; the result can be empty.
        Account[] accounts = AccountManager.get(Application.getAppContext()).getAccountsByType("com.google");
        for (Account account : accounts) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                accountEmails.add(account.name);
            }
        }

        return accountEmails;
    }

    public static String getCustomData(String key) {
        return preferences.getString("user_data_custom_"+key, "");
    }

    /**
     * Each key listed in the resource array is stored under "user_data_custom_" plus the key;
     * optString gives "" for keys missing from the JSON, and a null object writes nothing.
     */
    public static void saveCustomData(JSONObject data) {
        SharedPreferences.Editor edit = preferences.edit();
        String[] customKeys = Application.getAppResources().getStringArray(R.array.authenticate_user_data_custom);

        for (String customKey : customKeys) {
            if (data != null) {
                edit.putString("user_data_custom_" + customKey, data.optString(customKey));
            }
        }
        edit.apply();
    }

    /**
     * Writes "" instead of removing the keys; getCustomData returns "" in both cases.
     */
    public static void clearCustomData() {
        SharedPreferences.Editor edit = preferences.edit();

        String[] customKeys = Application.getAppResources().getStringArray(R.array.authenticate_user_data_custom);
        for (String customKey : customKeys) {
            edit.putString("user_data_custom_" + customKey, "");
        }
        edit.apply();
    }

    public static String getUserId() {
        // Falls back first to a non-empty advertising id, then to the stored unique id preference,
        // whose own default is null.
        return preferences.getString("user_id", getAdvertisingId().length() > 0 ? getAdvertisingId() : ReaderPreferenceUtilities.getString("preference_unique_id", null));
    }

    public static void setUserId(String userId){
        // Writes only when the value changes; an empty id removes the key, so getUserId falls back
        // to its defaults.
        if (!preferences.getString("user_id", "").equals(userId)) {
            L.info(TAG, "Setting user id to " + userId);
            SharedPreferences.Editor edit = preferences.edit();
            if (userId.length() > 0) {
                edit.putString("user_id", userId);
            } else {
                edit.remove("user_id");
            }
            edit.apply();
        }

        // Runs whether or not the id changed, so every GoogleTagManagerTracker refreshes on each
        // call.
        for (AbstractTracker tracker : TrackingUtilities.getInstance().getTrackers()) {
            if(tracker instanceof GoogleTagManagerTracker) {
                ((GoogleTagManagerTracker) tracker).refresh();
            }
        }
    }
    
    public static String getAdvertisingId(){
        return preferences.getString("user_advertising_id", "");
    }
    
    public static void setAdvertisingId(String advertisingId){
        // Writes and logs only when the value differs from the stored one, defaulting to "".
        if (!preferences.getString("user_advertising_id", "").equals(advertisingId)) {
            L.info(TAG, "Setting advertising id to " + advertisingId);

            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("user_advertising_id", advertisingId);
            edit.apply();
        }
    }
}
