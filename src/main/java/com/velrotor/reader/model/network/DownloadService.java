/*
 * Each start queues a pass over the downloads table on AsyncTask's serial executor. The pass keeps
 * one DownloadInfo per row id across passes and refreshes it from the cursor. It removes the
 * files, catalog row and download row of entries marked deleted, and asks every unfinished
 * download to start on a shared two-thread pool. An alarm is set for the earliest pending retry so
 * that the service is started again.
 */
package com.velrotor.reader.model.network;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.IBinder;

import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.database.DatabaseHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Works through the downloads table each time it is started: removes the files of downloads
 * marked deleted and starts the downloads that may run, at most maxParallelDownloads at once. It
 * is started again when the first of the failed downloads may be retried.
 */
public class DownloadService extends Service {

    public static int maxParallelDownloads = 1;

    /**
     * Static, so every service instance shares these two threads for download work.
     */
    private static final Executor executor = Executors.newFixedThreadPool(2);

    /**
     * Keyed by download row id, so a download keeps the same DownloadInfo object from one pass to
     * the next instead of getting a fresh one.
     */
    private final Map<Long, DownloadInfo> downloads = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The serial executor runs passes one at a time and off the main thread.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                updateDownloads();
            }
        });
        // The system does not recreate the service after the process is killed; a pending retry
        // alarm starts it again.
        return START_NOT_STICKY;
    }

    private synchronized void updateDownloads() {
        DatabaseHelper database = DatabaseHelper.getInstance(this);
        Cursor cursor = database.getDownloads();
        long now = System.currentTimeMillis();
        // Long.MAX_VALUE means that no retry is pending; it is lowered to the shortest remaining
        // wait.
        long wait = Long.MAX_VALUE;
        try {
            DownloadInfo.Reader reader = new DownloadInfo.Reader(cursor);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                DownloadInfo info = downloads.get(id);
                if (info == null) {
                    info = reader.read(this);
                    downloads.put(id, info);
                } else {
                    reader.populate(info);
                }
                if (info.deleted) {
                    Catalog catalog = database.getCatalog(info.customer, info.catalogId);
                    if (catalog != null) {
                        // Files go first, then the catalog row, then the download row; a missing
                        // catalog still lets the download row be removed.
                        Catalog.deleteFiles(catalog);
                        database.deleteCatalog(catalog);
                    }
                    database.deleteDownload(id);
                    downloads.remove(id);
                } else if (!Downloads.Impl.isStatusCompleted(info.status)) {
                    // Called on every pass for every unfinished download, including those waiting
                    // to retry.
                    info.startDownload(executor);
                    long remaining = info.getRemainingWait(now);
                    // Example: retries due in 30 s and 10 s give an alarm 10 s from now, and a
                    // retry already due adds nothing.
                    if (info.status == Downloads.Impl.STATUS_WAITING_TO_RETRY && remaining > 0) {
                        wait = Math.min(wait, remaining);
                    }
                }
            }
        } finally {
            cursor.close();
        }
        if (wait != Long.MAX_VALUE) {
            // runs again when the first failed download may be retried
            AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
            // RTC does not wake the device, and setting an equal PendingIntent again replaces any
            // earlier alarm for it.
            alarms.set(AlarmManager.RTC, now + wait,
                    PendingIntent.getService(this, 0, new Intent(this, DownloadService.class), PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }
}
