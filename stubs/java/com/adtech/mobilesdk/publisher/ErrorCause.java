/*
 * Stand-in for the Adtech SDK's ErrorCause (the Adtech SDK, an ad service, is not served here).
 */
package com.adtech.mobilesdk.publisher;

public enum ErrorCause {
    NO_AD, NETWORK_ERROR
}
