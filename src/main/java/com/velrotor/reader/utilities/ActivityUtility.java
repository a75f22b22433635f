package com.velrotor.reader.utilities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Helpers for starting the app's screens.
 */
public final class ActivityUtility {

    private ActivityUtility() {
    }

    /**
     * A flag from the saved state when there is one, else from the intent's extras.
     */
    public static boolean getBoolean(Intent intent, Bundle savedInstanceState, String key, boolean defaultValue) {
        if (savedInstanceState != null) {
            return savedInstanceState.getBoolean(key, defaultValue);
        }
        return intent != null ? intent.getBooleanExtra(key, defaultValue) : defaultValue;
    }

    /**
     * The screen that a reader screen goes back to: the app's launcher screen, the kiosk.
     */
    public static Intent getParentIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}
