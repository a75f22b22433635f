/*
 * Singleton analytics tracker that forwards reader events to the comScore library. The first
 * getInstance call builds it, and construction configures comScore from values in
 * comScore.properties, fixed site labels and the user's custom data fields. Each tracking method
 * builds a fresh label map, often adds the same user fields through trackUserLoggedIn, and sends
 * it with comScore.view. A checksum of the user fields is kept in reader preferences and refreshed
 * at setup when it differs.
 */
package dk.jaldarex.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;

import com.comscore.analytics.comScore;
import com.comscore.utils.TransmissionMode;
import com.velrotor.reader.Application;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.AdTypes;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.utilities.AbstractTracker;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * The annotation keeps this class from being stripped or renamed when the code is shrunk.
 */
@Keep
public class ComScoreTracker extends AbstractTracker {
    private static final String TAG = ComScoreTracker.class.getSimpleName();

    /**
     * Preference key under which the checksum of the user's custom field names and values is
     * stored.
     */
    private static final String COM_SCORE_CREDENTIAL_SUM = "com.reader.comscore.user.credential.sum";

    private static ComScoreTracker sComScoreTracker;

    private ComScoreTracker() {
        setup(Application.getAppContext());
    }

    /**
     * Created lazily on the first call with the application context; later calls return the same
     * instance.
     */
    public static ComScoreTracker getInstance() {
        if (sComScoreTracker == null) {
            sComScoreTracker = new ComScoreTracker();
        }
        return sComScoreTracker;
    }

    private void setup(Context appContext) {
        comScore.setAppContext(appContext);
        // The C2, PublisherSecret, AppName and Site values are all read from the
        // comScore.properties file.
        comScore.setCustomerC2(ResourcesUtilities.getProperty(appContext, "comScore.properties", "C2"));
        comScore.setPublisherSecret(ResourcesUtilities.getProperty(appContext, "comScore.properties", "PublisherSecret"));
        comScore.setAppName(ResourcesUtilities.getProperty(appContext, "comScore.properties", "AppName"));
        // Both live and offline transmission use the library's default mode.
        comScore.allowLiveTransmission(TransmissionMode.DEFAULT);
        comScore.allowOfflineTransmission(TransmissionMode.DEFAULT);

        HashMap<String, String> labels = new HashMap<>();

        labels.put("ns_vsite", "examplegroup");
        labels.put("ns_sub_vsite", "examplepaper");
        labels.put("ns_site", ResourcesUtilities.getProperty(appContext, "comScore.properties", "Site"));
        labels.put("l_pol_sitetype", "Android");
        labels.put("l_pol_subsite", "eavis");
        labels.put("g_render_type", Screen.isTablet() ? "tablet" : "phone"); // g_render_type: tablet, phone
        // The user field labels join the global labels before they are set. The checksum check
        // runs here, so the stored checksum is refreshed before any tracking starts.
        trackUserLoggedIn(appContext, labels);
        hasUserCredentialsChanged(appContext);

        comScore.setLabels(labels);
    }

    /**
     * Every field name listed in the authenticate_user_data_custom array becomes a label, valued
     * from the preference user_data_custom_<name> in user_preferences. A missing or empty value is
     * still added as an empty string, so the set of label keys stays fixed.
     */
    private void trackUserLoggedIn(Context appContext, HashMap<String, String> labels) {
        SharedPreferences sp = appContext.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        String[] userDataCustomFields = appContext.getResources().getStringArray(R.array.authenticate_user_data_custom);
        for(String dataCustomField : userDataCustomFields){
            String defaultDataValue = "";
            String dataValue = sp.getString("user_data_custom_" + dataCustomField, defaultDataValue);
            if(dataValue != null && !dataValue.isEmpty()){
                labels.put(dataCustomField , dataValue);
            }else{
                labels.put(dataCustomField , "");
            }
        }
    }

    /**
     * Foreground exit and entry map directly onto the library's lifecycle calls; the presentation
     * time and start details are not passed on.
     */
    @Override
    public void applicationStopped(long presentationTimeMs) {
        comScore.onExitForeground();
    }

    @Override
    public void applicationStarted(boolean shouldTrack, StartingMethods startMethod, boolean firstTimeStarted) {
        comScore.onEnterForeground();
    }

