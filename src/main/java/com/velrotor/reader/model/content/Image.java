package com.velrotor.reader.model.content;

import java.io.Serializable;

/**
 * An image of an article, stored under its file name once downloaded.
 */
public class Image implements Serializable {

    public String url;
    private final String fileName;
    private final int width;
    private final int height;

    public Image(String url, String fileName, int width, int height) {
        this.url = url;
        this.fileName = fileName;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
