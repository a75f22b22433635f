package com.velrotor.reader.utilities.storage;

import android.content.Context;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Keeps rendered HTML by key in a folder of the app's cache.
 */
public class HtmlCache {

    /**
     * The cache's folder name; a cache is used only where enabled (or forced).
     */
    public static class HtmlCacheParams {
        public final File directory;
        public boolean forceEnabled;

        public HtmlCacheParams(Context context, String name) {
            this.directory = new File(context.getCacheDir(), name);
        }
    }

    private final HtmlCacheParams params;

    public HtmlCache(HtmlCacheParams params) {
        this.params = params;
    }

    private File file(String key) {
        return new File(params.directory, Integer.toHexString(key.hashCode()) + ".html");
    }

    public String get(String key) {
        try {
            File file = file(key);
            return file.exists() ? FileUtils.readFileToString(file, "UTF-8") : null;
        } catch (IOException e) {
            return null;
        }
    }

    public void put(String key, String html) {
        try {
            FileUtils.writeStringToFile(file(key), html, "UTF-8");
        } catch (IOException ignored) {
            // a cache that cannot be written is only slower
        }
    }

    public void clearCache() {
        FileUtils.deleteQuietly(params.directory);
    }

    public void close() {
        // nothing is held open between calls
    }
}
