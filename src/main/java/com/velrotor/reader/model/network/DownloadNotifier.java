/*
 * Shows and updates the status bar notification for one catalog's download, using (int)
 * catalog.getId() as the notification id so each call replaces the previous one. showPreparing
 * must run first, because it creates the builder that updateProgress and updateSpeed reuse.
 * showCompleted builds a separate notification under the same id with up to three article pages
 * for wearables, and cancelNotification removes the notification. createContentIntent is a static
 * helper that opens the catalog with the library as its back stack.
 */
package com.velrotor.reader.model.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;

import com.velrotor.reader.Application;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.Image;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.android.NotificationHelper;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.utilities.image.Utils;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.view.images.BitmapHelper;

import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

public class DownloadNotifier {

  private final Catalog catalog;
  private final Context context;
  private NotificationManager notificationManager;
  /**
   * Upper bound of the progress bar, set by showPreparing; updateProgress measures percentComplete
   * against it.
   */
  private int maxProgress;
  private NotificationCompat.Builder builder;
  /**
   * Latest speed sample in bytes, stored by updateSpeed and read by formatSpeed on every later
   * update.
   */
  private long lastBytes;
  /**
   * Divisor that turns byte counts into megabytes, read from a resource.
   */
  private final int bytesPerMegabyte;

  public DownloadNotifier(Context context, Catalog catalog) {
    this.context = context;
    this.catalog = catalog;
    bytesPerMegabyte = Application.getAppResources().getInteger(R.integer.bytes_in_megabyte);
    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  public void showPreparing(final int maxProgress) {
    builder = new NotificationCompat.Builder(Application.getAppContext());
    builder.setContentTitle(Application.getAppResources().getString(R.string.downloading_prepare, buildTitle(catalog)))
        .setSmallIcon(R.drawable.ic_stat_logo)
        .setContentIntent(createContentIntent(context, catalog));
    // With no progress value set yet, this first notification shows only the preparing title.
    notificationManager.notify((int) catalog.getId(), builder.build());
    this.maxProgress = maxProgress;
  }

  public void updateProgress(int percentComplete, int downloadedBytes) {
    // Needs the builder from showPreparing, so showPreparing must be called first.
    builder.setProgress(maxProgress, percentComplete, false);
    builder.setContentTitle(buildTitle(catalog));
    // Example: 5242880 downloaded bytes with a resource value of 1048576 give 5.0 megabytes for
    // the format string.
    String progressString = Application.getAppResources().getString(R.string.downloading_catalog_progress_lib, (float) downloadedBytes / bytesPerMegabyte);
    progressString += formatSpeed();
    builder.setContentText(progressString);
    notificationManager.notify((int) catalog.getId(), builder.build());
  }

  private String formatSpeed() {
    String speedPartialText;
    // Shadows the field with the sample in kilobytes, using integer division.
    long lastBytes = this.lastBytes / 1024;
    // Example: 1572864 bytes is 1536 KB, shown as 1.5 MB/s, while 512000 bytes is 500 KB, shown as
    // 500 KB/s.
    if (lastBytes >= 1024) {
      DecimalFormat df = new DecimalFormat();
      df.setMinimumFractionDigits(1);
      df.setMaximumFractionDigits(1);

      double lastMb = ((double) lastBytes) / 1024.0;
      speedPartialText = " (" + df.format(lastMb) + " MB/s)";
    } else {
      speedPartialText = " (" + lastBytes + " KB/s)";
    }
    return speedPartialText;
  }

  public void updateSpeed(int downloadedBytes, long lastBytes) {
    this.lastBytes = lastBytes;
    float unzipProgress = -1.0f;
    String progressString = Application.getAppResources().getString(R.string.downloading_catalog_progress_lib, (float) downloadedBytes
        / bytesPerMegabyte, unzipProgress);
    progressString += formatSpeed();
    // Only the size and speed text change here; the progress bar keeps whatever updateProgress
    // last set on the shared builder.
    builder.setContentText(progressString);
    notificationManager.notify((int) catalog.getId(), builder.build());
  }

  public void cancelNotification() {
    notificationManager.cancel((int) catalog.getId());
  }

  public void showCompleted() {
    String defaultTitle = Application.getAppResources().getString(R.string.app_name);
    int MAX_ARTICLES_PER_CATALOG_IN_NOTIFICATION = 3;
    String catalogName = catalog.getTitle() != null && catalog.getTitle().length() > 0 ? catalog.getTitle() : catalog.getCustomer();
    final String finalText = Application.getAppResources().getString(R.string.downloaded_catalog_with_name,
        Application.getAppResources().getString(R.string.defaultPublicationTerm), catalogName);
    String notificationText = finalText;
    notificationText = ResourcesUtilities.formatText(notificationText);

    PendingIntent contentIntent = null;
    // The tap action is attached only above API level 15; older versions get no content intent.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
      contentIntent = createContentIntent(context, catalog);
    }
    List<Article> articles = DatabaseHelper.getInstance(Application.getAppContext()).getArticles(catalog, null);
    // Sorted by Article.PriorityComparator so that its first three articles become the pages.
    Collections.sort(articles, new Article.PriorityComparator());
    NotificationCompat.WearableExtender multiStyle = null;
    // With no articles, the notification carries no wearable pages.
    if (articles.size() > 0) {
      NotificationCompat.WearableExtender style = new NotificationCompat.WearableExtender();
      for (int i = 0; i < articles.size() && i < MAX_ARTICLES_PER_CATALOG_IN_NOTIFICATION; i++) {
        style.addPage(buildArticleNotification(context, articles.get(i)));
      }
      multiStyle = style;
    }
    NotificationCompat.Builder b = NotificationHelper.createBuilder(context,
        R.drawable.ic_stat_logo, defaultTitle, notificationText, null,
        System.currentTimeMillis(), contentIntent);
    if (multiStyle != null) {
      b.extend(multiStyle);
    }
    Notification notification = b.build();
    // Reuses the catalog's id, so the progress notification is replaced rather than joined by a
    // second one.
    notificationManager.notify((int) catalog.getId(), notification);
  }

