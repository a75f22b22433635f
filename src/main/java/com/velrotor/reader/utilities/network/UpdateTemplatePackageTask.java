/*
 * Keeps one customer/folder template package in step with a hash held by the server.
 * fetchTemplatePackageInfo asks the server for the current zip URL and hash, using a URL template
 * filled with the device's screen size and density; the constructor takes such a URL and hash.
 * update() compares them with the stored row and checks that the package file exists. When the
 * package is out of date, it deletes the old row and directory, downloads the zip, unzips it,
 * inserts a new row, clears the dynamic HTML caches, reloads the shared template manifest and
 * sends a local TEMPLATE_PACKAGE_UPDATED broadcast. The result reaches the listener on the main
 * thread.
 */
package com.velrotor.reader.utilities.network;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ArticleDataHolder;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.Container;
import com.velrotor.reader.model.content.templatepackage.TemplateManifest;
import com.velrotor.reader.model.content.templatepackage.TemplatePackage;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.ZipUtils;
import com.velrotor.reader.utilities.image.Utils;
import com.velrotor.reader.utilities.storage.HtmlCache;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.utilities.strings.Replace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads a template package if it is outdated
 * <p/>
 * Compares the provided hash with the one of the currently installed template package
 */
public class UpdateTemplatePackageTask extends AsyncTask<Void, Void, Boolean> {
    private static final String tag = UpdateTemplatePackageTask.class.getSimpleName();
    private final String customer;
    private final String folderId;
    private final String hash;
    private final Storage storage;
    /**
     * May be null, in which case completion is not reported.
     */
    private final OnCompletionListener listener;
    private final DatabaseHelper databaseHelper;
    private final String downloadUrl;

    /**
     * packageChanged is true only when a download with more than zero bytes was saved and
     * installed.
     */
    public interface OnCompletionListener {
        void onCompletion(boolean packageChanged);
    }

    public UpdateTemplatePackageTask(String customer, String folderId, String downloadUrl, String hash, OnCompletionListener listener) {
        Context context = Application.getAppContext();
        this.customer = customer;
        this.folderId = folderId;
        this.hash = hash;
        this.downloadUrl = downloadUrl;
        L.debug(tag, "Template package download url: "+downloadUrl);
        this.storage = Storage.getInstance();
        this.listener = listener;
        this.databaseHelper = DatabaseHelper.getInstance(context);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return update();
    }

    /**
     * Runs on the main thread with the value update() returned in the background.
     */
    @Override protected void onPostExecute(Boolean packageChanged) {
        super.onPostExecute(packageChanged);
        if (listener != null) {
            listener.onCompletion(packageChanged);
        }
    }

