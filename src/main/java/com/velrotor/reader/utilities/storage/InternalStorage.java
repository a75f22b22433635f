package com.velrotor.reader.utilities.storage;

import com.velrotor.reader.Application;

import java.io.File;

/**
 * Files in the app's private files folder.
 */
public class InternalStorage {

    public File getFile(String name) {
        return new File(Application.getAppContext().getFilesDir(), name);
    }
}
