package com.velrotor.reader.utilities;

import android.content.Context;
import android.content.Intent;

/**
 * Helpers for starting the app's screens.
 */
public final class ActivityUtility {

    private ActivityUtility() {
    }

    /**
     * The screen that a reader screen goes back to: the app's launcher screen, the kiosk.
     */
    public static Intent getParentIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}
