/*
 * Records reader usage in the Google Tag Manager data layer. getInstance creates the single
 * tracker, and its constructor starts an asynchronous container load. The load callback stores the
 * holder in ContainerHolderSingleton, registers vlAnalyticsCodeCallback, optionally refreshes the
 * container and pushes the session-wide base values. Each track method builds a map with
 * DataLayer.mapOf from helper methods that turn catalogs, articles, sections, feeds, provisionals
 * and ads into nested maps, then pushes it under a vl_event_* key. Track methods never check
 * whether the container has loaded; they push straight to the data layer.
 */
package com.velrotor.reader.utilities.statistic;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ArticleDataHolder;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.AdTypes;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.Enrichment;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.AbstractTracker;
import com.velrotor.reader.utilities.DebugPrefsUtil;
import com.velrotor.reader.utilities.L;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Every tracking call pushes a map of "vl_value_*" keys to the object returned by getDataLayer().
 * Null arguments are turned into DataLayer.OBJECT_NOT_PRESENT, or into null for feedData and publicationData, so callers
 * may pass null for catalog, article, feed, section, ad or provisional.
 */
public class GoogleTagManagerTracker extends AbstractTracker {
    
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    static GoogleTagManagerTracker instance;
    private static final String logTag = GoogleTagManagerTracker.class.getSimpleName();
    /**
     * Read from resources once, when the class initializes, so Application resources must already
     * be available at that point.
     */
    private static final String containerId = Application.getAppResources().getString(R.string.tag_manager_container_id);

