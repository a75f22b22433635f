/*
 * Stand-in for Google Play services' Status (the Google Tag Manager SDK is not served here).
 */
package com.google.android.gms.common.api;

public final class Status {

    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
