/*
 * Holds the state of one download row and decides whether it may run now. Reader copies a cursor
 * row into the public fields. startDownload checks the pause flag, the status and the retry timing
 * in isDownloadable, marks the row running in the database and launches a DownloadCatalogTask on
 * the given executor. computeNextRetryTime and getRemainingWait share the failure count, the last
 * change time and a per-instance random offset to space retries. startDownload locks on the
 * instance, so concurrent calls on one object cannot both see no task and start two.
 */
package com.velrotor.reader.model.network;

import com.velrotor.reader.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.DownloadUrls;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;

import java.util.Random;
import java.util.concurrent.Executor;

/**
 * Выполняет, описывает и настраивает одну загрузку
 */
public class DownloadInfo {

  private static final String logTag = DownloadInfo.class.getSimpleName();
  private final Context context;
  /**
   * Database row id; Reader fills it from the id column, and startDownload writes the status back
   * under it.
   */
  public long downloadId;
  public int catalogId;
  public String customer;
  public boolean autoDownload;
  public int prioritizePage;
  public boolean deleted;
  public String errorMessage;
  public int status = Downloads.Impl.STATUS_PENDING;
  /**
   * Pause flag: 1 makes isDownloadable refuse the download whatever the status is; Reader loads it
   * from the control column.
   */
  public int control = 0;
  /**
   * Failure count; 0 makes a retry due at once, and otherwise it sets the back-off exponent.
   */
  public int numFailed;
  /**
   * Fixed delay added to lastModified; when positive it replaces the exponential back-off.
   */
  public int retryAfter;
  /**
   * Base time for retries, compared against the value of System.currentTimeMillis() passed in as
   * now.
   */
  public long lastModified;
  public long totalBytes;
  public long currentBytes;
  public DownloadUrls urls;
  /**
   * Last task started, kept so a later startDownload can see that one is still unfinished.
   */
  private DownloadCatalogTask catalogTask;
  /** Случайное смещение для времени повтора */
  private final int randomOffset;

  public DownloadInfo(Context context) {
    this.context = context;
    // Fixed once per object, so repeated retry checks for the same download agree while separate
    // downloads are spread apart.
    this.randomOffset = new Random().nextInt(1001); // 0-1000 включительно
  }

  public boolean startDownload(Executor exec) {
    synchronized (this) {
      Catalog catalog = DatabaseHelper.getInstance(Application.getAppContext()).getCatalog(customer, catalogId);
      boolean startDownload = isDownloadable() && catalog != null;
      // A task counts as busy until it reaches FINISHED, so a pending or running task blocks a new
      // one.
      boolean isServiceRunning = catalogTask != null && (catalogTask.getStatus() != AsyncTask.Status.FINISHED);
      if (startDownload && !isServiceRunning) {

        // The status is written only when it changes, so restarting an already running download
        // skips the database write.
        if (status != Downloads.Impl.STATUS_RUNNING) {
          // Отмечаем загрузку как запущенную
          status = Downloads.Impl.STATUS_RUNNING;
          DatabaseHelper.getInstance(Application.getAppContext()).updateDownloadStatus(downloadId, status);
        }

        // Только создавать задачу (и запускать её) если
        // файл не скачивается в данный момент.
        L.debug(logTag, "Starting download catalog task for catalog " + catalog.getCatalogId());
        catalogTask = new DownloadCatalogTask(context, catalog, urls, this);
        catalogTask.executeOnExecutor(exec);// вот тут-то и происходит запуск

      }
      // Каталог не подлежит загрузке.
      if ((!startDownload && catalog != null)) {
        DownloadCatalogTask.updateDownloadState(catalog.getCustomer(), catalog.getCatalogId(), false, false);
      }
      // True whenever the download is allowed and its catalog exists, even when an unfinished task
      // meant no new one was started.
      return startDownload;
    }
  }

  /**
   * Проверяет, можно ли запустить загрузку в её текущем состоянии.
   */
  private boolean isDownloadable() {
    // приостановлена
    if (this.control == 1) {
      return false;
    }

    // Numeric cases stand as written: 0, 404 and 491 are always runnable, 195 and 196 depend on
    // connectivity, 199 on mounted external storage, and 198 and any unlisted status never run.
    switch (this.status) {
    case 0:
    case Downloads.Impl.STATUS_PENDING:
    case Downloads.Impl.STATUS_RUNNING:
    case Downloads.Impl.STATUS_PAUSED_BY_APP:
    case 404:
    case 491:
    case Downloads.Impl.STATUS_HTTP_DATA_ERROR:
      return true;
    case Downloads.Impl.STATUS_WAITING_TO_RETRY:
      // повтор только после истечения времени ожидания
      long now = System.currentTimeMillis();
      // Ready once the computed retry time is not in the future; with numFailed 0 that time is
      // now, so the check passes.
      return computeNextRetryTime(now) <= now;
    case 195:
    case 196:
      return isNetworkAvailable();
    case 198:
      return false;
    case 199:
      return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    default:
      return false;
    }
  }

