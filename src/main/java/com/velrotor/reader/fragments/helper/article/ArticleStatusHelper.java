/*
 * Keeps a read flag for each article in the database, under a text key made from the catalog
 * number and the article's ref id.
 */
package com.velrotor.reader.fragments.helper.article;

import com.velrotor.reader.Application;
import com.velrotor.reader.model.database.DatabaseHelper;

/**
 * Whether an article of a catalog has been read.
 */
public final class ArticleStatusHelper {

    private ArticleStatusHelper() {
    }

    /**
     * Example: catalog 12 and ref id "a7" give "article:12/a7"; the same pair always gives the
     * same key.
     */
    private static String key(int catalog, String refId) {
        return "article:" + catalog + "/" + refId;
    }

    public static boolean isRead(int catalog, String refId) {
        return DatabaseHelper.getInstance(Application.getAppContext()).isRead(key(catalog, refId));
    }

    public static void markRead(int catalog, String refId) {
        DatabaseHelper.getInstance(Application.getAppContext()).markRead(key(catalog, refId));
    }
}
