package com.velrotor.reader.receivers;

/**
 * Push messaging registration. No push service is reached from this build, so there is no
 * registration id.
 */
public final class CloudMessagingUtilities {

    private CloudMessagingUtilities() {
    }

    public static String getRegistrationId() {
        return "";
    }
}
