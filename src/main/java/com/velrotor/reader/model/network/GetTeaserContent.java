/*
 * Fetches a catalog's teasers from the content server and mirrors them into the local database,
 * falling back to the stored copy when the request or the parsing fails. The URL comes from the
 * url_teasers resource with CUSTOMER and CATALOG filled in, and each object of the "teasers" array
 * becomes one Teaser. A fresh list replaces the stored one only after all of it has parsed. Both
 * paths end sorted by page and priority. The AsyncTask runs the same public static method that
 * callers can also call without the task, and getSectionNames derives the distinct categories from
 * its result.
 */
package com.velrotor.reader.model.network;

import android.os.AsyncTask;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Teaser;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.image.Utils;
import com.velrotor.reader.utilities.strings.Replace;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Response;

/**
 * Loads a catalog's teasers from the content server, ordered by page and priority, and keeps them
 * in the database; offline, the stored ones are returned. The result is a List of Teaser.
 */
public class GetTeaserContent extends AsyncTask<Void, Void, Object> {

    private static final String tag = GetTeaserContent.class.getSimpleName();

    private final String customer;
    private final int catalog;

    public GetTeaserContent(String customer, int catalog) {
        this.customer = customer;
        this.catalog = catalog;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        return fetchTeasers(customer, catalog);
    }

    @SuppressWarnings("unchecked")
    public static List<Teaser> fetchTeasers(String customer, int catalog) {
        List<Teaser> teasers;
        // Starts as null so that the finally block has a variable to close even when building the
        // URL or the fetch throws before a response exists.
        Response response = null;
        try {
            String url = URLHelper.fillPlaceholders(Replace.from(Application.getAppResources().getString(R.string.url_teasers)))
                    .put("CUSTOMER", customer)
                    .put("CATALOG", catalog)
                    .format().toString();
            response = URLHelper.fetchUrl(url);
            // A body without a "teasers" array throws JSONException, which sends the call to the
            // database fallback below.
            JSONArray items = new JSONObject(response.body().string()).getJSONArray("teasers");
            teasers = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject t = items.getJSONObject(i);
                // page and refid are read strictly, so one item missing either fails the whole
                // response and the stored teasers are used; every other field is optional and
                // defaults to an empty string or 0.
                teasers.add(new Teaser(customer, catalog, t.getInt("page"), t.getString("refid"), t.optString("folder"),
                        t.optString("title"), t.optString("blurb"), t.optString("external_id"), t.optString("image"),
                        t.optInt("version"), t.optString("published"), t.optInt("image_width"), t.optInt("image_height"),
                        t.optInt("priority"), t.optString("category"), t.optString("section_name"), t.optInt("section_number")));
            }
            // Reached only after every item has parsed, so a response that breaks partway never
            // overwrites what is stored.
            DatabaseHelper.getInstance(Application.getAppContext()).replaceTeasers(customer, catalog, teasers);
        } catch (IOException | JSONException e) {
            L.warn(tag, e.getMessage(), e);
            // The stored list goes through the same sort below, so callers get the same order
            // online and offline.
            teasers = DatabaseHelper.getInstance(Application.getAppContext()).getTeasers(customer, catalog);
        } finally {
            Utils.closeQuietly(response);
        }
        Collections.sort(teasers, new Teaser.PageAndPriorityComparator());
        return teasers;
    }

    /**
     * The sections that the kiosk groups and filters teasers by: their categories, each once, in
     * the order they first appear.
     */
    public static List<String> getSectionNames(List<Teaser> teasers) {
        // A list with a contains check keeps first-seen order: categories A, B, A, C give [A, B,
        // C]. The check is linear, so the cost grows with the square of the teaser count.
        List<String> names = new ArrayList<>();
        for (Teaser teaser : teasers) {
            if (!names.contains(teaser.getCategory())) {
                names.add(teaser.getCategory());
            }
        }
        return names;
    }
}
