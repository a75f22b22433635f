/*
 * Stand-in for the Adtech SDK's logger (the Adtech SDK, an ad service, is not served here).
 */
package com.adtech.mobilesdk.publisher.log;

public final class SDKLogger {

    private static SDKLogLevel level = SDKLogLevel.W;

    private SDKLogger() {
    }

    public static void setLogLevel(SDKLogLevel logLevel) {
        level = logLevel;
    }

    public static SDKLogLevel getLogLevel() {
        return level;
    }
}