  private Notification buildArticleNotification(Context context, Article article) {

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
    builder.setContentTitle(article.getTitle());

    // Article text is rendered from HTML; a null text leaves the page without body text.
    if (article.getText() != null) {
      builder.setContentText(Html.fromHtml(article.getText()));
    }
    List<Image> images = article.getImages();
    for (Image image : images) {
      String url = image.getFileName(image.getUrl(false));
      // Images not yet saved to storage, or whose stream fails to open, are skipped.
      if (Storage.getInstance().exists(url) == false) {
        continue;
      }
      FileInputStream stream = Storage.getInstance().openInputStream(url, false);
      if (stream == null) {
        continue;
      }
      try {
        // Decoded with 400 as the size value passed to BitmapHelper; each image that decodes adds
        // its own background extender.
        Bitmap bitmap = BitmapHelper.decodeWeakReference(stream, context, 400).get();
        if (bitmap != null) {
          NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();
          extender.setHintShowBackgroundOnly(true);
          extender.setBackground(bitmap);

          builder.extend(extender);
        }
      } finally {
        // The stream is closed even if decoding throws.
        Utils.closeQuietly(stream);
      }
    }
    return builder.build();
  }

  public static PendingIntent createContentIntent(Context context, Catalog catalog) {
    PendingIntent contentIntent = null;
    // A null catalog yields a null intent, so the notification gets no tap action.
    if (catalog != null) {
      Intent catalogIntent;

      if (Application.useDynamicArticles()) {
        catalogIntent = new Intent(context, DynamicArticleActivity.class);
        catalogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The data URI carries the customer and catalog id, for example content:Catalog=news/42,
        // so intents for different catalogs differ.
        catalogIntent.setData(Uri.parse("content:Catalog=" + catalog.getCustomer() + "/" + catalog.getCatalogId()));
        catalogIntent.putExtra("extra_customer", catalog.getCustomer());
        catalogIntent.putExtra("extra_catalog_id", catalog.getCatalogId());
        catalogIntent.putExtra("extra_type", 1);
        catalogIntent.putExtra("extra_from_teaser_or_library", true);
      } else {
        catalogIntent = new Intent(context, SpreadActivity.class);
        catalogIntent.putExtra("com.velrotor.reader.catalog", catalog);
        catalogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        catalogIntent.setData(Uri.parse("content:Catalog=" + catalog.getCustomer() + "/" + catalog.getCatalogId()));
      }
      Intent libraryIntent = ActivityUtility.getParentIntent(context);
      TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
      // When a parent intent exists, the stack opens it first, so Back from the catalog leads to
      // it and its own parents.
      if (libraryIntent != null) {
        taskStackBuilder.addNextIntentWithParentStack(libraryIntent);
      }
      taskStackBuilder.addNextIntent(catalogIntent);
      // FLAG_UPDATE_CURRENT replaces the extras of a matching existing pending intent with these.
      contentIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    return contentIntent;
  }

  private String buildTitle(Catalog catalog) {

    // The date comes from the argument while the title is read from the field; in this class's
    // calls both are the same catalog.
    String date = DateHelper.formatDateWithLocale(catalog.getDate(), Application.getAppResources().getString(R.string.library_date), Application.getAppResources().getString(R.string.custom_locale));
    String defaultTitle = Application.getAppResources().getString(R.string.app_name) + " - " + date;

    String title = this.catalog.getTitle();
    // A missing or empty title falls back to the app name and the formatted date.
    if (title == null || title.length() <= 0) {
      title = defaultTitle;
    }
    return title;
  }
}