    /*
     * This method looks up the template package from the
     * database. If it is already installed and has the
     * same hash code, nothing is done.
     *
     * If the package does not exist on the device or
     * if the hash code differs, the current package
     * will be removed. The new package will then be
     * downloaded and saved to the device, and the
     * dynamic spread/article html caches are cleared.
     */
    public synchronized boolean update() {
        TemplatePackage templatePackage = this.databaseHelper.getTemplatePackage(this.customer, this.folderId);

        // Work is skipped only when a row exists, its hash equals the new one and the package file
        // is on disk; a matching hash with a missing file forces a reinstall.
        if (templatePackage != null && this.hash.equals(templatePackage.getHash()) && isPackageInstalled()) {
            L.debug(tag, "Template package doesn't need updating");
        } else {
            if (templatePackage != null) {
                L.debug(tag, "Removing current template package for " + this.customer + File.separator + this.folderId + " hash " + templatePackage.getHash());

                // The old row and directory are removed before the download starts, so if the
                // download fails, no package is installed until a later update succeeds.
                this.databaseHelper.delete(templatePackage);
                this.deleteRecursively(TemplatePackage.getPackageDirectory(this.customer, this.folderId));
            } else {
                L.debug(tag, "Found new template package for " + this.customer + File.separator + this.folderId);
            }

            // For customer "acme" and folder "7", the name is "templates_acme_7.zip"; storage
            // resolves it again when installing.
            String zipFileName = "templates_" + this.customer + "_" + this.folderId + ".zip";

            L.debug(tag, "Starting download of: " + this.downloadUrl + " to " + zipFileName);
            Response response = null;
            try {
                response = URLHelper.fetchUrl(this.downloadUrl);
                InputStream inputStream = response.body().byteStream();

                // saveStream reports the byte count; zero is treated as a failed download, which
                // makes update() return false.
                long bytes = this.storage.saveStream(inputStream, zipFileName);

                L.debug(tag, "Downloaded template package of " + bytes + " bytes");

                if (bytes > 0L) {
                    // The package is installed before the caches are cleared, so HTML cached from
                    // then on is built after the new files are in place.
                    this.installDownloadedPackage(zipFileName);
                    this.clearHtmlCaches();

                    // The manifest is reloaded while holding the ArticleDataHolder class lock,
                    // matching any other code that synchronizes on that class.
                    synchronized (ArticleDataHolder.class) {
                        TemplateManifest templateManifest = TemplateManifest.load(this.customer, this.folderId);
                        ArticleDataHolder.getInstance().setTemplateManifest(templateManifest);
                    }

                    // The customer and folderId extras let receivers tell which package changed;
                    // LocalBroadcastManager delivers only within this process.
                    Intent intent = new Intent();
                    intent.setAction("com.velrotor.reader.TEMPLATE_PACKAGE_UPDATED");
                    intent.putExtra("customer", this.customer);
                    intent.putExtra("folderId", this.folderId);
                    LocalBroadcastManager.getInstance(Application.getAppContext()).sendBroadcast(intent);
                    // installDownloadedPackage logs its own missing-file case instead of throwing,
                    // so true is returned once any bytes were saved.
                    return true;
                }

                L.error(tag, "Download failed, bytes=0");
            } catch (Exception e) {
                L.error(tag, "Unable to download template package " + e.getMessage(), e);
            } finally {
                // Runs on every path, including the early return of true, so the response is
                // always released.
                Utils.closeQuietly(response);
            }
        }

        return false;
    }

    /**
     * Each of the two dynamic HTML caches is opened by name, cleared and then closed, so neither
     * stays open after this call.
     */
    public static void clearHtmlCaches() {
        Context context = Application.getAppContext();

        HtmlCache.HtmlCacheParams htmlCacheParams = new HtmlCache.HtmlCacheParams(context, "dynamic_spread_html");
        htmlCacheParams.forceEnabled = true;
        HtmlCache spreadHtmlCache = new HtmlCache(htmlCacheParams);
        spreadHtmlCache.clearCache();
        spreadHtmlCache.close();

        htmlCacheParams = new HtmlCache.HtmlCacheParams(context, "dynamic_article_html");
        htmlCacheParams.forceEnabled = true;
        HtmlCache articleHtmlCache = new HtmlCache(htmlCacheParams);
        articleHtmlCache.clearCache();
        articleHtmlCache.close();
    }

    /**
     * Installed here means the path returned by TemplatePackage.getPackageFile exists on disk.
     */
    private boolean isPackageInstalled() {
        File templatePackageDir = TemplatePackage.getPackageFile(this.customer, this.folderId);
        return templatePackageDir.exists();
    }

