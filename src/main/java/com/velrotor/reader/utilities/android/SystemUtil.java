package com.velrotor.reader.utilities.android;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;

/**
 * Device-wide behaviour settings.
 */
public final class SystemUtil {

    private SystemUtil() {
    }

    /**
     * Whether the kiosk closes when it opens the reader, so that Back leaves the app.
     */
    public static boolean shouldFinishOnOpen() {
        return Application.getAppResources().getBoolean(R.bool.finish_kiosk_on_open);
    }
}
