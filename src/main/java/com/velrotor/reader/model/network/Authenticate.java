/*
 * Builds the authentication url from the url_authenticate resource by filling its placeholders
 * with the customer, the catalog and the url-encoded credentials, subscription and voucher, then
 * fetches it and parses the JSON body into an AuthenticateResponse. A JSON parse failure is
 * rethrown as IOException, so callers handle one exception type. The response is handed to
 * closeQuietly on every path.
 */
package com.velrotor.reader.model.network;

import android.net.Uri;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.parsers.AuthenticateResponse;
import com.velrotor.reader.utilities.image.Utils;
import com.velrotor.reader.utilities.strings.Replace;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Response;

/**
 * Asks the content server whether the user may read a catalog (url_authenticate).
 */
public final class Authenticate {

    private Authenticate() {
    }

    /**
     * The server's answer; extras are appended to the url as they are (e.g. "&forcenew=true").
     */
    public static AuthenticateResponse authenticate(String customer, int catalogId, String email, String password,
            String subscription, String voucher, String extras) throws IOException {
        // Email, password, subscription and voucher are url-encoded so characters such as & or =
        // cannot split the query, while extras goes in unchanged so it can carry its own
        // &name=value pairs.
        String url = URLHelper.fillPlaceholders(Replace.from(Application.getAppResources().getString(R.string.url_authenticate)))
                .put("CUSTOMER", customer)
                .put("CATALOG", catalogId)
                .put("EMAIL", Uri.encode(email))
                .put("PASSWORD", Uri.encode(password))
                .put("SUBSCRIPTION", Uri.encode(subscription))
                .put("VOUCHER", Uri.encode(voucher))
                .put("EXTRAS", extras)
                .format().toString();
        // Declared outside the try so finally can pass it to closeQuietly whether or not the fetch
        // succeeded; it is still null if fetchUrl throws.
        Response response = null;
        try {
            response = URLHelper.fetchUrl(url);
            return AuthenticateResponse.parse(new JSONObject(response.body().string()));
        } catch (JSONException e) {
            // Wraps the JSON error so IOException stays the method's only checked exception,
            // keeping the cause for logging.
            throw new IOException(e.getMessage(), e);
        } finally {
            Utils.closeQuietly(response);
        }
    }
}