    /**
     * Works depth-first: files are deleted, subdirectories recursed into, and then the path itself
     * is deleted; a plain file is deleted directly, and delete results are not checked.
     */
    private void deleteRecursively(File file) {
        if (file == null) return;
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                if (child.isDirectory()) {
                    deleteRecursively(child);
                } else {
                    child.delete();
                }
            }
        }
        file.delete();
    }

    /*
     * The method converts the provide fileName to
     * a zip File instance.
     *
     * After that the zip file contents are extracted
     * and the template package database entity is set up
     * and saved as a new row in the database.
     */
    private void installDownloadedPackage(String fileName) {
        try {
            File zipFile = this.storage.getFile(fileName);
            if (zipFile.exists()) {
                // Extracts into the same package directory that update() deletes; the zip is
                // removed once extraction returns.
                ZipUtils.unzip(new FileInputStream(zipFile), TemplatePackage.getPackageDirectory(this.customer, this.folderId));
                zipFile.delete();

                // The new row records this task's hash and download URL, and the next update()
                // compares against that hash; a negative insert result is only logged.
                TemplatePackage templatePackage = new TemplatePackage(this.customer, this.folderId, this.hash, this.downloadUrl);
                if (this.databaseHelper.insert((Container) templatePackage) < 0L) {
                    L.error(tag, "Error inserting template package for " + templatePackage.getCustomer() + File.separator + templatePackage.getFolderId());
                } else {
                    L.debug(tag, "Done with template package for " + this.customer + File.separator + this.folderId);
                }
            } else {
                // Caught just below, so a missing zip is logged and no row is inserted.
                throw new FileNotFoundException("Missing downloaded file " + fileName);
            }
        } catch (FileNotFoundException e) {
            L.error(tag, "FileNotFoundException: " + e.getMessage(), e);
        }
    }

    /**
     * Throws IOException on a network failure or a non-successful HTTP code; malformed JSON
     * instead yields an info with empty strings.
     */
    public static TemplatePackageInfo fetchTemplatePackageInfo(Catalog catalog) throws IOException {
        Resources res = Application.getAppResources();
        String url = res.getString(R.string.url_template_package_provide);
        // replaceAll takes a regular expression, so the dots in the host pattern match any
        // character.
        if (res.getBoolean(R.bool.dynamic_stage_server)) {
            url = url.replaceAll("device.publisher.example", "device-stage.publisher.example");
        }

        DisplayMetrics metrics = new DisplayMetrics();
        Point size = new Point();
        WindowManager wm = (WindowManager) Application.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // On API 17 and later, getRealSize gives the full display size; getSize on older versions
        // subtracts system decorations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }
        display.getMetrics(metrics);

        // Fills the named placeholders in the URL template, for example a 1080x1920 screen at 420
        // dpi gives WIDTH_PX 1080, HEIGHT_PX 1920 and DENSITY_DPI 420.
        Replace replace = Replace.from(url)
                .put("ENGINE_VERSION", res.getInteger(R.integer.dynamic_engine_version))
                .put("CUSTOMER", catalog.getCustomer())
                .put("FOLDER", catalog.getFolder())
                .put("WIDTH_PX", size.x)
                .put("HEIGHT_PX", size.y)
                .put("DENSITY_DPI", metrics.densityDpi);

        url = URLHelper.fillPlaceholders(replace).format().toString();

        L.debug(tag, "Template package provide url: "+url);

        // noCache makes the request check with the server, so the shared client's disk cache
        // cannot hand back an old hash.
        Request request = new Request.Builder()
                .cacheControl(new CacheControl.Builder().noCache().build())
                .url(url)
                .build();

        OkHttpClient client = OkHttpClientFactory.getClient();
        String jsonData;
        Response response = null;
        try {
            response = client.newCall(request)
                    .execute();

            // A non-successful code is turned into an IOException and goes through the same
            // log-and-rethrow path as network errors.
            if (response.isSuccessful()) {
                jsonData = response.body().string();
            } else {
                throw new IOException("Unexpected code " + response);
            }
        } catch (IOException e) {
            L.error(tag, e.getMessage(), e);
            throw e;
        } finally {
            // The body has already been read into a string, so closing the response here loses
            // nothing.
            Utils.closeQuietly(response);
        }


        TemplatePackageInfo packageInfo;

        try {
            JSONObject object = new JSONObject(jsonData);
            packageInfo = parsePackageInfo(object);
        } catch (JSONException e) {
            L.error(tag, "JSONException: " + e.getMessage(), e);
            L.error(tag, "JSON data was : " + jsonData);
            // On a parse failure both fields are empty strings, unlike the null values
            // parsePackageInfo gives for missing keys.
            packageInfo = new TemplatePackageInfo("", "");
        }

        return packageInfo;
    }

    /*
     * The method extracts the hash and zip_url
     * from the provided json object.
     */
    public static TemplatePackageInfo parsePackageInfo(JSONObject jsonObject) {
        L.debug(tag, "Template package response: "+jsonObject.toString());
        // A missing zip_url or hash key yields null instead of throwing.
        String zipUrl = jsonObject.optString("zip_url", null);
        String hash = jsonObject.optString("hash", null);
        return new TemplatePackageInfo(zipUrl, hash);
    }

    /**
     * An immutable pair of the zip URL and hash, built from the server response or, after a parse
     * failure, from empty strings.
     */
    public static class TemplatePackageInfo {
        private final String zipUrl;
        private final String hash;

        public TemplatePackageInfo(String zipUrl, String hash) {
            this.zipUrl = zipUrl;
            this.hash = hash;
        }

        public String getZipUrl() {
            return this.zipUrl;
        }

        public String getHash() {
            return this.hash;
        }
    }
}
