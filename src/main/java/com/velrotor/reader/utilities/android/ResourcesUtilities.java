package com.velrotor.reader.utilities.android;

import com.velrotor.reader.Application;

/**
 * Shortcuts to the app's resources.
 */
public final class ResourcesUtilities {

    private ResourcesUtilities() {
    }

    public static String getString(int id) {
        return Application.getAppResources().getString(id);
    }
}
