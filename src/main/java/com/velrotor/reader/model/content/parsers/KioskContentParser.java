/*
 * Turns the kiosk JSON answer into a list of Provisional objects, one per entry of "items", in
 * order. A missing "items" array or any malformed entry fails the whole parse as an IOException;
 * an empty array gives an empty list.
 */
package com.velrotor.reader.model.content.parsers;

import com.velrotor.reader.model.content.Provisional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the kiosk answer: {"items": [provisional, ...]}.
 */
public final class KioskContentParser {

    /**
     * Only the static parse is used, so no instances are made.
     */
    private KioskContentParser() {
    }

    public static List<Provisional> parse(String json) throws IOException {
        try {
            JSONArray items = new JSONObject(json).getJSONArray("items");
            List<Provisional> provisionals = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                provisionals.add(new Provisional(items.getJSONObject(i)));
            }
            return provisionals;
        } catch (JSONException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
