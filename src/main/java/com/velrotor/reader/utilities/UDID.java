package com.velrotor.reader.utilities;

import android.content.Context;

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
}