    /**
     * The first call constructs the tracker and so starts the container load; later calls return
     * the same object.
     */
    public static GoogleTagManagerTracker getInstance() {
        if (instance == null) {
            instance = new GoogleTagManagerTracker();
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way in, which means the container load starts only
     * once.
     */
    private GoogleTagManagerTracker() {
        initTagManager();
    }

    protected void initTagManager() {
        TagManager tagManager = TagManager.getInstance(Application.getAppContext());
        // The raw resource is passed as the bundled default container, to be used when no saved or
        // network version can be preferred over it.
        PendingResult<ContainerHolder> pending = tagManager.loadContainerPreferNonDefault(containerId, R.raw.gtm_nw3fln_v35);

        // Tag Manager's verbose logging follows the app's own logging switch.
        tagManager.setVerboseLoggingEnabled(L.isLoggingEnabled());

        // If no result arrives within 10 seconds, the callback receives a result whose status is
        // not success, so the macro callback is not registered and the base values are not pushed
        // from here.
        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
                // Stored before the status check, so the singleton holds a holder even after a
                // failed or timed-out load.
                ContainerHolderSingleton.setContainer(containerHolder);
                Container container = containerHolder.getContainer();
                if (containerHolder.getStatus().isSuccess()) {
                    // The name must match the path checked in vlAnalyticsCodeCallback.getValue,
                    // otherwise that callback returns null.
                    container.registerFunctionCallMacroCallback("vl_analytics_code", new vlAnalyticsCodeCallback());
                    if (Application.isContainerRefreshEnabled()) {
                        // This reads back the holder stored a few lines above, so it refreshes the
                        // container that just loaded.
                        ContainerHolderSingleton.getContainer().refresh();
                    }

                    // Runs only after a successful load; refresh() can push the same values again
                    // later.
                    pushDataLayer();
                }
            }
        }, 10, TimeUnit.SECONDS);

    }

    /**
     * Pushes one map with no vl_event_* key, so it only sets values that later pushes and macros
     * can read. The version string is the package name, a space, the version name and a fixed
     * suffix.
     */
    protected void pushDataLayer() {
        String codeProduction = Application.getAppResources().getString(R.string.google_analytics_property_id);
        String codeDebug = DebugPrefsUtil.getAnalyticsKey();
        // Any debug key other than exactly "DEFAULT", including null, replaces the property id
        // from resources. For example, if getAnalyticsKey returns "DEFAULT", the resource id is
        // pushed unchanged.
        if (!"DEFAULT".equals(codeDebug)) {
            codeProduction = codeDebug;
            L.debug(logTag, "Using GA debug id " + codeProduction);
        }
        String customerPrefix = Application.getAppResources().getString(R.string.customer_prefix);
        getDataLayer().push(DataLayer.mapOf(
                "vl_value_client",
                "Android",
                "vl_value_version",
                Application.getAppContext().getPackageName() + " " + Application.getVersionName() + " v2.17.03-1-gf1aa488",
                "vl_value_debug_mode",
                Application.isDebugMode(),
                "vl_value_customer",
                customerPrefix,
                "vl_analytics_code_production",
                codeProduction,
                "vl_value_user_id",
                getUserId()));
    }

    @Override
    public void trackSearch(Catalog catalog, String query, Action action, int searchResults) {

        // The scope comes from the action's label, and searchResults is pushed as given.
        Map<String, Object> eventSearch = DataLayer.mapOf(
                "vl_value_search_scope",
                action.getLabel(),
                "vl_value_search_query",
                query,
                "vl_value_search_results",
                searchResults);
        // A null catalog stores null here, because publicationData returns null rather than
        // OBJECT_NOT_PRESENT.
        eventSearch.put("vl_value_publication", publicationData(catalog));

        getDataLayer().push("vl_event_search", eventSearch);
    }

    @Override
    public void trackOrientation(boolean isLandscapeNow) {
        // Pushed as a bare key with no vl_event_* wrapper, so only the stored orientation value
        // changes.
        getDataLayer().push("vl_value_orientation", isLandscapeNow ? "Landscape" : "Portrait");
    }

    @Override
    public void trackScreenOpening(String nameOfScreen) {
        L.info(logTag, "Screen: " + nameOfScreen);
        // Uses the key "openScreen" with a "screenName" entry instead of the vl_ naming used by
        // the other methods.
        getDataLayer().push("openScreen", DataLayer.mapOf("screenName", nameOfScreen));
    }

    @Override
    public void trackPublicationOpening(Catalog catalog) {
        // The publication map itself is the value under the key; a null catalog pushes null.
        getDataLayer().push("vl_event_publication", publicationData(catalog));
    }

    @Override
    public void trackPublicationClosed(Catalog catalog, long duration) {
        getDataLayer().push(
                "vl_event_publication_closed",
                DataLayer.mapOf(
                        "vl_value_publication",
                        publicationData(catalog),
                        "vl_value_duration",
                        duration));
    }

    @Override
    public void trackGalleryInteraction(Catalog catalog, Article article, long duration) {
        getDataLayer().push(
                "vl_event_gallery_interaction",
                DataLayer.mapOf(
                        "vl_value_publication",
                        publicationData(catalog),
                        "vl_value_article",
                        articleData(article),
                        "vl_value_duration",
                        duration));
    }

    @Override
    public void trackInternetConnection(boolean internetAvailable, boolean wifiAvailable) {
        // No wrapping key: both availability flags are set directly in the data layer.
        getDataLayer().push(
                DataLayer.mapOf(
                        "vl_value_internet_available",
                        internetAvailable,
                        "vl_value_wifi_available",
                        wifiAvailable));
    }

    @Override
    public void trackDownload(Catalog catalog, String authenticationMethod, boolean wasAutomatic) {
        getDataLayer().push(
                "vl_event_download",
                DataLayer.mapOf(
                        "vl_value_publication",
                        publicationData(catalog),
                        "vl_value_download_authentication_type",
                        authenticationMethod,
                        "vl_value_download_was_automatic",
                        wasAutomatic));
    }

    @Override
    public void trackPurchase(Provisional provisional, String sku, boolean success) {
        // Publication data comes from the provisional rather than a catalog, with the section
        // count taken from its front pages.
        getDataLayer().push(
                "vl_event_purchase",
                DataLayer.mapOf(
                        "vl_value_publication",
                        provisionalData(provisional),
                        "vl_value_purchase_product_id",
                        sku,
                        "vl_value_purchase_success",
                        success));
    }

    @Override
    public void trackLogin(Provisional provisional, LoginMethod loginMethod, boolean success) {

        Map<String, Object> loginEvent = DataLayer.mapOf(
                "vl_value_login_method",
                loginMethod.getLabel(),
                "vl_value_login_success",
                success);
        // provisionalData gives OBJECT_NOT_PRESENT for a null provisional, so this key is set
        // whether or not one was given.
        loginEvent.put("vl_value_publication", provisionalData(provisional));
        // True only when a provisional was given. Its publication entry is then DataLayer.OBJECT_NOT_PRESENT.
        loginEvent.put("vl_value_login_with_publication", provisional != null);

        getDataLayer().push("vl_event_login", loginEvent);
    }

    @Override
    public void trackDeletePublication(Catalog catalog, boolean automatic) {
        // Uses publicationBasicData, which leaves out number_of_sections and so does not load
        // ArticleDataHolder for the catalog.
        Map<String, Object> deleteEvent = DataLayer.mapOf(
                "vl_value_publication",
                publicationBasicData(catalog),
                "vl_value_delete_mode",
                automatic ? "Automatic" : "Manual");
        // For automatic deletion the current "auto_delete" preference is reported, falling back to
        // the resource default. Manual deletion sets OBJECT_NOT_PRESENT.
        deleteEvent
                .put(
                        "vl_value_delete_setting",
                        automatic ? ReaderPreferenceUtilities.getString("auto_delete", Application.getAppResources().getString(R.string.auto_delete_default_value)) : DataLayer.OBJECT_NOT_PRESENT);
        getDataLayer().push("vl_event_delete", deleteEvent);

    }

    @Override
    public void trackDownloadCompleted(Catalog catalog, long duration, boolean incomplete,
            long averageSpeed) {

        getDataLayer().push(
                "vl_event_download_completed",
                DataLayer.mapOf(
                        "vl_value_publication",
                        publicationData(catalog),
                        "vl_value_duration",
                        duration,
                        "vl_value_download_incomplete",
                        incomplete,
                        "vl_value_download_avg_speed",
                        averageSpeed));
    }

    @Override
    public void trackArticleReadingStart(Catalog catalog, Article article) {
        getDataLayer().push(
                "vl_event_article",
                DataLayer.mapOf(
                        "vl_value_publication",
                        publicationData(catalog),
                        "vl_value_article",
                        articleData(article)));
    }

    @Override
    public void trackArticleReadingStop(Catalog catalog, Article article, long duration) {
        getDataLayer().push(
                "vl_event_article_closed",
                DataLayer.mapOf(
                        "vl_value_publication",
                        publicationData(catalog),
                        "vl_value_article",
                        articleData(article),
                        "vl_value_duration",
                        duration));
    }

    @Override
    public void trackBookmarkedArticle(Catalog catalog, Article article, Type bookmarkType,
            String bookmarkSource) {
        // The page entry comes from the article's own page number and category, with no database
        // lookup. A null article gives OBJECT_NOT_PRESENT for both article and page. bookmarkType
        // must be non-null, because its label is read.
        getDataLayer().push(
                "vl_event_bookmark",
                DataLayer.mapOf(
                        "vl_value_publication",
                        publicationData(catalog),
                        "vl_value_article",
                        articleData(article),
                        "vl_value_page",
                        articlePageData(article),
                        "vl_value_bookmark_type",
                        bookmarkType.getLabel(),
                        "vl_value_bookmark_medium",
                        bookmarkSource));
    }

    @Override
    public void trackBookmarkedArticleOpened(Catalog catalog, Article article, Type bookmarkType,
            String bookmarkSource) {
        // Same map as trackBookmarkedArticle, stored under the opened key.
        getDataLayer().push(
                "vl_event_bookmark_opened",
                DataLayer.mapOf(
                        "vl_value_publication",
                        publicationData(catalog),
                        "vl_value_article",
                        articleData(article),
                        "vl_value_page",
                        articlePageData(article),
                        "vl_value_bookmark_type",
                        bookmarkType.getLabel(),
                        "vl_value_bookmark_medium",
                        bookmarkSource));
    }

    @Override
    public void trackSharing(Catalog catalog, Article article, FullRSS feed,
            Type sharingType, SharingTarget sharingTarget) {
        // sharingType and sharingTarget must be non-null, because their labels are read before any
        // null handling.
        Map<String, Object> sharingEvent = DataLayer.mapOf(
                "vl_value_sharing_type",
                sharingType.getLabel(),
                "vl_value_sharing_target",
                sharingTarget.getLabel());

        // Null handling differs per entry: a null catalog or feed stores null, while a null
        // article stores OBJECT_NOT_PRESENT for both article and page.
        sharingEvent.put("vl_value_publication", publicationData(catalog));
        sharingEvent.put("vl_value_article", articleData(article));
        sharingEvent.put("vl_value_page", articlePageData(article));
        sharingEvent.put("vl_value_feed", feedData(feed));

        getDataLayer().push("vl_event_sharing", sharingEvent);
    }

    @Override
    public void trackAd(Catalog catalog, Ad ad, Article currentArticle, int duration) {
        // Holds the ad, publication and article; the duration argument is not put into this map.
        Map<String, Object> adEvent = DataLayer.mapOf("vl_value_ad", adData(ad));
        adEvent.put("vl_value_publication", publicationData(catalog));
        adEvent.put("vl_value_article", articleData(currentArticle));

        getDataLayer().push("vl_event_ad", adEvent);
    }

    @Override
    public void trackAdClicked(Catalog catalog, Ad ad, Article currentArticle, long duration) {

        Map<String, Object> adEvent = DataLayer.mapOf("vl_value_ad", adData(ad));
        adEvent.put("vl_value_publication", publicationData(catalog));
        adEvent.put("vl_value_article", articleData(currentArticle));
        adEvent.put("vl_value_duration", duration);

        getDataLayer().push("vl_event_ad_clicked", adEvent);
    }

    @Override
    public void trackAdClosed(Catalog catalog, Ad ad, Article currentArticle, long viewTime) {
        Map<String, Object> adEvent = DataLayer.mapOf("vl_value_ad", adData(ad));
        adEvent.put("vl_value_publication", publicationData(catalog));
        adEvent.put("vl_value_article", articleData(currentArticle));
        // The view time is reported under the same vl_value_duration key used elsewhere.
        adEvent.put("vl_value_duration", viewTime);

        getDataLayer().push("vl_event_ad_closed", adEvent);
    }

    @Override
    public void trackHotspot(Catalog catalog, Enrichment enrichment) {

        // enrichment must be non-null, because its page number and target are read. The hotspot
        // type is always "External", and pageData looks up the page category in the database.
        Map<String, Object> hotspotEvent = DataLayer.mapOf(
                "vl_value_publication",
                publicationData(catalog),
                "vl_value_page",
                pageData(catalog, enrichment.getPageNumber()),
                "vl_value_hotspot_target",
                enrichment.getTarget(),
                "vl_value_hotspot_type",
                "External");

        getDataLayer().push("vl_event_hotspot", hotspotEvent);
    }

    @Override
    public void trackHotspotClicked(Catalog catalog, Enrichment enrichment) {
        // Builds the same map as trackHotspot, stored under the clicked key.
        Map<String, Object> hotspotEvent = DataLayer.mapOf(
                "vl_value_publication",
                publicationData(catalog),
                "vl_value_page",
                pageData(catalog, enrichment.getPageNumber()),
                "vl_value_hotspot_target",
                enrichment.getTarget(),
                "vl_value_hotspot_type",
                "External");

        getDataLayer().push("vl_event_hotspot_clicked", hotspotEvent);
    }

    @Override
    public void applicationStarted(boolean firstStartEver,
            StartingMethods startingMethod, boolean firstStartThisVersion) {
        // startingMethod must be non-null, because its label is read.
        getDataLayer().push(
                "vl_event_app",
                DataLayer.mapOf(
                        "vl_value_app_first_time",
                        firstStartEver,
                        "vl_value_app_opened_via",
                        startingMethod.getLabel(),
                        "vl_value_app_first_time_for_version",
                        firstStartThisVersion));

    }

    @Override
    public void trackRssClicked(FullRSS feed) {
        // The duration of a click is always reported as 0
        int duration = 0;
        getDataLayer().push(
                "vl_event_feed_clicked",
                DataLayer.mapOf("vl_value_feed", feedData(feed), "vl_value_duration", duration));
    }

    @Override
    public void trackRssClosed(FullRSS feed, Long duration) {
        // duration is boxed and passed as given, so a null Long is stored as null.
        getDataLayer().push(
                "vl_event_feed_closed",
                DataLayer.mapOf("vl_value_feed", feedData(feed), "vl_value_duration", duration));
    }

    @Override
    public void trackPage(Catalog catalog, Section section, int page) {
        // pageData runs a database query for the page category unless the catalog is null, in
        // which case the page is OBJECT_NOT_PRESENT.
        Map<String, Object> eventData = DataLayer.mapOf(
                "vl_value_publication",
                publicationData(catalog),
                "vl_value_page",
                pageData(catalog, page),
                "vl_value_section",
                sectionData(section));
        getDataLayer().push("vl_event_page", eventData);
    }

    @Override
    public void trackPageClosed(Catalog catalog, Section section, int page, long duration) {

        Map<String, Object> eventData = DataLayer.mapOf(
                "vl_value_publication",
                publicationData(catalog),
                "vl_value_page",
                pageData(catalog, page),
                "vl_value_duration",
                duration,
                "vl_value_section",
                sectionData(section));
        getDataLayer().push("vl_event_page_closed", eventData);
    }

    @Override
    public void trackZoom(Catalog catalog, boolean isTwoPages, int pageNumber, int x0, int y0, int x1, int y1,
            int centerX, int centerY, int scale, ZoomMethod zoomMethod) {
        // The page entry carries pageNumber as given, even when isTwoPages marks a two-page
        // spread.
        Map<String, Object> zoom = DataLayer.mapOf(
                "vl_value_publication",
                publicationData(catalog),
                "vl_value_page",
                pageData(catalog, pageNumber));

        // Coordinates are joined into strings; for example x0=10, y0=20, x1=300, y1=400 gives
        // "10,20,300,400", and centerX=155, centerY=210 gives "155,210".
        zoom.put("vl_value_zoom_bounding_box", x0 + "," + y0 + "," + x1 + "," + y1);
        zoom.put("vl_value_zoom_on_spread", isTwoPages);
        zoom.put("vl_value_zoom_center", centerX + "," + centerY);
        zoom.put("vl_value_zoom_factor", scale);
        zoom.put("vl_value_zoom_method", zoomMethod.getLabel());

        getDataLayer().push("vl_event_zoom", zoom);
    }

    @Override
    public void trackSection(Catalog catalog, Section section) {
        // A null section stores OBJECT_NOT_PRESENT, a null catalog stores null.
        Map<String, Object> opening = DataLayer.mapOf(
                "vl_value_publication",
                publicationData(catalog),
                "vl_value_section",
                sectionData(section));
        getDataLayer().push("vl_event_section", opening);

    }

    @Override
    public void trackSectionClosed(Catalog catalog, Section section, long duration) {
        Map<String, Object> opening = DataLayer.mapOf(
                "vl_value_publication",
                publicationData(catalog),
                "vl_value_duration",
                duration,
                "vl_value_section",
                sectionData(section));

        getDataLayer().push("vl_event_section_closed", opening);
    }

    @Override
    public void applicationStopped(long length) {
        // The app session length is reported under the shared vl_value_duration key.
        getDataLayer().push("vl_event_app_closed", DataLayer.mapOf("vl_value_duration", length));
    }

    /**
     * A null article gives DataLayer.OBJECT_NOT_PRESENT instead of a map.
     */
    public Object articleData(Article article) {

        // Reads the page number and category from the article, not from the database.
        return article == null ? DataLayer.OBJECT_NOT_PRESENT : DataLayer.mapOf(
                "id",
                article.getId(),
                "title",
                article.getTitle(),
                "category",
                article.getCategory(),
                "page_number",
                article.getPageNumber(),
                "external_id",
                article.getExternalId());
    }

    public Object sectionData(Section section) {
        // A null section gives OBJECT_NOT_PRESENT; otherwise the map holds its number and title.
        return section == null ? DataLayer.OBJECT_NOT_PRESENT : DataLayer.mapOf(
                "number",
                section.getNumber(),
                "title",
                section.getTitle());

    }

    public Object articlePageData(Article article) {
        // Same page shape as pageData, but the category comes from the article, so no database
        // query is made.
        return article == null ? DataLayer.OBJECT_NOT_PRESENT : DataLayer.mapOf(
                "number",
                article.getPageNumber(),
                "category",
                article.getCategory());

    }

    /**
     * Each non-null call queries the page category through DatabaseHelper on the calling thread,
     * using pagenumber exactly as given.
     */
    public Object pageData(Catalog catalog, int pagenumber) {
        return catalog == null ? DataLayer.OBJECT_NOT_PRESENT : DataLayer.mapOf(
                "number",
                pagenumber,
                "category",
                DatabaseHelper.getInstance(Application.getAppContext()).getPageCategory(catalog, pagenumber));
    }

    /**
     * Unlike the other helpers, a null feed gives null rather than DataLayer.OBJECT_NOT_PRESENT.
     */
    public Map<String, Object> feedData(FullRSS rss) {
        // The feed type is always reported as "Normal".
        return rss == null ? null : DataLayer.mapOf(
                "target",
                rss.getUrl(),
                "title",
                rss.getTitle(),
                "type",
                "Normal");
    }

    /**
     * A null catalog gives null rather than DataLayer.OBJECT_NOT_PRESENT. This differs from publicationBasicData.
     */
    public Map<String, Object> publicationData(Catalog catalog) {
        Map<String, Object> result = null;
        if (catalog != null) {
            // The lock on ArticleDataHolder.class spans both loadData and getSections. Other code
            // that also locks that class therefore cannot load another catalog between the load
            // and the section count.
            synchronized (ArticleDataHolder.class) {
                ArticleDataHolder holder = ArticleDataHolder.getInstance();
                holder.loadData(catalog.getCustomer(), catalog.getFolder(), catalog.getCatalogId(), false, 1, false, true, false, null);
                result = DataLayer.mapOf(
                        "id",
                        catalog.getId(),
                        "title",
                        catalog.getTitle(),
                        "date",
                        catalog.getDate(),
                        "customer",
                        catalog.getCustomer(),
                        "number_of_pages",
                        catalog.getPages(),
                        "number_of_sections",
                        holder.getSections() != null ? holder.getSections().size() : 0);
            }
        }
        return result;
    }

    /**
     * Same fields as publicationData without number_of_sections, so the holder is never reloaded.
     * A null catalog gives DataLayer.OBJECT_NOT_PRESENT.
     */
    public Object publicationBasicData(Catalog catalog) {
        // Stays OBJECT_NOT_PRESENT when catalog is null.
        Object result = DataLayer.OBJECT_NOT_PRESENT;
        if (catalog != null) {
            synchronized (ArticleDataHolder.class) {
                result = DataLayer.mapOf(
                        "id",
                        catalog.getId(),
                        "title",
                        catalog.getTitle(),
                        "date",
                        catalog.getDate(),
                        "customer",
                        catalog.getCustomer(),
                        "number_of_pages",
                        catalog.getPages());
            }
        }
        return result;
    }

    /**
     * A null provisional gives DataLayer.OBJECT_NOT_PRESENT. The section count is the length of getFrontPages().
     */
    public Object provisionalData(Provisional provisional) {
        // getFrontPages() must return a non-null array, because its length is read directly.
        return provisional == null ? DataLayer.OBJECT_NOT_PRESENT : DataLayer.mapOf(
                "id",
                provisional.getCatalogId(),
                "title",
                provisional.getTitle(),
                "date",
                provisional.getDate(),
                "customer",
                provisional.getCustomer(),
                "number_of_pages",
                provisional.getPages(),
                "number_of_sections",
                provisional.getFrontPages().length);
    }

    public Object adData(Ad ad) {
        // is_clickable is true only when URLHelper.isHttpUrl accepts the ad target.
        return ad == null ? DataLayer.OBJECT_NOT_PRESENT : DataLayer.mapOf(
                "id",
                ad.getId(),
                "target",
                ad.getTarget(),
                "type",
                adType(ad),
                "is_clickable",
                URLHelper.isHttpUrl(ad.getTarget()));
    }

    /**
     * ad must be non-null. INTERSTITIAL maps to "Interstitial"; SPLASH, SPLASH_PHONE,
     * SPLASH_TABLET and PUBLICATIONSPLASH map to "Splash"; any other type maps to "Ad", for
     * example an ad of another type, or one whose type is null.
     */
    public String adType(Ad ad) {
        String type = "Ad";

        if (ad.getType() == AdTypes.INTERSTITIAL) {
            type = "Interstitial";
        } else if (ad.getType() == AdTypes.SPLASH || ad.getType() == AdTypes.SPLASH_PHONE
                || ad.getType() == AdTypes.SPLASH_TABLET
                || ad.getType() == AdTypes.PUBLICATIONSPLASH) {
            type = "Splash";
        }

        return type;
    }

    /**
     * Pushes the base values again, reading the debug key, debug mode and user id afresh so their
     * current values reach the data layer.
     */
    public void refresh() {
        pushDataLayer();
    }

    /**
     * Tag Manager calls this when it evaluates a function-call macro. It is registered under
     * "vl_analytics_code" once the container has loaded successfully.
     */
    private static class vlAnalyticsCodeCallback implements Container.FunctionCallMacroCallback {

        @Override
        public Object getValue(String path, Map<String, Object> message) {
            Object result = null;
            // Any other path returns null.
            if ("vl_analytics_code".equals(path)) {
                String codeProduction = (String) message.get("vl_analytics_code_production");
                String codeDebug = (String) message.get("vl_analytics_code_debug");
                // Chooses the debug code when vl_value_debug_mode is true and the production code
                // otherwise. The message must carry that key as a Boolean, because a missing value
                // fails on unboxing.
                result = ((Boolean) message.get("vl_value_debug_mode")) ? codeDebug : codeProduction;
            }
            return result;
        }
    }

    /**
     * Fetched from TagManager each time, without depending on the container, so pushes can happen
     * before the container has loaded.
     */
    private DataLayer getDataLayer() {
        return TagManager.getInstance(Application.getAppContext()).getDataLayer();
    }

}
