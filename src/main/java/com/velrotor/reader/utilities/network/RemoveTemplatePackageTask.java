/*
 * Runs off the main thread to drop one customer/folder template package: it looks up the package's
 * database row, deletes that row and then deletes the package directory from disk. When no row
 * exists, nothing is done. The execute arguments are ignored, because customer and folder come
 * from the constructor.
 */
package com.velrotor.reader.utilities.network;

import android.os.AsyncTask;

import com.velrotor.reader.Application;
import com.velrotor.reader.model.content.templatepackage.TemplatePackage;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.L;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Removes a template package from the filesystem and database
 */
public class RemoveTemplatePackageTask extends AsyncTask<String, Void, Void> {
    private static final String tag = RemoveTemplatePackageTask.class.getSimpleName();
    private final String customer;
    private final String folderId;
    private final DatabaseHelper databaseHelper;

    public RemoveTemplatePackageTask(String customer, String folderId) {
        this.customer = customer;
        this.folderId = folderId;
        databaseHelper = DatabaseHelper.getInstance(Application.getAppContext());
    }

    /**
     * The row is deleted before the directory. If deleting the row throws, the catch skips the
     * directory deletion and logs the error, so the task still ends normally.
     */
    @Override protected Void doInBackground(String... params) {
        TemplatePackage packageToRemove = databaseHelper.getTemplatePackage(customer, folderId);
        if (packageToRemove != null) {
            L.debug(tag, "Removing unneeded template package for " + customer
                    + "/" + folderId
                    + " hash " + packageToRemove.getHash());
            try {
                databaseHelper.delete(packageToRemove);
                deleteDirectory(TemplatePackage.getPackageDirectory(customer, folderId));
            } catch (Exception e) {
                L.error(tag, e.getMessage(), e);
            }
        }
        return null;
    }

    private void deleteDirectory(File directory) {
        // A null path or a path that is not a directory, for example one already removed, is
        // skipped silently; an IOException while deleting is only logged.
        if (directory == null) return;
        if (directory.isDirectory()) {
            try {
                FileUtils.deleteDirectory(directory);
                L.debug(tag, "Deleted template package dir " + directory.getAbsolutePath());
            } catch (IOException e) {
                L.error(tag, "Unable to delete dir " + directory.getAbsolutePath());
            }
        }
    }
}
