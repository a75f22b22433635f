/*
 * Runs one catalog download across the AsyncTask callbacks. onPreExecute shows a preparing
 * notification and broadcasts that the download is running. doInBackground orders the pages,
 * re-reads the download row before each one, fetches that page's files and records the byte total.
 * onProgressUpdate refreshes the notification and broadcasts again. onPostExecute stores the final
 * status, shows completion or removes the notification, restarts the service when a retry is due
 * and broadcasts the end state.
 */
package com.velrotor.reader.model.network;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.model.content.AbstractCatalogData;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.DownloadUrls;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.image.Utils;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.utilities.strings.Replace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Downloads a catalog's page files (the glyph file of each page and its backdrop image, where the
 * urls name one), the prioritised page first, with progress and completion notifications, and tells
 * the screens as each page arrives. It stops between pages when the download is paused or deleted.
 */
public class DownloadCatalogTask extends AsyncTask<Void, Integer, Integer> {

    /**
     * Receivers register for this action to follow download state; updateDownloadState sets the
     * extras customer, catalog, running and completed.
     */
    public static final String ACTION_DOWNLOAD_STATE = "com.velrotor.reader.DOWNLOAD_STATE";

    private static final String tag = DownloadCatalogTask.class.getSimpleName();

    private final Context context;
    private final Catalog catalog;
    private final DownloadUrls urls;
    private final DownloadInfo downloadInfo;
    private final DownloadNotifier notifier;

    public DownloadCatalogTask(Context context, Catalog catalog, DownloadUrls urls, DownloadInfo downloadInfo) {
        this.context = context;
        this.catalog = catalog;
        this.urls = urls;
        this.downloadInfo = downloadInfo;
        this.notifier = new DownloadNotifier(context, catalog);
    }

    /**
     * Both files of a page share the stem page_<n> in the catalog's directory, e.g. page 3 gives
     * page_3.glyphs here and page_3.jpg below.
     */
    public static String getVectorFileName(AbstractCatalogData catalog, int page) {
        return Catalog.getDirectory(catalog) + "/page_" + page + ".glyphs";
    }

    public static String getBackdropFileName(AbstractCatalogData catalog, int page) {
        return Catalog.getDirectory(catalog) + "/page_" + page + ".jpg";
    }

    /**
     * Tells the screens that a catalog's download is running or has completed.
     */
    public static void updateDownloadState(String customer, int catalogId, boolean running, boolean completed) {
        Intent intent = new Intent(ACTION_DOWNLOAD_STATE);
        intent.putExtra("customer", customer);
        intent.putExtra("catalog", catalogId);
        intent.putExtra("running", running);
        intent.putExtra("completed", completed);
        // Sent through LocalBroadcastManager, so only receivers inside this app get it.
        LocalBroadcastManager.getInstance(Application.getAppContext()).sendBroadcast(intent);
    }

