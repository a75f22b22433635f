/*
 * Carries the six values a download row needs from a granted authentication, the five file urls
 * and the reason. DatabaseHelper.insertDownload copies each field into the downloads column of the
 * same meaning, and the constructor sets every field once.
 */
package com.velrotor.reader.model.content;

import java.io.Serializable;

/**
 * Where a granted catalog's files are downloaded from, as the authentication answer gives them.
 */
public class DownloadUrls implements Serializable {

    public final String teaserUrl;
    public final String vectorUrl;
    public final String backdropUrl;
    public final String backdropWebpUrl;
    public final String archiveUrl;
    public final String reason;

    public DownloadUrls(String teaserUrl, String vectorUrl, String backdropUrl, String backdropWebpUrl,
            String archiveUrl, String reason) {
        this.teaserUrl = teaserUrl;
        this.vectorUrl = vectorUrl;
        this.backdropUrl = backdropUrl;
        this.backdropWebpUrl = backdropWebpUrl;
        this.archiveUrl = archiveUrl;
        this.reason = reason;
    }
}
