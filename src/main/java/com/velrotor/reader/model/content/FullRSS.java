/*
 * Downloads an RSS feed, turns its items into immutable FullRSS values and tracks which items the
 * user has read. fetchItems reads the feed url from the rss_url resource, fetches it, hands the
 * body to parse and then records the download time under a key ending in getKeySuffix. Read state
 * lives in the app database's read_state table under a key built from the item's link, so isRead
 * and markRead share the readKey format. The local file name comes from a checksum of the item
 * link, and the key suffix from a checksum of the feed url.
 */
package com.velrotor.reader.model.content;

import android.util.Xml;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.utilities.image.Utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * One item of the RSS feed that the rss_url resource (or the configuration) names.
 */
public class FullRSS implements Serializable {

    /**
     * The size of an item's image; 0 where the feed gives none.
     */
    public static class ImageSize implements Serializable {
        /**
         * Width and height come from the image element's attributes through parseInt, so a missing
         * or non-numeric value arrives as 0.
         */
        public final int width;
        public final int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final String title;
    private final String url;
    private final String published;
    private final String description;
    private final String imageUrl;
    private final ImageSize imageSize;

    public FullRSS(String title, String url, String published, String description, String imageUrl, ImageSize imageSize) {
        this.title = title;
        this.url = url;
        this.published = published;
        this.description = description;
        this.imageUrl = imageUrl;
        this.imageSize = imageSize;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getPublished() {
        return published;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ImageSize getImageSize() {
        return imageSize;
    }

    /**
     * Looks the item up in the shared database on every call; the object itself caches nothing.
     */
    public boolean isRead() {
        return DatabaseHelper.getInstance(Application.getAppContext()).isRead(readKey());
    }

    /**
     * Stores the key with the current time; marking an already read item replaces its row and only
     * refreshes that time.
     */
    public void markRead() {
        DatabaseHelper.getInstance(Application.getAppContext()).markRead(readKey());
    }

    /**
     * The "rss:" prefix keeps feed items apart from other keys in the same read_state table; an
     * item without a link still gets the key "rss:null" from string concatenation.
     */
    private String readKey() {
        return "rss:" + url;
    }

    /**
     * The name of the item's stored copy under Storage; an item without a link has none (null).
     */
    public String getLocalFileName() {
        // Example: a link whose checksum is c gives "rss/c.html", so items with the same link
        // share one file.
        return url != null ? "rss/" + StringHelper.checksum(url) + ".html" : null;
    }

    /**
     * Tells feeds apart in the keys that remember when a feed was last downloaded.
     */
    public static String getKeySuffix() {
        // A different rss_url gives a different suffix, so switching feeds starts without a
        // recorded download time.
        return "_" + StringHelper.checksum(Application.getAppResources().getString(R.string.rss_url));
    }

    /**
     * Downloads and parses the feed; an empty rss_url gives no items and no request.
     */
    public static List<FullRSS> fetchItems() throws IOException {
        String url = Application.getAppResources().getString(R.string.rss_url);
        // Returning here also leaves the last-downloaded key untouched.
        if (url.isEmpty()) {
            return new ArrayList<>();
        }
        Response response = null;
        try {
            response = URLHelper.fetchUrl(URLHelper.expandUrl(url));
            List<FullRSS> items = parse(response.body().string());
            // Written only after parse returns, so a failed request or a malformed feed keeps the
            // previous time.
            ReaderPreferenceUtilities.putString("com.velrotor.reader.full_rss_xml_last_downloaded_key" + getKeySuffix(),
                    String.valueOf(System.currentTimeMillis()));
            return items;
        } finally {
            // Runs on success and on any exception, releasing whatever response was obtained.
            Utils.closeQuietly(response);
        }
    }

    /**
     * Reads the items of an RSS 2.0 document; an item's image is its enclosure or media:content.
     */
    public static List<FullRSS> parse(String xml) throws IOException {
        List<FullRSS> items = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new java.io.StringReader(xml));
            // Fields of the item being read; each item start tag resets them, so nothing carries
            // over between items.
            String title = null, link = null, published = null, description = null, image = null;
            int width = 0, height = 0;
            // Tags outside an item, such as the channel's own title and link, are ignored while
            // this is false.
            boolean inItem = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // getName is null for text events, so those fall through every branch below.
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("item".equals(name)) {
                        inItem = true;
                        title = link = published = description = image = null;
                        width = height = 0;
                    } else if (inItem && ("enclosure".equals(name) || "media:content".equals(name) || "content".equals(name))
                            && parser.getAttributeValue(null, "url") != null) {
                        image = parser.getAttributeValue(null, "url");
                        width = parseInt(parser.getAttributeValue(null, "width"));
                        height = parseInt(parser.getAttributeValue(null, "height"));
                    } else if (inItem && "title".equals(name)) {
                        // nextText leaves the parser on the element's end tag, so the loop's
                        // next() continues after it.
                        title = parser.nextText();
                    } else if (inItem && "link".equals(name)) {
                        link = parser.nextText();
                    } else if (inItem && "pubDate".equals(name)) {
                        published = toDate(parser.nextText());
                    } else if (inItem && "description".equals(name)) {
                        description = parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG && "item".equals(name)) {
                    inItem = false;
                    // Example: an item with only a title "A" and an enclosure url "x.jpg" width
                    // "640" yields title "A", a null link, date and description, image "x.jpg" and
                    // size 640 by 0.
                    items.add(new FullRSS(title, link, published, description, image, new ImageSize(width, height)));
                }
            }
        } catch (XmlPullParserException e) {
            // Wrapped so callers of fetchItems and parse handle IOException only.
            throw new IOException(e.getMessage(), e);
        }
        return items;
    }

    /**
     * An RFC 822 date as yyyy-MM-dd, the form the trackers read; other text stays as it is.
     */
    private static String toDate(String rfc822) {
        try {
            // Locale.US lets English day and month names parse whatever the device language; text
            // that does not fit the pattern throws ParseException and is returned unchanged.
            Date date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(rfc822);
            // Formatting uses the device's default time zone, so the day can differ from the one
            // in the feed's own offset.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
        } catch (ParseException e) {
            return rfc822;
        }
    }

    private static int parseInt(String value) {
        try {
            // Example: "640" gives 640; null, "" or "auto" give 0.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