    @Override
    protected void onPreExecute() {
        notifier.showPreparing(catalog.getPages());
        updateDownloadState(catalog.getCustomer(), catalog.getCatalogId(), true, false);
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        DatabaseHelper database = DatabaseHelper.getInstance(context);
        long started = System.currentTimeMillis();
        long bytes = 0;
        List<Integer> pages = new ArrayList<>();
        // Pages are 1-based, so a prioritizePage of 0 or one beyond the page count is ignored.
        // Example: 5 pages with prioritizePage 3 give the order 3, 1, 2, 4, 5.
        if (downloadInfo.prioritizePage > 0 && downloadInfo.prioritizePage <= catalog.getPages()) {
            pages.add(downloadInfo.prioritizePage);
        }
        for (int page = 1; page <= catalog.getPages(); page++) {
            // Leaves out the prioritised page so it is not fetched twice.
            if (!pages.contains(page)) {
                pages.add(page);
            }
        }
        int done = 0;
        try {
            for (int page : pages) {
                // The row is read fresh before each page, so a pause or delete recorded after the
                // task started takes effect at the next page boundary; a missing row is treated
                // like a deleted one.
                DownloadInfo current = database.getDownloadInfo(downloadInfo.downloadId);
                if (current == null || current.deleted) {
                    return Downloads.Impl.STATUS_HTTP_DATA_ERROR;
                }
                // A control value of 1 ends the task with the paused status; files already stored
                // stay and are skipped by fetch when the download runs again.
                if (current.control == 1) {
                    return Downloads.Impl.STATUS_PAUSED_BY_APP;
                }
                // fetch returns 0 for a file already stored or for an absent url template, so
                // bytes counts only what this run transferred.
                bytes += fetch(urls.vectorUrl, page, getVectorFileName(catalog, page));
                bytes += fetch(urls.backdropUrl, page, getBackdropFileName(catalog, page));
                done++;
                ContentValues values = new ContentValues();
                // current_bytes holds the running total over all pages done so far, not the size
                // of this page.
                values.put("current_bytes", bytes);
                database.updateDownload(downloadInfo.downloadId, values, null);
                // onProgressUpdate reads these by position: values[0] is pages done, values[1] the
                // byte total and values[2] the average speed.
                publishProgress(done, (int) bytes, (int) bytesPerSecond(bytes, started));
            }
        } catch (IOException e) {
            L.warn(tag, e.getMessage(), e);
            ContentValues values = new ContentValues();
            // Any I/O error ends the whole task: the failure count is set one above the count the
            // task started with, the message is kept, and STATUS_WAITING_TO_RETRY makes
            // onPostExecute restart the service.
            values.put("numfailed", downloadInfo.numFailed + 1);
            values.put("errorMsg", e.getMessage());
            database.updateDownload(downloadInfo.downloadId, values, null);
            return Downloads.Impl.STATUS_WAITING_TO_RETRY;
        }
        // Reached only after every page in the list was processed, so done equals the page count.
        catalog.setDownloadedPages(done);
        database.updateCatalog(catalog);
        // Reports the duration in whole seconds together with the average speed.
        TrackingUtilities.getInstance().downloadCompleted(catalog, (System.currentTimeMillis() - started) / 1000, false,
                bytesPerSecond(bytes, started));
        return Downloads.Impl.STATUS_SUCCESS;
    }

    /**
     * The average speed since the start, in bytes a second.
     */
    private static long bytesPerSecond(long bytes, long started) {
        // Elapsed time is at least 1 ms, so the division is never by zero; e.g. 2,000,000 bytes in
        // 4,000 ms gives 500,000 bytes a second.
        return bytes * 1000 / Math.max(1, System.currentTimeMillis() - started);
    }

    private long fetch(String template, int page, String fileName) throws IOException {
        // A null or empty template means this kind of file is not offered, and an existing file is
        // kept, which lets a resumed download skip the pages it already has.
        if (template == null || template.isEmpty() || Storage.getInstance().exists(fileName)) {
            return 0;
        }
        Response response = null;
        try {
            // The template's PAGE placeholder is replaced with the page number to form the url of
            // that page's file.
            response = URLHelper.fetchUrl(Replace.from(template).put("PAGE", page).format().toString());
            // Whatever saveStream returns is added to the byte total in doInBackground.
            return Storage.getInstance().saveStream(response.body().byteStream(), fileName);
        } finally {
            Utils.closeQuietly(response);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Speed is updated from the byte total and bytes a second, and progress from pages done
        // and the byte total.
        notifier.updateSpeed(values[1], values[2]);
        notifier.updateProgress(values[0], values[1]);
        // a page's files have arrived
        updateDownloadState(catalog.getCustomer(), catalog.getCatalogId(), true, false);
    }

    @Override
    protected void onPostExecute(Integer status) {
        // The final status is written to the database before the service may be restarted below,
        // because the service reads statuses from that table.
        DatabaseHelper.getInstance(context).updateDownloadStatus(downloadInfo.downloadId, status);
        downloadInfo.status = status;
        if (status == Downloads.Impl.STATUS_SUCCESS) {
            notifier.showCompleted();
        } else {
            notifier.cancelNotification();
        }
        // Only the retry status restarts the service here; paused and deleted endings do not.
        if (status == Downloads.Impl.STATUS_WAITING_TO_RETRY) {
            // the service plans the retry
            new DownloadManager().startDownloadService();
        }
        // completed is true only for success, and running is now false for every outcome.
        updateDownloadState(catalog.getCustomer(), catalog.getCatalogId(), false, status == Downloads.Impl.STATUS_SUCCESS);
    }
}