    @Override
    public void trackPage(Catalog catalogObject, Section currentSectionObject, int currentPage) {
        HashMap<String, String> hashMap = new HashMap<>();
        // For page 7 of catalog 123 the name is epaper.<yyyyMMdd date>.123.07, because the page is
        // padded to two digits here. l_ep_pageinfo is not padded and becomes Examplepaper/123/7.
        hashMap.put("name", String.format("epaper.%s.%s.%s", formatDate(catalogObject.getDate(), "yyyyMMdd"), catalogObject.getCatalogId(), intToStringTwoDigits(currentPage)));
        hashMap.put("category", "pageview");
        // The title embeds the date as yyyy-MM/dd, a different pattern from the one in the name.
        hashMap.put("l_ep_publicationtitle", String.format("Examplepaper - %s", formatDate(catalogObject.getDate(), "yyyy-MM/dd")));
        hashMap.put("l_ep_orientation", Screen.isLandscape() ? "landscape" : "portrait");
        hashMap.put("l_ep_pageinfo", String.format("Examplepaper/%s/%d", catalogObject.getCatalogId(), currentPage));

        trackUserLoggedIn(Application.getAppContext(), hashMap);
        comScore.view(hashMap);
    }

    @Override
    public void trackArticleReadingStop(Catalog catalogObject, Article articleObject, long timeArticleShownSeconds) {
        HashMap<String, String> hashMap = new HashMap<>();
        // The article name uses the unpadded page number, unlike trackPage.
        hashMap.put("name", "epaper." + formatDate(catalogObject.getDate(), "yyyyMMdd") + "." + catalogObject.getCatalogId() + "." + articleObject.getPageNumber());
        hashMap.put("category", "articleview");
        hashMap.put("l_ep_catalog", "exa");
        hashMap.put("l_ep_articlepage", String.format("%s", articleObject.getPageNumber()));
        hashMap.put("l_ep_articletitle", articleObject.getTitle());
        // Time spent is sent as hh:mm:ss text.
        hashMap.put("l_ep_timespent", getTimeShownFormated(timeArticleShownSeconds));
        hashMap.put("l_ep_publicationdate", formatDate(catalogObject.getDate(), "yyyyMMdd"));

        trackUserLoggedIn(Application.getAppContext(), hashMap);
        comScore.view(hashMap);
    }

    /**
     * Splits seconds into hours, minutes and seconds. For example, 3725 gives 1 hour and a
     * remainder of 125, which yields 2 minutes and 5 seconds, formatted as 01:02:05.
     */
    private String getTimeShownFormated(long timeShownInSeconds) {
        int hours = (int) timeShownInSeconds / 3600;
        int remainder = (int) (timeShownInSeconds % 3600L);
        int minutes = remainder / 60;
        int seconds = (int) timeShownInSeconds % 60;
        return intToStringTwoDigits(hours) + ":" + intToStringTwoDigits(minutes) + ":" + intToStringTwoDigits(seconds);
    }

    /**
     * Pads only single-character results, so 7 becomes 07 while 123 stays 123.
     */
    private String intToStringTwoDigits(int value) {
        String text = String.format("%s", value);
        if (text.length() < 2) {
            text = "0" + text;
        }
        return text;
    }

    @Override
    public void trackAd(Catalog catalogObject, Ad ad, Article article, int page) {
        // Only interstitial ads are tracked; other ad types send nothing.
        if(ad.getType() == AdTypes.INTERSTITIAL) {
            HashMap<String, String> hashMap = new HashMap<>();
            // Without a catalog, the name and catalog id labels are left out.
            if (catalogObject != null) {
                hashMap.put("name", String.format("epaper.%s.%s", formatDate(catalogObject.getDate(), "yyyyMMdd"), catalogObject.getCatalogId()));
                hashMap.put("l_ep_catalog_id", String.format("%s", catalogObject.getCatalogId()));
            }
            hashMap.put("category", "interstitial");
            hashMap.put("l_ep_interstitialname", ad.getName());
            hashMap.put("l_ep_interstitialaction", "impression");

            trackUserLoggedIn(Application.getAppContext(), hashMap);
            comScore.view(hashMap);
        }
    }

