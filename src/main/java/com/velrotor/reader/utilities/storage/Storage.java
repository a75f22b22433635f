package com.velrotor.reader.utilities.storage;

import com.velrotor.reader.utilities.image.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
     * Opens a stored file, or null when it cannot be opened; with create set, a missing file is
     * made empty first.
     */
    public FileInputStream openInputStream(String name, boolean create) {
        try {
            if (create && !exists(name)) {
                getFile(name).getParentFile().mkdirs();
                getFile(name).createNewFile();
            }
            return new FileInputStream(getFile(name));
        } catch (IOException e) {
            return null;
        }
    }

    public FileInputStream openInputStream(String name, String directory, boolean create) {
        return openInputStream(directory + "/" + name, create);
    }

    /**
     * Writes the stream to the named file, replacing it, and closes the stream. Returns the number
     * of bytes written. The file is written beside its place and then moved there, so that it
     * exists only once it is whole (a reader may be waiting for it).
     */
    public long saveStream(InputStream in, String name) throws IOException {
        File file = getFile(name);
        file.getParentFile().mkdirs();
        File part = new File(file.getPath() + ".part");
        FileOutputStream out = new FileOutputStream(part);
        long total = 0;
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                total += n;
            }
        } finally {
            out.close();
            Utils.closeQuietly(in);
        }
        if (!part.renameTo(file)) {
            throw new IOException("Could not store " + name);
        }
        return total;
    }
}
