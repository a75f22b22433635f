/*
 * Builds and runs HTTP GET requests through the shared OkHttp client from OkHttpClientFactory, and
 * turns URL templates into concrete URLs. executeRequest and fetchUrl return only successful
 * responses, which the caller must close; on a failed status code they log it, close the response
 * and throw an HttpException. expandUrl wraps a template in a Replace, lets fillPlaceholders put
 * app, device and user values for each placeholder name the template contains, then formats the
 * result. buildUserData supplies the value for the USER_DATA placeholder as a query-string
 * fragment.
 */
package com.velrotor.reader.model.network;

import android.net.Uri;
import android.os.Build;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.exception.HttpException;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.utilities.UDID;
import com.velrotor.reader.utilities.User;
import com.velrotor.reader.utilities.UserConfig;
import com.velrotor.reader.utilities.image.Utils;
import com.velrotor.reader.utilities.network.OkHttpClientFactory;
import com.velrotor.reader.utilities.strings.Replace;

import java.io.IOException;

public final class URLHelper {

    /**
     * Tag for all log output of this class, taken from the class name.
     */
    private static final String logTag = URLHelper.class.getSimpleName();

    private URLHelper() {
    }

    /**
     * Execute a request and return the response if it was successful.
     */
    @SuppressWarnings("resource")
    public static Response executeRequest(Request request) throws IOException {
        final OkHttpClient client = OkHttpClientFactory.getClient();

        Response response = null;

        try {
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                // OkHttp counts only 200 to 299 as successful; throwing here sends every other
                // status into the catch below, so logging and closing happen in one place.
                throw new HttpException(response.code(), "Unexpected code " + response);
            }

            return response;
        } catch (HttpException e) {
            // A 404 is logged without the stack trace
            if (e.getStatusCode() != 404) {
                L.warn(logTag, e.getMessage(), e);
            } else {
                L.info(logTag, e.getMessage());
            }

            // The failed response is closed before rethrowing because the caller never receives
            // it; an IOException from execute bypasses this catch, and in that case no response
            // exists.
            Utils.closeQuietly(response);
            throw e;
        }
    }

    /**
     * Fetch a url using get.
     *
     * @return the {@link Response} which <b>MUST</b> be closed by the caller
     */
    @SuppressWarnings("resource")
    public static Response fetchUrl(final String url) throws HttpException {
        try {
            try {
                // Building the request validates the URL; an invalid URL is reported as an IOException
                final Request request = new Request.Builder().url(url).build();

                final OkHttpClient client = OkHttpClientFactory.getClient();

                Response response = null;

                try {
                    response = client.newCall(request).execute();
                    if (!response.isSuccessful()) {
                        throw new HttpException(response.code(), "Unexpected code " + response);
                    }

                    return response;
                } catch (HttpException e) {
                    // A 404 is logged without the stack trace
                    if (e.getStatusCode() != 404) {
                        L.warn(logTag, e.getMessage(), e);
                    } else {
                        L.info(logTag, e.getMessage());
                    }

                    Utils.closeQuietly(response);
                    throw e;
                }
            } catch (IllegalArgumentException e) {
                // An invalid URL makes Request.Builder.url throw IllegalArgumentException;
                // wrapping it as an IOException gives callers one exception type for both bad URLs
                // and network failures.
                throw new IOException(e.getMessage(), e);
            }
        } catch (Throwable t) {
            // Rethrows every caught throwable unchanged, including the checked IOException,
            // although only HttpException is declared, so callers can receive an IOException that
            // the compiler never makes them catch.
            throw sneakyThrow(t);
        }
    }

    public static boolean isHttpUrl(final String uri) {
        if (uri == null) {
            return false;
        }

        if (uri.length() == 0) {
            return false;
        }

        if (uri.equals("http://")) {
            return false;
        }

        if (uri.equals("https://")) {
            return false;
        }

        return uri.startsWith("http://") || uri.startsWith("https://");
    }

    public static Replace fillPlaceholders(Replace url) {

        // Each value is looked up only when its placeholder name appears in the template, so a
        // template without EMAIL never reads the stored email.
        if (url.contains("APP_ID")) {
            String appId = Application.getAppContext().getPackageName();
            url.put("APP_ID", appId);
        }

        if (url.contains("PRIMARY_CUSTOMER")) {
            String primaryCustomer = Application.getAppResources().getString(R.string.customer_prefix);
            url.put("PRIMARY_CUSTOMER", primaryCustomer);
        }

        if (url.contains("TITLES")) {
            // Values are percent-encoded with Uri.encode so characters such as "&" or "=" cannot
            // split the query; titles "a" and "b" join to "a,b" and become "a%2Cb".
            String titles = Uri.encode(StringHelper.join(UserConfig.getTitles(), ","));
            url.put("TITLES", titles);
        }

        if (url.contains("EMAIL")) {
            String encodedEmail = Uri.encode(User.getEmail());
            url.put("EMAIL", encodedEmail);
        }

        if (url.contains("PASSWORD")) {
            String encodedPassword = Uri.encode(User.getPassword());
            url.put("PASSWORD", encodedPassword);
        }

        if (url.contains("SUBSCRIPTION")) {
            String encodedSubscription = Uri.encode(User.getSubscriptionNumber());
            url.put("SUBSCRIPTION", encodedSubscription);
        }

        if (url.contains("VOUCHER")) {
            String encodedVoucher = Uri.encode(User.getVoucher());
            url.put("VOUCHER", encodedVoucher);
        }

        if (url.contains("USER_DATA")) {
            String userData = buildUserData();
            url.put("USER_DATA", userData);
        }

        if (url.contains("VERSION")) {
            // replaceAll removes every "-debug" occurrence, so version name "2.1-debug" is sent as
            // "2.1".
            url.put("VERSION", Application.getVersionName().replaceAll("-debug", ""));
        }

        if (url.contains("DEVICE_TYPE")) {
            url.put("DEVICE_TYPE", Screen.getDeviceType().getLabel());
        }

        if (url.contains("UDID")) {
            url.put("UDID", UDID.get(Application.getAppContext()));
        }

        if (url.contains("ANDROID_VERSION")) {
            String androidVersion = Build.VERSION.RELEASE;
            url.put("ANDROID_VERSION", androidVersion);
        }
        // Unlike the other keys, PLATFORM is put whether or not the template contains it.
        url.put("PLATFORM", "android");

        return url;
    }

    /**
     * Expand variable parts of an URL to a valid url.
     *
     * @param url the url to expand
     * @return the resulting, expanded url
     */
    public static String expandUrl(String url) {
        Replace replacer = Replace.from(url);
        // Placeholders must be filled into the Replace before format builds the final string.
        return fillPlaceholders(replacer).format().toString();
    }

    public static String buildUserData() {
        StringBuilder userData = new StringBuilder();

        String[] ids = Application.getAppResources().getStringArray(R.array.authenticate_user_data_custom);
        // Adds one "user_data_<id>=<encoded value>" pair per configured id, with "&" only between
        // pairs; ids {"a","b"} with values "x y" and "z" give "user_data_a=x%20y&user_data_b=z",
        // and an empty id array gives "".
        for (int i = 0, size = ids.length; i < size; i++) {
            String id = ids[i];
            String value = User.getCustomData(id);
            userData.append("user_data_").append(id).append("=").append(Uri.encode(value));
            if (i < size - 1) {
                userData.append("&");
            }
        }

        return userData.toString();
    }

    /**
     * Rethrows any throwable without it having to be declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable is thrown as it is, without
        // wrapping; the RuntimeException return type only lets callers write "throw
        // sneakyThrow(t)" so the compiler sees that the branch ends there.
        throw (T) thrown;
    }
}
