/*
 * Stand-in for comScore's TransmissionMode (the comScore SDK is not served here).
 */
package com.comscore.utils;

public enum TransmissionMode {
    DEFAULT, WIFIONLY, PIGGYBACK, DISABLED, NEVER
}
