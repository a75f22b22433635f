/*
 * Background task that walks every article in each list passed to execute and downloads each image
 * into storage, skipping files that already exist. A failed image is logged and skipped, so one
 * bad url does not stop the rest, and nothing is handed back to the UI thread.
 */
package com.velrotor.reader.model.network;

import android.os.AsyncTask;

import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Image;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.image.Utils;
import com.velrotor.reader.utilities.storage.Storage;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

/**
 * Stores the images of the given articles that are not stored yet.
 */
public class DownloadArticleImagesTask extends AsyncTask<List<Article>, Void, Void> {

    private static final String tag = DownloadArticleImagesTask.class.getSimpleName();

    @SafeVarargs
    @Override
    protected final Void doInBackground(List<Article>... lists) {
        Storage storage = Storage.getInstance();
        for (List<Article> articles : lists) {
            for (Article article : articles) {
                for (Image image : article.getImages()) {
                    // The stored name is derived from the same url that is fetched, so the
                    // existence check and the save always agree on the file.
                    String url = image.getUrl(false);
                    String fileName = image.getFileName(url);
                    // Skipping stored files lets the task run again over the same articles and
                    // fetch only what is still missing.
                    if (storage.exists(fileName)) {
                        continue;
                    }
                    Response response = null;
                    try {
                        response = URLHelper.fetchUrl(url);
                        storage.saveStream(response.body().byteStream(), fileName);
                    } catch (IOException e) {
                        L.warn(tag, e.getMessage(), e);
                    } finally {
                        // Runs after both success and failure, so the response is released before
                        // the next image is fetched.
                        Utils.closeQuietly(response);
                    }
                }
            }
        }
        return null;
    }
}