  public boolean isNetworkAvailable() {
    // Получаем статус сети
    return NetworksUtility.isConnected();
  }

  /**
   * @return milliseconds until this download may run again
   */
  public long getRemainingWait(long now) {
    // Finished downloads never need to run again, so the wait is effectively infinite.
    if (Downloads.Impl.isStatusCompleted(status)) {
      return Long.MAX_VALUE;
    }
    if (status == Downloads.Impl.STATUS_WAITING_TO_RETRY) {
      long retryTs = computeNextRetryTime(now);
      return (retryTs > now) ? retryTs - now : 0; // 0 - just do it ASAP
    }
    // Any other status may run at once.
    return 0;
  }

  /**
   * Вычисляет момент, когда можно повторить загрузку.
   */
  public long computeNextRetryTime(long now) {
    long next;
    if (this.numFailed == 0) {
      next = now;
    } else if (this.retryAfter > 0) {
      // A positive retryAfter takes priority over the back-off and is added to lastModified
      // unchanged.
      next = this.lastModified + this.retryAfter;
    } else {
      // Expon. back-off (учитывая случайное отклонение!!!)
      int nfail = this.numFailed - 1;
      // Example: randomOffset 250 and numFailed 3 give 1250 * 30 * 4 = 150000 ms after
      // lastModified; the first failure waits 30000 to 60000 ms, and each further one doubles
      // that.
      int waitTime = (randomOffset + 1000) * 30 * (1 << nfail);
      // Учитываем время ожидания
      next = this.lastModified + waitTime;
    }
    return next;
  }

  public static class Reader {

    private final Cursor cursor;

    public Reader(Cursor cursor) {
      this.cursor = cursor;
    }

    /**
     * Copies the cursor's current row into the given object; the cursor must already sit on a row,
     * because nothing here moves it, and a missing column makes getColumnIndexOrThrow throw.
     */
    public void populate(final DownloadInfo downloadInfo) {
      downloadInfo.downloadId = getLongColumn("id");
      downloadInfo.customer = getStringColumn("customer");
      downloadInfo.catalogId = getIntColumn("catalog");
      downloadInfo.status = getIntColumn("status");
      // Flags are true only for the value 1; any other number reads as false.
      downloadInfo.autoDownload = getIntColumn("auto_download") == 1;
      downloadInfo.prioritizePage = getIntColumn("prioritize_page");
      downloadInfo.deleted = getIntColumn("deleted") == 1;
      downloadInfo.numFailed = getIntColumn("numfailed");
      downloadInfo.totalBytes = getLongColumn("total_bytes");
      downloadInfo.currentBytes = getLongColumn("current_bytes");
      downloadInfo.lastModified = getLongColumn("lastmod");
      downloadInfo.errorMessage = getStringColumn("errorMsg");

      String teaser_url = getStringColumn("teaser_url");
      String vector_url = getStringColumn("vector_url");
      String backdrop_url = getStringColumn("backdrop_url");
      String backdrop_webp_url = getStringColumn("backdrop_webp_url");
      String archive_url = getStringColumn("archive_url");
      String reason = getStringColumn("reason");

      // Empty URL columns reach DownloadUrls as null, because getStringColumn folds empty text
      // into null.
      downloadInfo.urls = new DownloadUrls(teaser_url, vector_url, backdrop_url, backdrop_webp_url, archive_url, reason);
      synchronized (this) {
        downloadInfo.control = getIntColumn("control");
      }
    }

    /**
     * Builds a fresh DownloadInfo, so each call gets its own random offset.
     */
    public DownloadInfo read(Context context) {
      DownloadInfo info = new DownloadInfo(context);
      populate(info);
      return info;
    }

    private String getStringColumn(final String name) {
      int col = this.cursor.getColumnIndexOrThrow(name);
      String value = this.cursor.getString(col);
      // Both null and empty strings come back as null, so callers need only a null check.
      if (TextUtils.isEmpty(value)) {
        return null;
      }
      return value;
    }

    private Integer getIntColumn(String name) {
      return Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(name)));
    }

    private Long getLongColumn(String name) {
      return Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(name)));
    }
  }

}
