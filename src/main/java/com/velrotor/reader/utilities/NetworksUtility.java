/*
 * Answers connectivity questions from the system ConnectivityManager's active network. The active
 * network type is -1 whenever nothing is connected. The WiFi check builds on that type, and
 * waitForNetwork polls it. acquireWifi holds a wake lock while it waits up to about 20 s for WiFi,
 * then always releases the lock, so callers must run it off the main thread.
 */
package com.velrotor.reader.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import com.velrotor.reader.Application;

public final class NetworksUtility {

    private static final String tag = NetworksUtility.class.getSimpleName();

    private NetworksUtility() {

    }


    /**
     * A missing active network counts as disconnected, as does one that exists but is not
     * connected.
     */
    public static boolean isConnected() {

        ConnectivityManager connectivityManager = (ConnectivityManager)Application.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return (networkInfo != null) && (networkInfo.isConnected());
    }


    public static boolean isDisconnected() {

        return !isConnected();
    }


    /**
     * Returns -1 when disconnected, so isWifiConnected is false then.
     */
    public static int getActiveNetworkType() {

        ConnectivityManager connectivityManager = (ConnectivityManager)Application.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean connected = (networkInfo != null) && (networkInfo.isConnected());

        return connected ? networkInfo.getType() : -1;
    }


    public static boolean isWifiConnected() {

        return getActiveNetworkType() == ConnectivityManager.TYPE_WIFI;
    }


    /**
     * Polls for WiFi up to 10 times with delay ms between tries, so 2000 gives about 20 s at most.
     * WiFi that appears during the last sleep still returns false, and so does an interrupt, which
     * ends the wait and is kept on the thread.
     */
    public static boolean waitForNetwork(int delay) {

        int attempts = 10;

        // The WiFi check runs before each sleep, so WiFi that is already up returns true at once
        // without sleeping.
        while (attempts > 0 && !NetworksUtility.isWifiConnected()) {

            try {

                Thread.sleep(delay);

            } catch (InterruptedException e) {

                L.error(tag, e.getMessage(), e);
                Thread.currentThread().interrupt();
                return false;
            }

            attempts--;
        }

        // attempts is above zero only if the loop left because WiFi appeared.
        return attempts > 0;
    }


    /**
     * Blocks for up to ten 2000 ms sleeps while holding a wake lock, so it must not run on the
     * main thread.
     */
    public static boolean acquireWifi(Context context) {

        boolean result = true;
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK  & 0x0000ffff) | PowerManager.ACQUIRE_CAUSES_WAKEUP, tag);

        try {

            wakeLock.acquire();
            result = NetworksUtility.waitForNetwork(2000);

            if (!result) {
                L.debug(tag, "No WiFi connection!");
            }

        } finally {

            // The isHeld check avoids releasing a lock that acquire never took, for example when
            // acquire threw.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }

        return result;
    }

}