    @Override
    public void trackAdClicked(Catalog catalogObject, Ad ad, Article article, long presentationTimeMs) {
        // Mirrors trackAd with the action label set to click instead of impression; a null catalog
        // again leaves out the name and catalog id labels.
        if(ad.getType() == AdTypes.INTERSTITIAL) {
            HashMap<String, String> hashMap = new HashMap<>();
            if (catalogObject != null) {
                hashMap.put("name", String.format("epaper.%s.%s", formatDate(catalogObject.getDate(), "yyyyMMdd"), catalogObject.getCatalogId()));
                hashMap.put("l_ep_catalog_id", String.format("%s", catalogObject.getCatalogId()));
            }
            hashMap.put("category", "interstitial");
            hashMap.put("l_ep_interstitialname", ad.getName());
            hashMap.put("l_ep_interstitialaction", "click");

            trackUserLoggedIn(Application.getAppContext(), hashMap);
            comScore.view(hashMap);
        }
    }

    @Override
    public void trackSearch(Catalog catalogObject, String query, Action previousState, int numberOfPages) {
        // Search events carry only the term and the page count, without the user field labels.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("name", "search.result");
        hashMap.put("ns_search_term", query);
        hashMap.put("ns_search_result", String.format("%s", numberOfPages));
        comScore.view(hashMap);
    }

    @Override
    public void trackRssClosed(FullRSS RSSObject, Long presentationTimeMs) {
        HashMap<String, String> hashMap = new HashMap<>();
        // Feed items are named by their publication date and title and, like searches, carry no
        // user labels.
        hashMap.put("name", "epaper." + formatDate(RSSObject.getPublished(), "yyyyMMdd") + "." + RSSObject.getTitle());
        hashMap.put("category", "feedview");
        hashMap.put("l_ep_feeditemtitle", RSSObject.getTitle());
        comScore.view(hashMap);
    }

    @Override
    public void trackDownload(Catalog catalogObject, String downloadUrl, boolean failed) {
        // Download events are sent the same way whether or not the download failed, and the URL is
        // not included.
        HashMap<String, String> hashMap = new HashMap<>();
        String dateStr = formatDate(catalogObject.getDate(), "yyyyMMdd");
        hashMap.put("name", "epaper." + dateStr);
        hashMap.put("category", "download");
        hashMap.put("l_ep_publicationtitle", getPublicationTitle(catalogObject));
        hashMap.put("l_ep_publicationdate", dateStr);

        trackUserLoggedIn(Application.getAppContext(), hashMap);
        comScore.view(hashMap);
    }

    /**
     * Falls back to the catalog date string when the title is null or empty, and returns null for
     * a null catalog.
     */
    private String getPublicationTitle(Catalog catalogObject) {
        String title = null;
        if (catalogObject != null) {
            title = catalogObject.getTitle();
            if (title == null || title.length() == 0) {
                title = catalogObject.getDate();
            }
        }
        return title;
    }

    /**
     * Dates are expected as yyyy-MM-dd, so reformatting with yyyyMMdd just drops the dashes. Any
     * parse failure, including a null input, substitutes the current date, so every event still
     * gets a date label.
     */
    private String formatDate(String origDate, String newFormat) {
        Date date;
        try {
            SimpleDateFormat oldSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            date = oldSimpleDateFormat.parse(origDate);
        } catch (Exception e) {
            date = new Date();
            e.printStackTrace();
        }
        SimpleDateFormat s = new SimpleDateFormat(newFormat);
        return s.format(date);
    }

    /**
     * Concatenates each configured field name with its stored value, checksums the result and
     * compares it with the saved checksum. When they differ, or the new checksum is null, it
     * stores the new value and returns true.
     */
    private boolean hasUserCredentialsChanged(Context appContext) {
        boolean changed = false;
        StringBuilder builder = new StringBuilder();

        SharedPreferences sp = appContext.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        String[] userDataCustomFields = appContext.getResources().getStringArray(R.array.authenticate_user_data_custom);
        for(String dataCustomField : userDataCustomFields){
            builder.append(dataCustomField);
            String defaultDataValue = "";
            String dataValue = sp.getString("user_data_custom_" + dataCustomField, defaultDataValue);
            builder.append(dataValue);
        }

        String savedSHA1UserData = ReaderPreferenceUtilities.getString(COM_SCORE_CREDENTIAL_SUM, null);
        String sha1UserData = StringHelper.checksum(builder.toString());
        if (sha1UserData == null || !sha1UserData.equals(savedSHA1UserData)) {
            changed = true;
            ReaderPreferenceUtilities.putString(COM_SCORE_CREDENTIAL_SUM, sha1UserData);
        }
        return changed;
    }
}
