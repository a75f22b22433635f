package com.velrotor.reader.utilities;

import android.content.Context;

import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;

import java.util.UUID;

/**
 * Makes the device's unique id that the app stores once and sends with its requests.
 */
public final class UDID {

    private UDID() {
    }

    public static String generate(Context context) {
        return UUID.randomUUID().toString();
    }

    /**
     * The device's id: made and stored the first time it is asked for, the same value after.
     */
    public static synchronized String get(Context context) {
        String udid = ReaderPreferenceUtilities.getString("preference_unique_id", null);
        if (udid == null) {
            udid = generate(context);
            ReaderPreferenceUtilities.putString("preference_unique_id", udid);
        }
        return udid;
    }
}
