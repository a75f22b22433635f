/*
 * A catalog on the device: the shared data plus its row id, template name, download state and
 * flags. toContentValues turns all of it into a row of the catalogs table. getXmlUrl fills the
 * content url resource from the catalog's fields. getDirectory and deleteFiles locate and remove
 * its files under customer/catalogId in Storage. isAvailable combines the deleted flag and
 * partialContent, so both setters decide whether the reader can open it.
 */
package com.velrotor.reader.model.content;

import android.content.ContentValues;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.utilities.strings.Replace;

import org.apache.commons.io.FileUtils;

import java.io.IOException;

/**
 * A catalog stored on the device: a row of the catalogs table and its files under
 * customer/catalogId in Storage.
 */
public class Catalog extends AbstractCatalogData implements Container {

    private long id;
    private String templateName;
    /**
     * Starts as None, so a new catalog counts as unavailable until it is set to Full.
     */
    private PartialContent partialContent = PartialContent.None;
    private boolean deleted;
    private boolean starred;
    private int downloadedPages;
    /**
     * Not written by toContentValues.
     */
    private Provisional provisional;

    public Catalog(long id, String customer, String date, int catalogId, int pages, int contentVersion, int version,
            int width, int height, String folder, boolean archive, String title) {
        super(customer, date, catalogId, pages, contentVersion, version, width, height, folder, archive);
        this.id = id;
        this.title = title;
    }

    /**
     * The row id in the catalogs table.
     */
    public long getId() {
        return id;
    }

    /**
     * The url of the catalog's content file (articles, sections, categories and images).
     */
    public String getXmlUrl() {
        // Rebuilt from the string resource on each call; the four named placeholders are filled
        // from this catalog's customer, number, folder and content version.
        return URLHelper.fillPlaceholders(Replace.from(Application.getAppResources().getString(R.string.url_catalog_content)))
                .put("CUSTOMER", customer)
                .put("CATALOG", catalogId)
                .put("FOLDER", folder)
                .put("CONTENT_VERSION", contentVersion)
                .format().toString();
    }

    /**
     * The template package the catalog's articles are rendered with; the catalog's folder unless
     * the content names another.
     */
    public String getTemplateName() {
        // A null templateName falls back to the folder, and setting it back to null restores that
        // fallback.
        return templateName != null ? templateName : folder;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public PartialContent getPartialContent() {
        return partialContent;
    }

    public void setPartialContent(PartialContent partialContent) {
        this.partialContent = partialContent;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public int getDownloadedPages() {
        return downloadedPages;
    }

    public void setDownloadedPages(int downloadedPages) {
        this.downloadedPages = downloadedPages;
    }

    /**
     * True when the catalog can be opened in the reader: not deleted and its content is on the
     * device.
     */
    public boolean isAvailable() {
        // Example: Partial and not deleted gives false; Full but deleted also gives false.
        return !deleted && partialContent == PartialContent.Full;
    }

    public Provisional getProvisional() {
        return provisional;
    }

    public void setProvisional(Provisional provisional) {
        this.provisional = provisional;
    }

    /**
     * The folder of the catalog's files in Storage.
     */
    public static String getDirectory(AbstractCatalogData catalog) {
        // Example: customer "abc" and catalog 42 give "abc/42". It accepts any
        // AbstractCatalogData, so other kinds of catalog data with the same identity resolve to
        // the same folder.
        return catalog.getCustomer() + "/" + catalog.getCatalogId();
    }

    public static boolean deleteFiles(Catalog catalog) {
        try {
            // Commons IO returns quietly when the folder does not exist, so deleteFiles then
            // reports true. Only an IOException gives false. The database row is not touched.
            FileUtils.deleteDirectory(Storage.getInstance().getFile(getDirectory(catalog)));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String getType() {
        return "catalogs";
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("customer", customer);
        values.put("published", date);
        values.put("catalog", catalogId);
        values.put("pages", pages);
        values.put("content_version", contentVersion);
        values.put("version", version);
        values.put("width", width);
        values.put("height", height);
        values.put("folder", folder);
        // Booleans are stored as 1 or 0.
        values.put("archive", archive ? 1 : 0);
        values.put("title", title);
        // Writes the raw field, null when unset, rather than the folder fallback, so the fallback
        // still works after the row is read back.
        values.put("template_name", templateName);
        // Stored as the constant's name.
        values.put("partialcontent", partialContent.name());
        values.put("deleted", deleted ? 1 : 0);
        values.put("star", starred ? 1 : 0);
        values.put("downloaded_pages", downloadedPages);
        return values;
    }
}
