/*
 * Stand-in for comScore's analytics entry point (the comScore SDK is not served here). It keeps
 * the settings, the persistent labels, whether the app is in the foreground and each view call,
 * so that they can be read back; nothing is sent anywhere.
 */
package com.comscore.analytics;

import android.content.Context;

import com.comscore.utils.TransmissionMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class comScore {

    private static Context appContext;
    private static String customerC2;
    private static String publisherSecret;
    private static String appName;
    private static TransmissionMode liveTransmission;
    private static TransmissionMode offlineTransmission;
    private static final HashMap<String, String> labels = new HashMap<>();
    private static final List<Map<String, String>> views = new ArrayList<>();
    private static boolean foreground;

    private comScore() {
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void setCustomerC2(String c2) {
        customerC2 = c2;
    }

    public static String getCustomerC2() {
        return customerC2;
    }

    public static void setPublisherSecret(String secret) {
        publisherSecret = secret;
    }

    public static void setAppName(String name) {
        appName = name;
    }

    public static void allowLiveTransmission(TransmissionMode mode) {
        liveTransmission = mode;
    }

    public static void allowOfflineTransmission(TransmissionMode mode) {
        offlineTransmission = mode;
    }

    public static synchronized void setLabels(HashMap<String, String> newLabels) {
        labels.putAll(newLabels);
    }

    public static synchronized HashMap<String, String> getLabels() {
        return new HashMap<>(labels);
    }

    public static void onEnterForeground() {
        foreground = true;
    }

    public static void onExitForeground() {
        foreground = false;
    }

    public static boolean isForeground() {
        return foreground;
    }

    /**
     * Records a view with the persistent labels under the view's own.
     */
    public static synchronized void view(HashMap<String, String> viewLabels) {
        Map<String, String> event = new HashMap<>(labels);
        event.putAll(viewLabels);
        views.add(event);
    }

    public static synchronized List<Map<String, String>> getViews() {
        return new ArrayList<>(views);
    }
}
