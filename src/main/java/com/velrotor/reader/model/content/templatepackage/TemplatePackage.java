/*
 * Describes a template package by customer, folder id, content hash and download url, and maps it
 * to a row of the template_packages table through Container. The static helpers derive the
 * package's directory and manifest file from customer and folder alone, so TemplateManifest can
 * locate a package without a stored row.
 */
package com.velrotor.reader.model.content.templatepackage;

import android.content.ContentValues;

import com.velrotor.reader.model.content.Container;
import com.velrotor.reader.utilities.storage.Storage;

import java.io.File;

/**
 * An installed template package: the templates that a customer's catalogs of one folder are
 * rendered with, unpacked under templates/customer/folderId.
 */
public class TemplatePackage implements Container {

    private final String customer;
    private final String folderId;
    private final String hash;
    private final String url;

    public TemplatePackage(String customer, String folderId, String hash, String url) {
        this.customer = customer;
        this.folderId = folderId;
        this.hash = hash;
        this.url = url;
    }

    public String getCustomer() {
        return customer;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getHash() {
        return hash;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Where the package is unpacked.
     */
    public String getPath() {
        // Example: customer "c" and folder "f" give the absolute path of templates/c/f inside
        // Storage.
        return getPackageDirectory(customer, folderId).getAbsolutePath();
    }

    public static File getPackageDirectory(String customer, String folderId) {
        return Storage.getInstance().getFile("templates/" + customer + "/" + folderId);
    }

    /**
     * The package's manifest; it exists once the package is installed.
     */
    public static File getPackageFile(String customer, String folderId) {
        return new File(getPackageDirectory(customer, folderId), TemplateManifest.FILE_NAME);
    }

    @Override
    public String getType() {
        // The table DatabaseHelper.insert writes to; its UNIQUE(customer, folder_id) makes a
        // second insert for the same pair replace the first.
        return "template_packages";
    }

    @Override
    public ContentValues toContentValues() {
        // The keys must match the template_packages column names, since the values are inserted as
        // they are.
        ContentValues values = new ContentValues();
        values.put("customer", customer);
        values.put("folder_id", folderId);
        values.put("hash", hash);
        values.put("url", url);
        return values;
    }
}
