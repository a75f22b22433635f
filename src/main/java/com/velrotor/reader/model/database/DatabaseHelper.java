/*
 * Stores the reader's persistent data in one SQLite database reached through a single shared
 * helper. Catalog rows are keyed by customer and catalog number. Articles, sections and categories
 * point at a catalog's row id and images at an article's row id, so content is removed child first
 * and replaced inside a transaction. Download rows are matched by customer and catalog number and
 * are replaced on each new request. Values are bound through args, while the selection strings
 * some methods accept are appended to the WHERE clause as given. Every cursor is closed here
 * except the one getDownloads returns.
 */
package com.velrotor.reader.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrotor.reader.Application;
import com.velrotor.reader.model.content.AbstractCatalogData;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.Category;
import com.velrotor.reader.model.content.Container;
import com.velrotor.reader.model.content.DownloadUrls;
import com.velrotor.reader.model.content.Image;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.content.Teaser;
import com.velrotor.reader.model.content.templatepackage.TemplatePackage;
import com.velrotor.reader.model.network.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: catalogs with their articles, images, sections and categories, the kiosk's
 * teasers, read state, downloads and template packages.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "reader.db";
    /**
     * Raising this makes Android call onUpgrade with the old and new numbers on the next open.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Shared by every caller; created lazily under the class lock in getInstance.
     */
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton holds no shorter-lived context such
            // as an activity.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE(customer, catalog) makes a second insert of the same catalog fail, and insert
        // then returns -1. The archive, deleted and star columns hold 0 or 1.
        db.execSQL("CREATE TABLE catalogs (id INTEGER PRIMARY KEY AUTOINCREMENT, customer TEXT NOT NULL, published TEXT,"
                + " catalog INTEGER NOT NULL, pages INTEGER, content_version INTEGER, version INTEGER, width INTEGER,"
                + " height INTEGER, folder TEXT, archive INTEGER DEFAULT 0, title TEXT, template_name TEXT,"
                + " partialcontent TEXT DEFAULT 'None', deleted INTEGER DEFAULT 0, star INTEGER DEFAULT 0,"
                + " downloaded_pages INTEGER DEFAULT 0, UNIQUE (customer, catalog))");
        // No foreign keys are declared; the link to catalogs is catalog_id, kept in step by
        // deleteContent and insertContent.
        db.execSQL("CREATE TABLE articles (id INTEGER PRIMARY KEY AUTOINCREMENT, catalog_id INTEGER NOT NULL, refid TEXT,"
                + " page INTEGER, priority INTEGER, title TEXT, text TEXT, category TEXT, external_id TEXT, section INTEGER)");
        db.execSQL("CREATE TABLE images (id INTEGER PRIMARY KEY AUTOINCREMENT, article_id INTEGER NOT NULL, url TEXT,"
                + " directory TEXT, width INTEGER, height INTEGER)");
        db.execSQL("CREATE TABLE sections (id INTEGER PRIMARY KEY AUTOINCREMENT, catalog_id INTEGER NOT NULL,"
                + " number INTEGER, title TEXT, first_page INTEGER)");
        db.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY AUTOINCREMENT, catalog_id INTEGER NOT NULL, name TEXT)");
        db.execSQL("CREATE TABLE teasers (id INTEGER PRIMARY KEY AUTOINCREMENT, customer TEXT, catalog INTEGER, page INTEGER,"
                + " refid TEXT, folder TEXT, title TEXT, blurb TEXT, external_id TEXT, image TEXT, version INTEGER,"
                + " published TEXT, image_width INTEGER, image_height INTEGER, priority INTEGER, category TEXT,"
                + " section_name TEXT, section_number INTEGER)");
        // One row per key; its presence alone means read, and read_at is the time of the latest
        // markRead.
        db.execSQL("CREATE TABLE read_state (key TEXT PRIMARY KEY, read_at INTEGER)");
        db.execSQL("CREATE TABLE downloads (id INTEGER PRIMARY KEY AUTOINCREMENT, customer TEXT NOT NULL, catalog INTEGER NOT NULL,"
                + " status INTEGER DEFAULT 190, control INTEGER DEFAULT 0, auto_download INTEGER DEFAULT 0,"
                + " prioritize_page INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, numfailed INTEGER DEFAULT 0,"
                + " total_bytes INTEGER DEFAULT 0, current_bytes INTEGER DEFAULT 0, lastmod INTEGER DEFAULT 0, errorMsg TEXT,"
                + " teaser_url TEXT, vector_url TEXT, backdrop_url TEXT, backdrop_webp_url TEXT, archive_url TEXT, reason TEXT,"
                + " allow_new_version INTEGER DEFAULT 0)");
        // UNIQUE(customer, folder_id) lets insert replace a package's row instead of adding a
        // second one.
        db.execSQL("CREATE TABLE template_packages (id INTEGER PRIMARY KEY AUTOINCREMENT, customer TEXT NOT NULL,"
                + " folder_id TEXT NOT NULL, hash TEXT, url TEXT, UNIQUE (customer, folder_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // version 1 is the only one
    }

    /**
     * Turns each value into its String.valueOf form for binding, e.g. customer "c" and catalog 7
     * become {"c", "7"}; a null becomes the text "null".
     */
    private static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------------
    // Catalogs
    // ---------------------------------------------------------------------------------------------

    private static Catalog readCatalog(Cursor c) {
        // Columns are looked up by name, so every query feeding this must return all catalog
        // columns, or getColumnIndexOrThrow throws.
        Catalog catalog = new Catalog(c.getLong(c.getColumnIndexOrThrow("id")), c.getString(c.getColumnIndexOrThrow("customer")),
                c.getString(c.getColumnIndexOrThrow("published")), c.getInt(c.getColumnIndexOrThrow("catalog")),
                c.getInt(c.getColumnIndexOrThrow("pages")), c.getInt(c.getColumnIndexOrThrow("content_version")),
                c.getInt(c.getColumnIndexOrThrow("version")), c.getInt(c.getColumnIndexOrThrow("width")),
                c.getInt(c.getColumnIndexOrThrow("height")), c.getString(c.getColumnIndexOrThrow("folder")),
                c.getInt(c.getColumnIndexOrThrow("archive")) == 1, c.getString(c.getColumnIndexOrThrow("title")));
        catalog.setTemplateName(c.getString(c.getColumnIndexOrThrow("template_name")));
        // valueOf needs the stored text to be the exact name of a constant, the form
        // updatePartialContent writes with name().
        catalog.setPartialContent(AbstractCatalogData.PartialContent.valueOf(c.getString(c.getColumnIndexOrThrow("partialcontent"))));
        catalog.setDeleted(c.getInt(c.getColumnIndexOrThrow("deleted")) == 1);
        catalog.setStarred(c.getInt(c.getColumnIndexOrThrow("star")) == 1);
        catalog.setDownloadedPages(c.getInt(c.getColumnIndexOrThrow("downloaded_pages")));
        return catalog;
    }

    /**
     * The catalogs that match the selection (all when null), newest first unless an order is
     * given.
     */
    public List<Catalog> getCatalogs(String orderBy, String limit, String selection) {
        List<Catalog> catalogs = new ArrayList<>();
        // The selection is used as given with no bound arguments; limit is SQL LIMIT text, e.g.
        // "10".
        Cursor c = getReadableDatabase().query("catalogs", null, selection, null, null, null,
                orderBy != null ? orderBy : "published DESC", limit);
        try {
            while (c.moveToNext()) {
                catalogs.add(readCatalog(c));
            }
        } finally {
            c.close();
        }
        return catalogs;
    }

    public Catalog getCatalog(String customer, int catalogId) {
        // Customer and catalog number are unique together, so at most one row matches.
        Cursor c = getReadableDatabase().query("catalogs", null, "customer = ? AND catalog = ?", args(customer, catalogId),
                null, null, null);
        try {
            return c.moveToFirst() ? readCatalog(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Stores a kiosk item or catalog; the content file's url comes with the download. Returns the
     * row id, or -1.
     */
    public long insertCatalog(AbstractCatalogData data) {
        // Data that is not yet a Catalog is copied into a new Catalog with row id 0 so its
        // toContentValues can build the row.
        Catalog catalog = data instanceof Catalog ? (Catalog) data
                : new Catalog(0, data.getCustomer(), data.getDate(), data.getCatalogId(), data.getPages(),
                        data.getContentVersion(), data.getVersion(), data.getWidth(), data.getHeight(), data.getFolder(),
                        data.isArchive(), data.getTitle());
        // Returns -1 when the row cannot be inserted, e.g. when the (customer, catalog) pair
        // already exists.
        return getWritableDatabase().insert("catalogs", null, catalog.toContentValues());
    }

    public boolean updateCatalog(Catalog catalog) {
        // True only when a row with the catalog's id existed and was updated.
        return getWritableDatabase().update("catalogs", catalog.toContentValues(), "id = ?", args(catalog.getId())) > 0;
    }

    public void updatePartialContent(Catalog catalog, AbstractCatalogData.PartialContent partialContent) {
        // Keeps the object in step with the row so the caller need not reload it.
        catalog.setPartialContent(partialContent);
        ContentValues values = new ContentValues();
        values.put("partialcontent", partialContent.name());
        getWritableDatabase().update("catalogs", values, "id = ?", args(catalog.getId()));
    }

    /**
     * Deletes the catalog's row and its content rows.
     */
    public void deleteCatalog(Catalog catalog) {
        SQLiteDatabase db = getWritableDatabase();
        // Content goes first, matched by the catalog row id; the download row is matched by
        // customer and catalog number instead.
        deleteContent(db, catalog.getId());
        db.delete("downloads", "customer = ? AND catalog = ?", args(catalog.getCustomer(), catalog.getCatalogId()));
        db.delete("catalogs", "id = ?", args(catalog.getId()));
    }

    private static void deleteContent(SQLiteDatabase db, long catalogRowId) {
        // Images go before articles because the subquery finds them through the article rows,
        // which would be gone afterwards.
        db.delete("images", "article_id IN (SELECT id FROM articles WHERE catalog_id = ?)", args(catalogRowId));
        db.delete("articles", "catalog_id = ?", args(catalogRowId));
        db.delete("sections", "catalog_id = ?", args(catalogRowId));
        db.delete("categories", "catalog_id = ?", args(catalogRowId));
    }

    /**
     * Marks the catalog's download deleted, so the download service removes its files. False
     * when the catalog has no download.
     */
    public boolean markCatalogDeleted(String customer, int catalogId) {
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        // Only the downloads row changes; the catalog row and its content stay until
        // deleteCatalog.
        return getWritableDatabase().update("downloads", values, "customer = ? AND catalog = ?", args(customer, catalogId)) > 0;
    }

    // ---------------------------------------------------------------------------------------------
    // Content of a catalog
    // ---------------------------------------------------------------------------------------------

    /**
     * Replaces the catalog's articles (with their images), sections and categories.
     */
    public void insertContent(Catalog catalog, List<Article> articles, List<Section> sections, List<Category> categories) {
        SQLiteDatabase db = getWritableDatabase();
        // The old content is deleted and the new inserted in one transaction, so readers see
        // either all old or all new rows.
        db.beginTransaction();
        try {
            deleteContent(db, catalog.getId());
            for (Article article : articles) {
                // insertOrThrow makes any failed insert throw before setTransactionSuccessful, and
                // endTransaction then rolls back everything, the deletions included.
                long articleId = db.insertOrThrow("articles", null, article.toContentValues());
                for (Image image : article.getImages()) {
                    ContentValues values = new ContentValues();
                    // Each image is tied to the row id just returned for its article.
                    values.put("article_id", articleId);
                    values.put("url", image.getUrl(false));
                    values.put("directory", image.getDirectory());
                    values.put("width", image.getWidth());
                    values.put("height", image.getHeight());
                    db.insertOrThrow("images", null, values);
                }
            }
            for (Section section : sections) {
                ContentValues values = new ContentValues();
                values.put("catalog_id", catalog.getId());
                values.put("number", section.getNumber());
                values.put("title", section.getTitle());
                values.put("first_page", section.getFirstPage());
                db.insertOrThrow("sections", null, values);
            }
            for (Category category : categories) {
                ContentValues values = new ContentValues();
                values.put("catalog_id", catalog.getId());
                values.put("name", category.getName());
                db.insertOrThrow("categories", null, values);
            }
            // Without this call endTransaction rolls back every change made above.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The catalog's articles with their images; the selection narrows the articles.
     */
    public List<Article> getArticles(Catalog catalog, String selection) {
        List<Article> articles = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // The extra selection is parenthesised so an OR inside it cannot escape the catalog_id
        // filter, e.g. "page = 3" gives "catalog_id = ? AND (page = 3)".
        Cursor c = db.query("articles", null, "catalog_id = ?" + (selection != null ? " AND (" + selection + ")" : ""),
                args(catalog.getId()), null, null, "page, priority DESC");
        try {
            while (c.moveToNext()) {
                Article article = new Article(catalog.getId(), c.getString(c.getColumnIndexOrThrow("refid")),
                        c.getInt(c.getColumnIndexOrThrow("page")), c.getInt(c.getColumnIndexOrThrow("priority")),
                        c.getString(c.getColumnIndexOrThrow("title")), c.getString(c.getColumnIndexOrThrow("text")),
                        c.getString(c.getColumnIndexOrThrow("category")), c.getString(c.getColumnIndexOrThrow("external_id")),
                        c.getInt(c.getColumnIndexOrThrow("section")));
                // One images query per article; ordering by id returns the images in the order
                // insertContent stored them.
                Cursor i = db.query("images", null, "article_id = ?", args(c.getLong(c.getColumnIndexOrThrow("id"))),
                        null, null, "id");
                try {
                    while (i.moveToNext()) {
                        article.images.add(new Image(i.getString(i.getColumnIndexOrThrow("url")),
                                i.getString(i.getColumnIndexOrThrow("directory")), i.getInt(i.getColumnIndexOrThrow("width")),
                                i.getInt(i.getColumnIndexOrThrow("height"))));
                    }
                } finally {
                    i.close();
                }
                articles.add(article);
            }
        } finally {
            c.close();
        }
        return articles;
    }

    public List<Section> getSections(Catalog catalog) {
        List<Section> sections = new ArrayList<>();
        // Sections come back sorted by their number, not by insertion.
        Cursor c = getReadableDatabase().query("sections", null, "catalog_id = ?", args(catalog.getId()), null, null, "number");
        try {
            while (c.moveToNext()) {
                sections.add(new Section(c.getInt(c.getColumnIndexOrThrow("number")), c.getString(c.getColumnIndexOrThrow("title")),
                        c.getInt(c.getColumnIndexOrThrow("first_page"))));
            }
        } finally {
            c.close();
        }
        return sections;
    }

    public List<Category> getCategories(Catalog catalog, String selection) {
        List<Category> categories = new ArrayList<>();
        // Same parenthesised narrowing as getArticles; categories come back in insertion order.
        Cursor c = getReadableDatabase().query("categories", null,
                "catalog_id = ?" + (selection != null ? " AND (" + selection + ")" : ""), args(catalog.getId()), null, null, "id");
        try {
            while (c.moveToNext()) {
                categories.add(new Category(c.getString(c.getColumnIndexOrThrow("name"))));
            }
        } finally {
            c.close();
        }
        return categories;
    }

    /**
     * The category of the page's first article, or "" when the page has none.
     */
    public String getPageCategory(Catalog catalog, int page) {
        Cursor c = getReadableDatabase().query("articles", new String[]{"category"}, "catalog_id = ? AND page = ?",
                args(catalog.getId(), page), null, null, "priority DESC", "1");
        try {
            // A null category also gives "".
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Teasers and read state
    // ---------------------------------------------------------------------------------------------

    public void replaceTeasers(String customer, int catalog, List<Teaser> teasers) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Deletion and inserts share one transaction, so a failing teaser leaves the old set
            // in place.
            db.delete("teasers", "customer = ? AND catalog = ?", args(customer, catalog));
            for (Teaser teaser : teasers) {
                // The table name comes from the teaser itself through Container.
                db.insertOrThrow(teaser.getType(), null, teaser.toContentValues());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<Teaser> getTeasers(String customer, int catalog) {
        List<Teaser> teasers = new ArrayList<>();
        // Ordering by id returns the teasers in the order replaceTeasers inserted them.
        Cursor c = getReadableDatabase().query("teasers", null, "customer = ? AND catalog = ?", args(customer, catalog),
                null, null, "id");
        try {
            while (c.moveToNext()) {
                teasers.add(new Teaser(c.getString(c.getColumnIndexOrThrow("customer")), c.getInt(c.getColumnIndexOrThrow("catalog")),
                        c.getInt(c.getColumnIndexOrThrow("page")), c.getString(c.getColumnIndexOrThrow("refid")),
                        c.getString(c.getColumnIndexOrThrow("folder")), c.getString(c.getColumnIndexOrThrow("title")),
                        c.getString(c.getColumnIndexOrThrow("blurb")), c.getString(c.getColumnIndexOrThrow("external_id")),
                        c.getString(c.getColumnIndexOrThrow("image")), c.getInt(c.getColumnIndexOrThrow("version")),
                        c.getString(c.getColumnIndexOrThrow("published")), c.getInt(c.getColumnIndexOrThrow("image_width")),
                        c.getInt(c.getColumnIndexOrThrow("image_height")), c.getInt(c.getColumnIndexOrThrow("priority")),
                        c.getString(c.getColumnIndexOrThrow("category")), c.getString(c.getColumnIndexOrThrow("section_name")),
                        c.getInt(c.getColumnIndexOrThrow("section_number"))));
            }
        } finally {
            c.close();
        }
        return teasers;
    }

    public boolean isRead(String key) {
        // Only the existence of the row is checked; read_at is not read.
        Cursor c = getReadableDatabase().query("read_state", new String[]{"key"}, "key = ?", args(key), null, null, null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public void markRead(String key) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("read_at", System.currentTimeMillis());
        // CONFLICT_REPLACE on the key primary key turns a repeated mark into an update of read_at.
        getWritableDatabase().insertWithOnConflict("read_state", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---------------------------------------------------------------------------------------------
    // Downloads
    // ---------------------------------------------------------------------------------------------

    /**
     * All downloads; the caller closes the cursor.
     */
    public Cursor getDownloads() {
        return getReadableDatabase().query("downloads", null, null, null, null, null, "id");
    }

    /**
     * The download of a catalog, or -1 when there is none.
     */
    public long getDownloadId(String customer, int catalogId) {
        Cursor c = getReadableDatabase().query("downloads", new String[]{"id"}, "customer = ? AND catalog = ?",
                args(customer, catalogId), null, null, "id DESC", "1");
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    public DownloadInfo getDownloadInfo(long downloadId) {
        Cursor c = getReadableDatabase().query("downloads", null, "id = ?", args(downloadId), null, null, null);
        try {
            // Null when no row has this id.
            return c.moveToFirst() ? new DownloadInfo.Reader(c).read(Application.getAppContext()) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Queues the download of a catalog's files, replacing an earlier download of it.
     */
    public long insertDownload(Catalog catalog, DownloadUrls urls, boolean allowNewVersion) {
        SQLiteDatabase db = getWritableDatabase();
        // Any earlier row for the catalog is removed first, so the catalog ends with one download
        // row under a new id.
        db.delete("downloads", "customer = ? AND catalog = ?", args(catalog.getCustomer(), catalog.getCatalogId()));
        ContentValues values = new ContentValues();
        values.put("customer", catalog.getCustomer());
        values.put("catalog", catalog.getCatalogId());
        // The same value as the column default; numfailed, byte counts and control start at their
        // defaults because the row is new.
        values.put("status", 190);
        // lastmod starts at insertion time and moves on with each updateDownloadStatus.
        values.put("lastmod", System.currentTimeMillis());
        values.put("teaser_url", urls.teaserUrl);
        values.put("vector_url", urls.vectorUrl);
        values.put("backdrop_url", urls.backdropUrl);
        values.put("backdrop_webp_url", urls.backdropWebpUrl);
        values.put("archive_url", urls.archiveUrl);
        values.put("reason", urls.reason);
        // Stored as 0 or 1.
        values.put("allow_new_version", allowNewVersion ? 1 : 0);
        return db.insert("downloads", null, values);
    }

    public boolean updateDownload(long downloadId, ContentValues values, String selection) {
        return getWritableDatabase().update("downloads", values,
                "id = ?" + (selection != null ? " AND (" + selection + ")" : ""), args(downloadId)) > 0;
    }

    public boolean updateDownloadStatus(long downloadId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Status changes also move lastmod, while updateDownloadControl leaves it as it was.
        values.put("lastmod", System.currentTimeMillis());
        return updateDownload(downloadId, values, null);
    }

    public boolean updateDownloadControl(long downloadId, int control) {
        ContentValues values = new ContentValues();
        values.put("control", control);
        return updateDownload(downloadId, values, null);
    }

    public void deleteDownload(long downloadId) {
        // Only the row is removed; this method touches no files.
        getWritableDatabase().delete("downloads", "id = ?", args(downloadId));
    }

    // ---------------------------------------------------------------------------------------------
    // Template packages
    // ---------------------------------------------------------------------------------------------

    /**
     * Stores a row of content; returns the row id, or -1.
     */
    public long insert(Container container) {
        // CONFLICT_REPLACE deletes any row that clashes on a unique constraint and inserts the new
        // one, so the row id changes; for template_packages the clash is on (customer, folder_id).
        return getWritableDatabase().insertWithOnConflict(container.getType(), null, container.toContentValues(),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static TemplatePackage readTemplatePackage(Cursor c) {
        // Arguments follow the TemplatePackage constructor order: customer, folder id, hash, url.
        return new TemplatePackage(c.getString(c.getColumnIndexOrThrow("customer")), c.getString(c.getColumnIndexOrThrow("folder_id")),
                c.getString(c.getColumnIndexOrThrow("hash")), c.getString(c.getColumnIndexOrThrow("url")));
    }

    public TemplatePackage getTemplatePackage(String customer, String folderId) {
        Cursor c = getReadableDatabase().query("template_packages", null, "customer = ? AND folder_id = ?",
                args(customer, folderId), null, null, null);
        try {
            // UNIQUE(customer, folder_id) allows at most one match.
            return c.moveToFirst() ? readTemplatePackage(c) : null;
        } finally {
            c.close();
        }
    }

    public List<TemplatePackage> getTemplatePackages() {
        List<TemplatePackage> packages = new ArrayList<>();
        // Packages come back in insertion order by id.
        Cursor c = getReadableDatabase().query("template_packages", null, null, null, null, null, "id");
        try {
            while (c.moveToNext()) {
                packages.add(readTemplatePackage(c));
            }
        } finally {
            c.close();
        }
        return packages;
    }

    public void delete(TemplatePackage templatePackage) {
        // Matched by customer and folder, not row id; only the row goes, and the unpacked files
        // under getPath are not touched here.
        getWritableDatabase().delete("template_packages", "customer = ? AND folder_id = ?",
                args(templatePackage.getCustomer(), templatePackage.getFolderId()));
    }
}
