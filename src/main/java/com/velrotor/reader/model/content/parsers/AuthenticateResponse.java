/*
 * Holds the content server's verdict on an authentication: whether access was granted, the title,
 * message and reason to show, and the five download urls. parse builds a response from the
 * server's JSON, and the public constructor builds a refusal on the device. Every instance is
 * immutable once built.
 */
package com.velrotor.reader.model.content.parsers;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The content server's answer to an authentication: granted with the catalog's download urls, or
 * refused with a title and message to show.
 */
public class AuthenticateResponse implements Serializable {

    private final boolean authenticated;
    private final String title;
    private final String message;
    private final String reason;
    private final String teaserUrl;
    private final String vectorUrl;
    private final String backdropUrl;
    private final String backdropWebpUrl;
    private final String archiveUrl;

    /**
     * A refusal made on the device, e.g. when the server could not be reached.
     */
    public AuthenticateResponse(String title, String message, String reason) {
        // Urls are null here, while a refusal built by parse carries "" for each absent url.
        this(false, title, message, reason, null, null, null, null, null);
    }

    private AuthenticateResponse(boolean authenticated, String title, String message, String reason, String teaserUrl,
            String vectorUrl, String backdropUrl, String backdropWebpUrl, String archiveUrl) {
        this.authenticated = authenticated;
        this.title = title;
        this.message = message;
        this.reason = reason;
        this.teaserUrl = teaserUrl;
        this.vectorUrl = vectorUrl;
        this.backdropUrl = backdropUrl;
        this.backdropWebpUrl = backdropWebpUrl;
        this.archiveUrl = archiveUrl;
    }

    public static AuthenticateResponse parse(JSONObject json) {
        // optBoolean gives false when "access_granted" is missing, so such an answer counts as
        // refused; each optString gives "" for a missing key, never null.
        return new AuthenticateResponse(json.optBoolean("access_granted"), json.optString("title"), json.optString("message"),
                json.optString("reason"), json.optString("teaser_url"), json.optString("vector_url"),
                json.optString("backdrop_url"), json.optString("backdrop_webp_url"), json.optString("archive_url"));
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getReason() {
        return reason;
    }

    public String getTeaserUrl() {
        return teaserUrl;
    }

    public String getVectorUrl() {
        return vectorUrl;
    }

    public String getBackdropUrl() {
        return backdropUrl;
    }

    public String getBackdropWebpUrl() {
        return backdropWebpUrl;
    }

    public String getArchiveUrl() {
        return archiveUrl;
    }
}
