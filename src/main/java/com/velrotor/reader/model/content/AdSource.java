package com.velrotor.reader.model.content;

import java.io.Serializable;

/**
 * A downloaded ad image: its file in a folder of Storage.
 */
public class AdSource implements Serializable {

    private final String directory;
    private final String fileName;

    public AdSource(String directory, String fileName) {
        this.directory = directory;
        this.fileName = fileName;
    }

    public String getDirectory() {
        return directory;
    }

    public String getFileName() {
        return fileName;
    }
}
