package com.velrotor.reader.model.content.templatepackage;

import com.velrotor.reader.utilities.StreamHandling;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The manifest.json of an installed template package: its version and the template files it
 * names, e.g. {"version": 3, "templates": {"article": "article.html"}}.
 */
public class TemplateManifest {

    public static final String FILE_NAME = "manifest.json";

    private final String customer;
    private final String folder;
    private final int version;
    private final JSONObject templates;

    private TemplateManifest(String customer, String folder, int version, JSONObject templates) {
        this.customer = customer;
        this.folder = folder;
        this.version = version;
        this.templates = templates;
    }

    /**
     * Reads the manifest of the customer's package for the folder; FileNotFoundException when the
     * package is not installed.
     */
    public static TemplateManifest load(String customer, String folder) throws IOException {
        File file = TemplatePackage.getPackageFile(customer, folder);
        if (!file.exists()) {
            throw new FileNotFoundException("No template manifest for " + customer + "/" + folder);
        }
        try {
            JSONObject json = new JSONObject(StreamHandling.readString(new FileInputStream(file)));
            JSONObject templates = json.optJSONObject("templates");
            return new TemplateManifest(customer, folder, json.optInt("version"), templates != null ? templates : new JSONObject());
        } catch (JSONException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public String getCustomer() {
        return customer;
    }

    public String getFolder() {
        return folder;
    }

    public int getVersion() {
        return version;
    }

    /**
     * The template file of the given kind, or null when the package has none.
     */
    public File getTemplateFile(String kind) {
        String name = templates.optString(kind, null);
        return name != null ? new File(TemplatePackage.getPackageDirectory(customer, folder), name) : null;
    }
}
