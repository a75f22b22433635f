/*
 * Models one publication entry offered for reading, built from a JSON item: the constructor passes
 * the core fields to AbstractCatalogData, picks a cover image from the listed alternatives and
 * builds one FrontPage per section with its own teaser image. The static fetch methods fill string
 * resource URL templates, download JSON over HTTP and turn it into Provisional objects, either as
 * a list through KioskContentParser or as the first entry of an items array. The downloaded and
 * read flags are plain mutable state that callers set.
 */
package com.velrotor.reader.model.content;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.exception.HttpException;
import com.velrotor.reader.model.content.parsers.KioskContentParser;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.AppConfig;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.StreamHandling;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.utilities.UserConfig;
import com.velrotor.reader.utilities.image.Utils;
import com.velrotor.reader.utilities.network.OkHttpClientFactory;
import com.velrotor.reader.utilities.strings.Replace;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Provisional extends AbstractCatalogData implements Serializable {
    private static final String TAG = Provisional.class.getSimpleName();

    /**
     * Compiled once when the class loads, from a string resource, so the application context must
     * already be available by then; getCleanTitle strips every match from the title.
     */
    public static final Pattern titleDatePattern = Pattern.compile(Application.getAppContext().getString(R.string.title_date_pattern));

    private final Image coverImage;
    private final FrontPage[] frontPages;
    private boolean downloaded;
    private boolean read;

    public Provisional(JSONObject jsonItem)
            throws JSONException {
        // content_version falls back to spread_version when absent, but spread_version itself is
        // required and its absence throws JSONException; the archive flag is true only when the
        // key exists and its string value is exactly "true".
        super(jsonItem.getString("customer"), jsonItem.getString("publication_date"),
                jsonItem.getInt("catalog"), jsonItem.getInt("pages"),
                jsonItem.optInt("content_version", jsonItem.getInt("spread_version")),
                jsonItem.getInt("spread_version"),
                0, 0, jsonItem.getString("folder_id"),
                jsonItem.has("archive") && "true".equals(jsonItem.getString("archive")));

        DisplayMetrics metrics = Application.getAppResources().getDisplayMetrics();
        int index;
        JSONArray jsonImages = jsonItem.optJSONArray("image_alternatives");

        title = jsonItem.optString("title");
        coverImage = selectImage(metrics, jsonImages);
        // The cover's width and height become the catalog's own dimensions, so they follow
        // whichever alternative selectImage picks.
        width = coverImage.getWidth();
        height = coverImage.getHeight();
        
        JSONArray jsonSections = jsonItem.optJSONArray("sections");
        // Without sections the array is empty rather than null, so getFrontPages callers can
        // iterate without a null check.
        if (jsonSections != null && jsonSections.length() > 0) {
            frontPages = new FrontPage[jsonSections.length()];
            for (index = 0; index < jsonSections.length(); index++) {
                JSONObject section = (JSONObject) jsonSections.get(index);
                int pgNum = section.getInt("front_page");
                Image image = selectImage(metrics, section.optJSONArray("page_teaser_image_alternatives"));
                // Each section's teaser URL is a template whose PAGE placeholder is filled with
                // that section's front page number.
                image.url = Replace.from(image.url).put("PAGE", pgNum).format().toString();
    
                frontPages[index] = new FrontPage(pgNum, image);
            }
        } else {
            frontPages = new FrontPage[0];
        }
    }

    /**
     * Returns null for a missing or empty array. The screen width appears on both sides of the
     * comparison and cancels out, so the test reduces to a wider image beating the current best:
     * widths 320, 640 and 480 give 640, and on equal widths the earlier entry stays.
     */
    protected Image selectImage(DisplayMetrics metrics, JSONArray jsonImages)
            throws JSONException {
        int index;
        Image bestImage = null;
        
        if (jsonImages != null && jsonImages.length() > 0) {
            for (index = 0; index < jsonImages.length(); index++) {
                JSONObject jsonImage = jsonImages.getJSONObject(index);
    
                if (bestImage == null
                        || (metrics.widthPixels - jsonImage.getInt("width")) < (metrics.widthPixels - bestImage.getWidth())) {
                    bestImage = new Image(
                            jsonImage.getString("url"),
                            jsonImage.getInt("width"),
                            jsonImage.getInt("height"));
                }
            }
        }
        
        return bestImage;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getFormattedDate() {
        // Formats the inherited date with the kiosk date pattern and the locale named in the
        // string resources.
        return DateHelper.formatDateWithLocale(getDate(), Application.getAppResources().getString(R.string.kiosk_date), Application.getAppResources().getString(R.string.custom_locale));
    }

    public String getCleanTitle() {
        // A null or empty title is returned unchanged; otherwise every titleDatePattern match is
        // removed, not just the first.
        if (!TextUtils.isEmpty(title)) {
            return titleDatePattern.matcher(title).replaceAll("");
        }
        return title;
    }

    public FrontPage[] getFrontPages() {
        return frontPages;
    }

    /**
     * Linear search by page number; returns null when no section has it, including when there are
     * no sections at all.
     */
    public FrontPage findFrontPage(int pgNum) {
        if (frontPages != null) {
            for (FrontPage page : frontPages) {
                if (page.getPageNumber() == pgNum) {
                    return page;
                }
            }
        }
        return null;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
    
    public void setDownloaded(boolean value) {
        downloaded = value;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean hasBeenRead) {
        read = hasBeenRead;
    }

    public String getCoverUrl() {
        // Appends the inherited version as a query parameter, so the cover URL changes whenever
        // the version does.
        StringBuilder uri = new StringBuilder(120);
        uri.append(coverImage.getUrl())
            .append("?version=")
            .append(version);

        return uri.toString();
    }

    public static class FrontPage implements Serializable {
        private final int pageNumber;
        private final Image image;

        public FrontPage(int pageNumber, Image image) {
            this.pageNumber = pageNumber;
            this.image = image;
        }

        public int getPageNumber() {
            return pageNumber;
        }

        public Image getImage() {
            return image;
        }
    }

    public static class Image implements Serializable {
        private String url;
        private int width;
        private int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Null titles and an empty date make fetchProvisionals use the user's configured titles and
     * "tomorrow", with zero date direction and offset and the default tab limit.
     */
    public static List<Provisional> fetchLatest() throws IOException {
        return fetchProvisionals(null, "", null, 0, 0);
    }

    public static List<Provisional> fetchForTitles(String[] titles, String date)
            throws IOException {
        return fetchProvisionals(titles, date, null, 0, 0);
    }
    
    /**
     * Twice the configured tab count for the device class, e.g. 3 phone tabs give a limit of 6;
     * used when no publication count is passed.
     */
    public static int getTabLimit() {
        Resources r = Application.getAppResources();
        return Screen.isTablet() ? r.getInteger(R.integer.number_of_tabs_on_tablet) * 2
                : r.getInteger(R.integer.number_of_tabs_on_phone) * 2;
    }

    /**
     * Synchronized on the class, so concurrent callers fetch one at a time. Missing titles fall
     * back to the user's; if there are still none, no request is made and an empty list is
     * returned. Connection failures and non-successful HTTP statuses are logged and rethrown as
     * IOException.
     */
    public static synchronized List<Provisional> fetchProvisionals(String[] titles, String date, Integer numberOfPublications, int dateDirection, int dateOffset) throws IOException {
        List<Provisional> response;
        String url;
        Resources r = Application.getAppResources();
        // Treated as milliseconds: it is divided by 1000 below, so 3600000 gives a 3600-second
        // max-age and the same max-stale.
        int maxAge = r.getInteger(R.integer.kiosk_xml_redownload_period);
        
        if (titles == null || titles.length == 0) {
            titles = UserConfig.getTitles();
        }
        
        if (titles != null && titles.length != 0) {
            if (TextUtils.isEmpty(date)) {
                date = "tomorrow";
            }
    
            Replace replacer = Replace.from(r.getString(R.string.url_kiosk));
            URLHelper.fillPlaceholders(replacer);

            // Titles are joined with commas and then URI-encoded as one value; LIMIT uses the
            // explicit count when given, otherwise getTabLimit.
            replacer.put("TITLES", Uri.encode(StringHelper.join(titles, ",")))
            .put("DATE", date)
            .put("LIMIT", (numberOfPublications != null) ? numberOfPublications : getTabLimit())
            .put("DATE_DIRECTION", dateDirection)
            .put("DATE_OFFSET", dateOffset);
    
            // Only templates that contain EXTRAS trigger a config refresh from the server; the
            // value prefers the current key's available_extras, then the global setting, then an
            // empty string.
            if (replacer.contains("EXTRAS")) {
                AppConfig.updateConfigFromServer();
                String extras = AppConfig.getConfig()
                                    .forKey(UserConfig.getCurrentKey())
                                    .optString("available_extras",
                                        AppConfig.getConfig().getSettings().optString("available_extras", "")
                                    );
                replacer.put("EXTRAS", extras);
            }
            url = replacer.format().toString();
            
            L.debug(TAG, "Available: " + url);
            
            // Both max-age and max-stale are set, so a cached response can be served up to that
            // age and for the same span again after it goes stale.
            Request request = new Request.Builder()
                    .cacheControl(new CacheControl.Builder().maxAge(maxAge / 1000, TimeUnit.SECONDS).maxStale(maxAge / 1000, TimeUnit.SECONDS).build())
                    .url(url)
                    .build();
            
            OkHttpClient httpClient = OkHttpClientFactory.getClient();
            Response httpResponse = null;

            try {
                httpResponse = httpClient.newCall(request).execute();
                if (!httpResponse.isSuccessful()) {
                    throw new IOException("Unexpected code " + httpResponse);
                }

                // The body is read fully before parsing; the finally block closes the response on
                // every path, including the rethrow.
                String json = httpResponse.body().string();
                L.verbose(TAG, "Available response: " + httpResponse);

                response = KioskContentParser.parse(json);

            } catch (IOException e) {
                L.error(TAG, e.getMessage(), e);
                // The request could not be executed to obtain a response or
                // we found response for the request, but its status is not 'OK'.
                throw e;
            } finally {
                Utils.closeQuietly(httpResponse);
            }
        
        } else {
            L.error(TAG,"Unable to get provisionals without titles parameter" );
            // Callers get an empty, mutable list instead of an exception.
            response = new ArrayList<Provisional>();
        }

        return response;
    }

    /**
     * Fetches a single catalog by customer and number; only the first entry of the items array is
     * used, and an empty array gives null. JSON errors are logged and also give null, while a null
     * customer fails fast with NullPointerException before any request.
     */
    public static Provisional fetchItem(String customer, int catalog) throws HttpException {
        Provisional p = null;
        
        if (customer == null) {
            throw new NullPointerException("Customer prefix is null");
        }
        
        Resources r = Application.getAppResources();
        Response httpResponse = null;

        String url = URLHelper.fillPlaceholders(Replace.from(r.getString(R.string.url_get_item)))
            .put("CUSTOMER", customer)
            .put("CATALOG", catalog)
            .format().toString();

        L.debug(TAG, r.getString(R.string.log_debug_url, url));

        try {
            httpResponse = URLHelper.fetchUrl(url);
            String result = StreamHandling.streamToString(httpResponse.body().byteStream());

            JSONArray items = new JSONObject(result).getJSONArray("items");

            if (items.length() > 0) {
                p = new Provisional(items.getJSONObject(0));
            }
        } catch (JSONException e) {
            L.error(TAG, e.getMessage(), e);
        } finally {
            Utils.closeQuietly(httpResponse);
        }

        return p;
    }

    /**
     * Works like fetchItem but for a demo title, and it also swallows IOException, logging only at
     * debug level, so every network or parse failure shows up as a null result.
     */
    public static Provisional fetchDemo(String titleId) {
        Provisional p = null;

        if (titleId == null) {
            throw new NullPointerException("Demo title is null");
        }

        Resources r = Application.getAppResources();
        Response httpResponse = null;
        String result;
        String url = URLHelper.fillPlaceholders(Replace.from(r.getString(R.string.url_demo)))
                .put("TITLES", Uri.encode(titleId))
                .format().toString();
        L.debug(TAG, "Demo url:" + url);

        try {
            httpResponse = URLHelper.fetchUrl(url);
            result = StreamHandling.streamToString(httpResponse.body().byteStream());

            JSONArray items = new JSONObject(result).getJSONArray("items");
            
            if (items != null && items.length() > 0) {
                p = new Provisional(items.getJSONObject(0));
            }

        } catch (IOException | JSONException e) {
            L.debug(TAG, e.getMessage(), e);

        } finally {
            Utils.closeQuietly(httpResponse);
        }

        return p;
    }

}
