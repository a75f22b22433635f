/*
 * Coordinates catalogs, their download rows and DownloadService through the shared database.
 * saveCatalog is the main path: it replaces a stored catalog whose version changed, then either
 * resumes an existing unfinished download or loads the articles and template package. When the
 * download is forced, it also queues a new download row and starts the service. The pause, resume,
 * priority and delete methods change a download or catalog row and then start DownloadService,
 * which acts on the new values. No state is kept between calls; all of it lives in the database.
 */
package com.velrotor.reader.model.network;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.content.AbstractCatalogData;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.DownloadUrls;
import com.velrotor.reader.model.content.parsers.AuthenticateResponse;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.network.UpdateTemplatePackageTask;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class DownloadManager {

  private static final String logTag = DownloadManager.class.getSimpleName();

  /**
   * Runs article and template loading on the calling thread before returning; it returns false
   * only when the catalog row cannot be inserted, and true on every other path.
   */
  public boolean saveCatalog(AbstractCatalogData abstractCatalog, AuthenticateResponse auth, boolean allowNewVersion, boolean forceDownload) {

    DatabaseHelper dbHelper = DatabaseHelper.getInstance(Application.getAppContext());
    Catalog catalog = dbHelper.getCatalog(abstractCatalog.getCustomer(), abstractCatalog.getCatalogId());
    // A version mismatch, for example stored version 3 against incoming 4, discards the old files
    // and row so the newer catalog is stored from scratch.
    if (catalog != null && catalog.getVersion() != abstractCatalog.getVersion()) {
      Catalog.deleteFiles(catalog);
      dbHelper.deleteCatalog(catalog);
      catalog = null;
    }
    if (catalog == null) {
      long inserted = dbHelper.insertCatalog(abstractCatalog);
      if ((int) inserted == -1) { // Не удалось внести запись в БД.
        L.error(logTag, "Unable to insert catalogData in catalog table");
        return false;
      }
      // Reloaded from the database so the auto-delete check works on the stored row rather than on
      // the incoming data.
      catalog = dbHelper.getCatalog(abstractCatalog.getCustomer(), abstractCatalog.getCatalogId());
      autoDeleteOldCatalog(catalog);
    }

    DownloadInfo downloadInfo = getDownloadInfo(abstractCatalog.getCustomer(), abstractCatalog.getCatalogId()); // fetch the download info, if any

    // Control 0 or 1 with any status other than success counts as unfinished, for example a paused
    // download at status pending; it is resumed by clearing control rather than by adding a second
    // row.
    if (downloadInfo != null && (downloadInfo.control == 1 || downloadInfo.control == 0)
        && downloadInfo.status != Downloads.Impl.STATUS_SUCCESS) {
      resumeDownload(abstractCatalog);
      return true;
    } else {
      downloadCatalogArticles(catalog);
      updateTemplatePackage(catalog);

      if (forceDownload) { // the catalog should be downloaded

        DownloadUrls urls = new DownloadUrls(auth.getTeaserUrl(), auth.getVectorUrl(), auth.getBackdropUrl(), auth.getBackdropWebpUrl(), auth.getArchiveUrl(), auth.getReason());
        // May demote one running download to waiting before the new row is added.
        cancelRunningDownloads();
        DatabaseHelper.getInstance(Application.getAppContext()).insertDownload(catalog, urls, allowNewVersion);
        TrackingUtilities.getInstance().download(catalog, auth.getReason(), false);
        // The service is started after the insert so it can find the new row.
        Application.getAppContext().startService(new Intent(Application.getAppContext(), DownloadService.class));
      }
      return true;
    }
  }

  /**
   * Если запущено не меньше {@link DownloadService#maxParallelDownloads} загрузок,
   * переводит последнюю из запущенных в ожидание повтора.
   */
  protected void cancelRunningDownloads() {
    int runningCount = 0;
    // Ends up holding the id of the last running row in cursor order.
    long runningId = -1;
    Cursor cursor = DatabaseHelper.getInstance(Application.getAppContext()).getDownloads();
    try {
      int idColumn = cursor.getColumnIndexOrThrow("id");
      int statusColumn = cursor.getColumnIndexOrThrow("status");
      while (cursor.moveToNext()) {
        long downloadId = cursor.getLong(idColumn);
        int status = cursor.getInt(statusColumn);
        if (Downloads.Impl.STATUS_RUNNING == status) {
          runningCount++;
          runningId = downloadId;
        }
      }
    } finally {
      // Closed in finally so the cursor is released even if a column lookup throws.
      cursor.close();
    }
    // Example: with maxParallelDownloads 2 and running rows 5 then 9, the count is 2 and row 9
    // goes to waiting-to-retry; isDownloadable lets it run again once computeNextRetryTime is not
    // in the future.
    if (runningCount >= DownloadService.maxParallelDownloads && runningId > 0) {
      DatabaseHelper.getInstance(Application.getAppContext()).updateDownloadStatus(runningId, Downloads.Impl.STATUS_WAITING_TO_RETRY);
      L.debug(logTag, "Cancelled running download with id " + runningId);
    }
  }

  public static void updateTemplatePackage(Catalog catalog) {
    try {
      UpdateTemplatePackageTask.TemplatePackageInfo templatePackageInfo = UpdateTemplatePackageTask.fetchTemplatePackageInfo(catalog);
      // A null or empty zip URL means no package update is started.
      if (templatePackageInfo.getZipUrl() != null && templatePackageInfo.getZipUrl().length() > 0) {
        new UpdateTemplatePackageTask(catalog.getCustomer(), catalog.getTemplateName(), templatePackageInfo.getZipUrl(), templatePackageInfo.getHash(), null).update();
      }
    } catch (IOException e) {
      L.error(logTag, e.getMessage(), e);
    }
  }

  /**
   * Приостановливает загрузку.
   */
  public void pauseDownload(AbstractCatalogData catalog) {
    long downloadId = DatabaseHelper.getInstance(Application.getAppContext()).getDownloadId(catalog.getCustomer(), catalog.getCatalogId());
    // Control 1 is the value isDownloadable treats as paused; the service is started so it picks
    // up the change.
    DatabaseHelper.getInstance(Application.getAppContext()).updateDownloadControl(downloadId, 1);
    Application.getAppContext().startService(new Intent(Application.getAppContext(), DownloadService.class));
  }

  /**
   * Возобновляет загрузку
   */
  public boolean resumeDownload(AbstractCatalogData catalog) {
    long downloadId = DatabaseHelper.getInstance(Application.getAppContext()).getDownloadId(catalog.getCustomer(), catalog.getCatalogId());
    // Clearing control to 0 lets isDownloadable judge the download by its status again; the result
    // reports whether the row was updated.
    boolean updated = DatabaseHelper.getInstance(Application.getAppContext()).updateDownloadControl(downloadId, 0);
    Application.getAppContext().startService(new Intent(Application.getAppContext(), DownloadService.class));
    return updated;
  }

  /** 
   * Возвращает описание загрузки каталога или null, если её нет.
   */
  public DownloadInfo getDownloadInfo(String customer, int catalog) {
    long downloadId = DatabaseHelper.getInstance(Application.getAppContext()).getDownloadId(customer, catalog);
    // Any id below 0 is taken to mean that the catalog has no download row.
    if (downloadId > -1) {
      return DatabaseHelper.getInstance(Application.getAppContext()).getDownloadInfo(downloadId);
    } else {
      return null;
    }
  }

  /**
   * @return true if there are running or pending downloads
   */
  public boolean hasActiveDownloads() {

    int totalActiveDownloads = 0;

    Cursor cursor = DatabaseHelper.getInstance(Application.getAppContext()).getDownloads();
    try {
      int idColumn = cursor.getColumnIndexOrThrow("id");
      int statusColumn = cursor.getColumnIndexOrThrow("status");
      while (cursor.moveToNext()) {
        long downloadId = cursor.getLong(idColumn);
        int status = cursor.getInt(statusColumn);
        // Only running and pending rows count; paused, waiting or failed rows do not make this
        // true.
        if ((Downloads.Impl.STATUS_RUNNING == status) || (Downloads.Impl.STATUS_PENDING == status)) {
          totalActiveDownloads++;
        }
      }
    } finally {
      cursor.close();
    }
    return (totalActiveDownloads > 0);
  }

  /**
   * Помечает каталог как удаляемый и запускает сервис загрузки;
   * если пометить не удалось, удаляет каталог сразу.
   * 
   * @return true - если каталог будет удален/был удален
   */
  public boolean deleteCatalog(Catalog catalog) {
    boolean deleted = DatabaseHelper.getInstance(Application.getAppContext()).markCatalogDeleted(catalog.getCustomer(), catalog.getCatalogId());
    // Once the catalog is marked, removing its files is left to DownloadService.
    if (deleted) {
      // ставим в очередь сервис на удаление.
      Application.getAppContext().startService(new Intent(Application.getAppContext(), DownloadService.class));
    } else {// удалить физически.
      // Fallback when no row could be marked: the files are removed at once, and the result
      // reflects whether that succeeded.
      deleted = Catalog.deleteFiles(catalog);
      if (deleted == false) {
        L.debug(logTag, Application.getAppResources().getString(R.string.error_deleting_catalog, catalog.getTitle()));
      }
    }
    return deleted;
  }

  /**
   * Изменить приоритет страницы такой, чтобы загружалась она в первую очередь.
   */
  public void setPrioritizedPage(AbstractCatalogData catalog, final int pageId) {
    long downloadId = DatabaseHelper.getInstance(Application.getAppContext()).getDownloadId(catalog.getCustomer(), catalog.getCatalogId());
    ContentValues values = new ContentValues();
    values.put("prioritize_page", pageId);
    // The stored value feeds DownloadInfo.prioritizePage the next time the row is read.
    DatabaseHelper.getInstance(Application.getAppContext()).updateDownload(downloadId, values, null);
    // Когда изменение приоритета сделано, инициализировать запуск сервиса загрузки
    // если он уже не запущен.
    Application.getAppContext().startService(new Intent(Application.getAppContext(), DownloadService.class));
  }

  private static void autoDeleteOldCatalog(final Catalog c) {
    // Runs only when the build flag is on and the preference holds a day count other than "0"; a
    // non-numeric preference makes parseInt throw.
    if (Application.getAppResources().getBoolean(R.bool.auto_delete_enable)) {
      final String autoDelete = ReaderPreferenceUtilities.getString("auto_delete", "0");
      if (!"0".equals(autoDelete)) {
        final int days = Integer.parseInt(autoDelete);
        TimeZone tz = TimeZone.getTimeZone("Europe/Copenhagen");
        Calendar now = Calendar.getInstance();
        now.setTimeZone(tz);
        Calendar catalogDate = DateHelper.parseDate(c.getDate());
        // Age in fractional days: a catalog dated 8.5 days back against a setting of 7 gives 8.5 >
        // 7, so it is marked deleted and saved; its files are not touched here.
        float difference = (now.getTimeInMillis() - catalogDate.getTimeInMillis()) / (1000f * 60 * 60 * 24);

        if (difference > days) {
          c.setDeleted(true);
          DatabaseHelper.getInstance(Application.getAppContext()).updateCatalog(c);
        }
      }
    }
  }

  /**
   * Запускает загрузку службы.
   */
  public void startDownloadService() {
    Application.getAppContext().startService(new Intent(Application.getAppContext(), DownloadService.class));
  }

  /**
   * Loads the articles of a catalog, marks the catalog as fully loaded
   * and starts loading the article images.
   * 
   * @param catalog - the catalog to download articles for
   * @return - true if any articles were loaded
   */
  public static boolean downloadCatalogArticles(Catalog catalog) {
    try {
      // Article loading runs on the calling thread; only the image loading below moves to the
      // thread pool.
      DownloadXml d = new DownloadXml(Application.getAppContext(), catalog.getCustomer(), catalog.getCatalogId(), catalog.getXmlUrl(), catalog.getId(), false);
      List<Article> articles = d.download();
      // The catalog is marked fully loaded after any download that did not throw, even when no
      // articles came back.
      if (catalog.getPartialContent() != AbstractCatalogData.PartialContent.Full) {
        DatabaseHelper.getInstance(Application.getAppContext()).updatePartialContent(catalog, AbstractCatalogData.PartialContent.Full);
      }
      if (articles != null && articles.size() > 0) {
        DownloadArticleImagesTask task = new DownloadArticleImagesTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, articles);
      }
      return (articles != null && articles.size() > 0);
    } catch (IOException e) {
      L.error(logTag, e.getMessage(), e);
    } catch (SQLiteConstraintException sqle) {
      // ignored
    }
    return false;
  }

}
