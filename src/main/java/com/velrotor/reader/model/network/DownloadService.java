package com.velrotor.reader.model.network;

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
 * marked deleted and starts the downloads that may run, at most maxParallelDownloads at once.
 */
public class DownloadService extends Service {

    public static int maxParallelDownloads = 1;

    private static final Executor executor = Executors.newFixedThreadPool(2);

    private final Map<Long, DownloadInfo> downloads = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                updateDownloads();
            }
        });
        return START_NOT_STICKY;
    }

    private synchronized void updateDownloads() {
        DatabaseHelper database = DatabaseHelper.getInstance(this);
        Cursor cursor = database.getDownloads();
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
                        Catalog.deleteFiles(catalog);
                        database.deleteCatalog(catalog);
                    }
                    database.deleteDownload(id);
                    downloads.remove(id);
                } else if (!Downloads.Impl.isStatusCompleted(info.status)) {
                    info.startDownload(executor);
                }
            }
        } finally {
            cursor.close();
        }
    }
}
