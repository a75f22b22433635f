/*
 * Fetches the publisher's titles from the url_titles endpoint and builds a Title for each, pairing
 * its id and name with the latest provisional when the answer has one. The request url is the
 * resource template with its general placeholders filled by URLHelper and TITLES set to the
 * requested names.
 */
package com.velrotor.reader.model.content;

import android.net.Uri;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.utilities.UserConfig;
import com.velrotor.reader.utilities.image.Utils;
import com.velrotor.reader.utilities.strings.Replace;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * A title of the publisher with its latest provisional.
 */
public class Title {

    private final String id;
    private final String name;
    private final Provisional provisional;

    public Title(String id, String name, Provisional provisional) {
        this.id = id;
        this.name = name;
        this.provisional = provisional;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The latest provisional of the title, or null when it has none.
     */
    public Provisional getProvisional() {
        return provisional;
    }

    /**
     * Fetches the given titles (the user's titles when none are given) from the url_titles
     * resource.
     */
    public static List<Title> fetchTitles(String[] titleNames) throws IOException {
        // A null or empty array falls back to the user's configured titles.
        if (titleNames == null || titleNames.length == 0) {
            titleNames = UserConfig.getTitles();
        }
        String url = URLHelper.fillPlaceholders(Replace.from(Application.getAppResources().getString(R.string.url_titles)))
                .put("TITLES", Uri.encode(StringHelper.join(titleNames, ",")))
                .format().toString();
        Response response = null;
        List<Title> titles = new ArrayList<>();
        try {
            response = URLHelper.fetchUrl(url);
            JSONArray items = new JSONObject(response.body().string()).getJSONArray("titles");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // A title with no "latest" object gets a null provisional; a missing "id" throws
                // and fails the whole fetch, while a missing name becomes "".
                JSONObject latest = item.optJSONObject("latest");
                titles.add(new Title(item.getString("id"), item.optString("name"),
                        latest != null ? new Provisional(latest) : null));
            }
        } catch (JSONException e) {
            // JSON errors surface as IOException, the same type as network failures.
            throw new IOException(e.getMessage(), e);
        } finally {
            Utils.closeQuietly(response);
        }
        return titles;
    }
}
