/*
 * Serializable base data for a catalog. The identity and version fields are final and set once by
 * the constructor. Width, height and title stay writable by subclasses. Title is not a constructor
 * argument, so it remains null until a subclass sets it.
 */
package com.velrotor.reader.model.content;

import java.io.Serializable;

/**
 * What a kiosk item and a stored catalog share: the publication's identity, version and size.
 */
public abstract class AbstractCatalogData implements Serializable {

    /**
     * How much of the catalog's content is on the device.
     */
    public enum PartialContent {
        /**
         * Catalog stores the constant's name, so renaming a constant changes the stored values.
         */
        None, Partial, Full
    }

    protected final String customer;
    protected final String date;
    protected final int catalogId;
    protected final int pages;
    /**
     * Catalog.getXmlUrl puts this into the content file's url; version is stored beside it as a
     * separate column.
     */
    protected final int contentVersion;
    protected final int version;
    protected int width;
    /**
     * Not final, unlike the identity fields, so subclasses may change the size after construction.
     */
    protected int height;
    protected final String folder;
    protected final boolean archive;
    protected String title;

    protected AbstractCatalogData(String customer, String date, int catalogId, int pages, int contentVersion,
            int version, int width, int height, String folder, boolean archive) {
        this.customer = customer;
        this.date = date;
        this.catalogId = catalogId;
        this.pages = pages;
        this.contentVersion = contentVersion;
        this.version = version;
        this.width = width;
        this.height = height;
        this.folder = folder;
        this.archive = archive;
    }

    public String getCustomer() {
        return customer;
    }

    /**
     * The publication date, yyyy-MM-dd.
     */
    public String getDate() {
        return date;
    }

    public int getCatalogId() {
        return catalogId;
    }

    public int getPages() {
        return pages;
    }

    public int getContentVersion() {
        return contentVersion;
    }

    public int getVersion() {
        return version;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFolder() {
        return folder;
    }

    public boolean isArchive() {
        return archive;
    }

    public String getTitle() {
        return title;
    }
}
