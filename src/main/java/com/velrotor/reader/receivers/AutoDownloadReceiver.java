/*
 * Schedules and runs the automatic download of the newest catalog. Constructing an instance with a
 * Context registers an inexact repeating RTC_WAKEUP alarm whose PendingIntent targets this
 * receiver. The no-argument constructor serves the system when the alarm fires, and
 * cancelAutoDownload removes the alarm by rebuilding an equal PendingIntent. On each broadcast,
 * onReceive moves the network work onto a thread pool, authenticates the stored user for the
 * newest provisional, and saves that catalog only when access is granted.
 */
package com.velrotor.reader.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.parsers.AuthenticateResponse;
import com.velrotor.reader.model.network.Authenticate;
import com.velrotor.reader.model.network.DownloadManager;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.User;

import java.io.IOException;
import java.util.List;

/**
 * The automatic download of the newest catalog: making one schedules its alarm (every minute with
 * the debug setting auto_download_frenzy, else daily); the alarm downloads the newest provisional
 * when the user has access to it.
 */
public class AutoDownloadReceiver extends BroadcastReceiver {

    private static final String tag = AutoDownloadReceiver.class.getSimpleName();

    /**
     * Made by the system for the alarm.
     */
    public AutoDownloadReceiver() {
    }

    public AutoDownloadReceiver(Context context) {
        boolean frenzy = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_download_frenzy", false);
        // The first trigger is one interval from now (60,000 ms or one day), so scheduling never
        // downloads immediately; being inexact, the system may shift each run.
        long interval = frenzy ? 60 * 1000L : AlarmManager.INTERVAL_DAY;
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pendingIntent(context));
    }

    private static PendingIntent pendingIntent(Context context) {
        // Request code 0 and the same explicit intent make every call build an equal
        // PendingIntent, which is what lets cancelAutoDownload match and remove the alarm set in
        // the constructor.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AutoDownloadReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void cancelAutoDownload(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(pendingIntent(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // goAsync keeps the broadcast alive after onReceive returns so the pooled thread can do
        // network work; the finally block below must call finish exactly once.
        final PendingResult result = goAsync();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Provisional> latest = Provisional.fetchLatest();
                    if (!latest.isEmpty()) {
                        // Index 0 is taken as the newest, so this relies on the order in which
                        // fetchLatest returns provisionals.
                        Provisional newest = latest.get(0);
                        AuthenticateResponse response = Authenticate.authenticate(newest.getCustomer(), newest.getCatalogId(),
                                User.getEmail(), User.getPassword(), User.getSubscriptionNumber(), User.getVoucher(), "");
                        // A null response or a failed authentication skips the download silently;
                        // the next alarm tries again.
                        if (response != null && response.isAuthenticated()) {
                            new DownloadManager().saveCatalog(newest, response, true, true);
                        }
                    }
                } catch (IOException e) {
                    L.warn(tag, e.getMessage(), e);
                } finally {
                    // Runs on success, on IOException and on any other exception, so the broadcast
                    // is always released.
                    result.finish();
                }
            }
        });
    }
}
