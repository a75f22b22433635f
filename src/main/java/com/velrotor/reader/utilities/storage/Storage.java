package com.velrotor.reader.utilities.storage;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Where downloaded content lives: paths relative to the app's files folder.
 */
public class Storage extends InternalStorage {

    private static Storage instance;

    public static synchronized Storage getInstance() {
        if (instance == null) {
            instance = new Storage();
        }
        return instance;
    }

    public boolean exists(String name) {
        return name != null && getFile(name).exists();
    }

    /**
     * Opens a stored file; with create set, a missing file is made empty first.
     */
    public FileInputStream openInputStream(String name, boolean create) {
        try {
            if (create && !exists(name)) {
                getFile(name).getParentFile().mkdirs();
                getFile(name).createNewFile();
            }
            return new FileInputStream(getFile(name));
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
