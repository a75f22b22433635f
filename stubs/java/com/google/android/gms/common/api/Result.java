/*
 * Stand-in for Google Play services' Result (the Google Tag Manager SDK is not served here).
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
