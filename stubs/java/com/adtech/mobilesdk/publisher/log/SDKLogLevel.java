/*
 * Stand-in for the Adtech SDK's log levels (the Adtech SDK, an ad service, is not served here).
 */
package com.adtech.mobilesdk.publisher.log;

public enum SDKLogLevel {
    D, I, W, E
}
