package com.velrotor.reader.model.content;

import java.io.Serializable;

/**
 * An image of an article; once downloaded it is stored in its catalog's folder under the last
 * part of its url.
 */
public class Image implements Serializable {

    private final String url;
    private final String directory;
    private final int width;
    private final int height;

    public Image(String url, String directory, int width, int height) {
        this.url = url;
        this.directory = directory;
        this.width = width;
        this.height = height;
    }

    /**
     * The content server serves one format, so the url is the same with or without WebP.
     */
    public String getUrl(boolean webp) {
        return url;
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * The Storage path of the stored copy of the image at the url.
     */
    public String getFileName(String url) {
        return directory + "/" + url.substring(url.lastIndexOf('/') + 1);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
