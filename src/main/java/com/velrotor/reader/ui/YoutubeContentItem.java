/*
 * Holds one playlist video as three final strings and builds its watch url; the static fetchItems
 * downloads the playlist answer and turns each entry into an item. Being Serializable, an item can
 * be put in an Intent extra or a Bundle.
 */
package com.velrotor.reader.ui;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.image.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * A video of the YouTube playlist that the kiosk shows as a card.
 */
public class YoutubeContentItem implements Serializable {

    private final String videoId;
    private final String title;
    private final String thumbnailUrl;

    public YoutubeContentItem(String videoId, String title, String thumbnailUrl) {
        this.videoId = videoId;
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getVideoUrl() {
        return "https://www.youtube.com/watch?v=" + videoId;
    }

    /**
     * Reads the playlist items answer (items[].snippet with title, thumbnails and resourceId);
     * an empty url_youtube_playlist_items gives no items and no request.
     */
    public static List<YoutubeContentItem> fetchItems() throws IOException {
        String url = Application.getAppResources().getString(R.string.url_youtube_playlist_items);
        List<YoutubeContentItem> items = new ArrayList<>();
        // Checked before any request, so an unset playlist url makes no network call and returns
        // an empty, modifiable list.
        if (url.isEmpty()) {
            return items;
        }
        Response response = null;
        try {
            response = URLHelper.fetchUrl(URLHelper.expandUrl(url));
            JSONArray array = new JSONObject(response.body().string()).getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                JSONObject snippet = array.getJSONObject(i).getJSONObject("snippet");
                // Only the high thumbnail is read; an entry lacking its snippet, this thumbnail,
                // the title or resourceId.videoId throws JSONException and fails the whole fetch,
                // not just that entry.
                JSONObject thumbnail = snippet.getJSONObject("thumbnails").getJSONObject("high");
                items.add(new YoutubeContentItem(snippet.getJSONObject("resourceId").getString("videoId"),
                        snippet.getString("title"), thumbnail.getString("url")));
            }
        } catch (JSONException e) {
            // Parse errors are rethrown as IOException, so callers handle a network failure and a
            // malformed answer the same way.
            throw new IOException(e.getMessage(), e);
        } finally {
            // Runs on success and on failure, so the response is closed before the method returns
            // or throws.
            Utils.closeQuietly(response);
        }
        return items;
    }
}
