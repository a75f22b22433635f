package com.velrotor.reader.utilities.statistic;

import com.google.android.gms.common.api.g;
import com.google.android.gms.e.a_2;
import com.google.android.gms.e.b_2;
import com.google.android.gms.e.c_2;
import com.google.android.gms.e.d_2;
import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ArticleDataHolder;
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
 * Null arguments are turned into c_2.a, or into null for feedData and publicationData, so callers
 * may pass null for catalog, article, feed, section, ad or provisional.
 */
public class GoogleTagManagerTracker extends AbstractTracker {
    
    static GoogleTagManagerTracker instance;
    private static final String logTag = GoogleTagManagerTracker.class.getSimpleName();
    /**
     * Resolved when the class loads, so the application's resources must already be available
     * before anything touches this class.
     */
    private static final String containerId = Application.getAppResources().getString(R.string.tag_manager_container_id);

    /**
     * Lazy and unsynchronised. Two threads racing here can each construct an instance and run
     * initTagManager twice.
     */
    public static GoogleTagManagerTracker getInstance() {
        if (instance == null) {
            instance = new GoogleTagManagerTracker();
        }
        return instance;
    }

    /**
     * The constructor starts loading right away. Events pushed before the callback has run go out
     * before pushDataLayer has set the common values.
     */
    private GoogleTagManagerTracker() {
        initTagManager();
    }

    protected void initTagManager() {
        d_2 tagManager = d_2.a(Application.getAppContext());
        // The container id comes from resources and is paired with a bundled raw resource.
        com.google.android.gms.common.api.d_2<b_2> pending = tagManager.a(containerId, R.raw.gtm_nw3fln_v35);

        tagManager.a(L.isLoggingEnabled());

        // The callback is given a 10 second limit.
        pending.a(new g<b_2>() {
            @Override
            public void a(b_2 containerHolder) {
                ContainerHolderSingleton.setContainer(containerHolder);
                a_2 container = containerHolder.c();
                if (containerHolder.b().e()) {
                    container.a("vl_analytics_code", new vlAnalyticsCodeCallback());
                    if (Application.isContainerRefreshEnabled()) {
                        ContainerHolderSingleton.getContainer().d();
                    }

                    pushDataLayer();
                }
            }
        }, 10, TimeUnit.SECONDS);

    }

    /**
     * Pushes the values shared by all events. It runs once after loading and again from refresh().
     */
    protected void pushDataLayer() {
        String codeProduction = Application.getAppResources().getString(R.string.google_analytics_property_id);
        String codeDebug = DebugPrefsUtil.getAnalyticsDebugId();
        // Any debug id other than the literal "DEFAULT" replaces the id from resources.
        if (!"DEFAULT".equals(codeDebug)) {
            codeProduction = codeDebug;
            L.debug(logTag, "Using GA debug id " + codeProduction);
        }
        String customerPrefix = Application.getAppResources().getString(R.string.customer_prefix);
        // The version value is the package name, a space, the app version, a space and the fixed
        // tag. For example "<package> 3.1 v2.17.03-1-gf1aa488".
        getDataLayer().a(c_2.a(
                "vl_value_client",
                "Android",
                "vl_value_version",
                Application.getAppContext().getPackageName() + " " + Application.getAppVersion() + " v2.17.03-1-gf1aa488",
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

        Map<String, Object> eventSearch = c_2.a(
                "vl_value_search_scope",
                action.getLabel(),
                "vl_value_search_query",
                query,
                "vl_value_search_results",
                searchResults);
        // Added after building the map so it can go in alongside the search values.
        eventSearch.put("vl_value_publication", publicationData(catalog));

        getDataLayer().a("vl_event_search", eventSearch);
    }

    @Override
    public void trackOrientation(boolean isLandscapeNow) {
        // Pushed as a single key/value with no event name.
        getDataLayer().a("vl_value_orientation", isLandscapeNow ? "Landscape" : "Portrait");
    }

    @Override
    public void trackScreenOpening(String nameOfScreen) {
        L.info(logTag, "Screen: " + nameOfScreen);
        getDataLayer().a("openScreen", c_2.a("screenName", nameOfScreen));
    }

    @Override
    public void trackPublicationOpening(Catalog catalog) {
        getDataLayer().a("vl_event_publication", publicationData(catalog));
    }

    @Override
    public void trackPublicationClosed(Catalog catalog, long duration) {
        getDataLayer().a(
                "vl_event_publication_closed",
                c_2.a(
                        "vl_value_publication",
                        publicationData(catalog),
                        "vl_value_duration",
                        duration));
    }

    @Override
    public void trackGalleryInteraction(Catalog catalog, Article article, long duration) {
        getDataLayer().a(
                "vl_event_gallery_interaction",
                c_2.a(
                        "vl_value_publication",
                        publicationData(catalog),
                        "vl_value_article",
                        articleData(article),
                        "vl_value_duration",
                        duration));
    }

    @Override
    public void trackInternetConnection(boolean internetAvailable, boolean wifiAvailable) {
        // Pushed without an event name, so it only updates the two values.
        getDataLayer().a(
                c_2.a(
                        "vl_value_internet_available",
                        internetAvailable,
                        "vl_value_wifi_available",
                        wifiAvailable));
    }

    @Override
    public void trackDownload(Catalog catalog, String authenticationMethod, boolean wasAutomatic) {
        getDataLayer().a(
                "vl_event_download",
                c_2.a(
                        "vl_value_publication",
                        publicationData(catalog),
                        "vl_value_download_authentication_type",
                        authenticationMethod,
                        "vl_value_download_was_automatic",
                        wasAutomatic));
    }

    @Override
    public void trackPurchase(Provisional provisional, String sku, boolean success) {
        getDataLayer().a(
                "vl_event_purchase",
                c_2.a(
                        "vl_value_publication",
                        provisionalData(provisional),
                        "vl_value_purchase_product_id",
                        sku,
                        "vl_value_purchase_success",
                        success));
    }

    @Override
    public void trackLogin(Provisional provisional, LoginMethod loginMethod, boolean success) {

        Map<String, Object> loginEvent = c_2.a(
                "vl_value_login_method",
                loginMethod.getLabel(),
                "vl_value_login_success",
                success);
        loginEvent.put("vl_value_publication", provisionalData(provisional));
        // True only when a provisional was given. Its publication entry is then c_2.a.
        loginEvent.put("vl_value_login_with_publication", provisional != null);

        getDataLayer().a("vl_event_login", loginEvent);
    }

    @Override
    public void trackDeletePublication(Catalog catalog, boolean manual) {
        // Uses the basic data, which skips loadData and so carries no section count.
        Map<String, Object> deleteEvent = c_2.a(
                "vl_value_publication",
                publicationBasicData(catalog),
                "vl_value_delete_mode",
                manual ? "Automatic" : "Manual");
        deleteEvent
                .put(
                        "vl_value_delete_setting",
                        manual ? Application.getAppResources().getString(R.string.auto_delete_default_value) : c_2.a);
        getDataLayer().a("vl_event_delete", deleteEvent);

    }

    @Override
    public void trackDownloadCompleted(Catalog catalog, long duration, boolean fulldownload,
            long averageSpeed) {

        getDataLayer().a(
                "vl_event_download_completed",
                c_2.a(
                        "vl_value_publication",
                        publicationData(catalog),
                        "vl_value_duration",
                        duration,
                        "vl_value_download_incomplete",
                        fulldownload,
                        "vl_value_download_avg_speed",
                        averageSpeed));
    }

    @Override
    public void trackArticleReadingStart(Catalog catalog, Article article) {
        getDataLayer().a(
                "vl_event_article",
                c_2.a(
                        "vl_value_publication",
                        publicationData(catalog),
                        "vl_value_article",
                        articleData(article)));
    }

    @Override
    public void trackArticleReadingStop(Catalog catalog, Article article, long duration) {
        getDataLayer().a(
                "vl_event_article_closed",
                c_2.a(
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
        getDataLayer().a(
                "vl_event_bookmark",
                c_2.a(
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
        getDataLayer().a(
                "vl_event_bookmark_opened",
                c_2.a(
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
        Map<String, Object> sharingEvent = c_2.a(
                "vl_value_sharing_type",
                sharingType.getLabel(),
                "vl_value_sharing_target",
                sharingTarget.getLabel());

        sharingEvent.put("vl_value_publication", publicationData(catalog));
        sharingEvent.put("vl_value_article", articleData(article));
        sharingEvent.put("vl_value_page", articlePageData(article));
        sharingEvent.put("vl_value_feed", feedData(feed));

        getDataLayer().a("vl_event_sharing", sharingEvent);
    }

    @Override
    public void trackAd(Catalog catalog, Ad ad, Article currentArticle, int duration) {
        // The duration parameter is not included in this event.
        Map<String, Object> adEvent = c_2.a("vl_value_ad", adData(ad));
        adEvent.put("vl_value_publication", publicationData(catalog));
        adEvent.put("vl_value_article", articleData(currentArticle));

        getDataLayer().a("vl_event_ad", adEvent);
    }

    @Override
    public void trackAdClicked(Catalog catalog, Ad ad, Article currentArticle, long duration) {

        Map<String, Object> adEvent = c_2.a("vl_value_ad", adData(ad));
        adEvent.put("vl_value_publication", publicationData(catalog));
        adEvent.put("vl_value_article", articleData(currentArticle));
        adEvent.put("vl_value_duration", duration);

        getDataLayer().a("vl_event_ad_clicked", adEvent);
    }

    @Override
    public void trackAdClosed(Catalog catalog, Ad ad, Article currentArticle, long viewTime) {
        Map<String, Object> adEvent = c_2.a("vl_value_ad", adData(ad));
        adEvent.put("vl_value_publication", publicationData(catalog));
        adEvent.put("vl_value_article", articleData(currentArticle));
        adEvent.put("vl_value_duration", viewTime);

        getDataLayer().a("vl_event_ad_closed", adEvent);
    }

    @Override
    public void trackHotspot(Catalog catalog, Enrichment enrichment) {

        // The hotspot type is always reported as "External".
        Map<String, Object> hotspotEvent = c_2.a(
                "vl_value_publication",
                publicationData(catalog),
                "vl_value_page",
                pageData(catalog, enrichment.getPageNumber()),
                "vl_value_hotspot_target",
                enrichment.getTarget(),
                "vl_value_hotspot_type",
                "External");

        getDataLayer().a("vl_event_hotspot", hotspotEvent);
    }

    @Override
    public void trackHotspotClicked(Catalog catalog, Enrichment enrichment) {
        Map<String, Object> hotspotEvent = c_2.a(
                "vl_value_publication",
                publicationData(catalog),
                "vl_value_page",
                pageData(catalog, enrichment.getPageNumber()),
                "vl_value_hotspot_target",
                enrichment.getTarget(),
                "vl_value_hotspot_type",
                "External");

        getDataLayer().a("vl_event_hotspot_clicked", hotspotEvent);
    }

    @Override
    public void applicationStarted(boolean firstStartEver,
            StartingMethods startingMethod, boolean firstStartThisVersion) {
        getDataLayer().a(
                "vl_event_app",
                c_2.a(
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
        getDataLayer().a(
                "vl_event_feed_clicked",
                c_2.a("vl_value_feed", feedData(feed), "vl_value_duration", duration));
    }

    @Override
    public void trackRssClosed(FullRSS feed, Long duration) {
        getDataLayer().a(
                "vl_event_feed_closed",
                c_2.a("vl_value_feed", feedData(feed), "vl_value_duration", duration));
    }

    @Override
    public void trackPage(Catalog catalog, Section section, int page) {
        Map<String, Object> eventData = c_2.a(
                "vl_value_publication",
                publicationData(catalog),
                "vl_value_page",
                pageData(catalog, page),
                "vl_value_section",
                sectionData(section));
        getDataLayer().a("vl_event_page", eventData);
    }

    @Override
    public void trackPageClosed(Catalog catalog, Section section, int page, long duration) {

        Map<String, Object> eventData = c_2.a(
                "vl_value_publication",
                publicationData(catalog),
                "vl_value_page",
                pageData(catalog, page),
                "vl_value_duration",
                duration,
                "vl_value_section",
                sectionData(section));
        getDataLayer().a("vl_event_page_closed", eventData);
    }

    @Override
    public void trackZoom(Catalog catalog, boolean isTwoPages, int pageNumber, int x0, int y0, int x1, int y1,
            int centerX, int centerY, int scale, ZoomMethod zoomMethod) {
        Map<String, Object> zoom = c_2.a(
                "vl_value_publication",
                publicationData(catalog),
                "vl_value_page",
                pageData(catalog, pageNumber));

        // The box is sent as "x0,y0,x1,y1". For example, 10, 20, 300 and 400 give "10,20,300,400".
        zoom.put("vl_value_zoom_bounding_box", x0 + "," + y0 + "," + x1 + "," + y1);
        zoom.put("vl_value_zoom_on_spread", isTwoPages);
        // The center is sent as "x,y", for example "150,210".
        zoom.put("vl_value_zoom_center", centerX + "," + centerY);
        zoom.put("vl_value_zoom_factor", scale);
        zoom.put("vl_value_zoom_method", zoomMethod.getLabel());

        getDataLayer().a("vl_event_zoom", zoom);
    }

    @Override
    public void trackSection(Catalog catalog, Section section) {
        Map<String, Object> opening = c_2.a(
                "vl_value_publication",
                publicationData(catalog),
                "vl_value_section",
                sectionData(section));
        getDataLayer().a("vl_event_section", opening);

    }

    @Override
    public void trackSectionClosed(Catalog catalog, Section section, long duration) {
        Map<String, Object> opening = c_2.a(
                "vl_value_publication",
                publicationData(catalog),
                "vl_value_duration",
                duration,
                "vl_value_section",
                sectionData(section));

        getDataLayer().a("vl_event_section_closed", opening);
    }

    @Override
    public void applicationStopped(long length) {
        getDataLayer().a("vl_event_app_closed", c_2.a("vl_value_duration", length));
    }

    /**
     * A null article gives c_2.a instead of a map.
     */
    public Object articleData(Article article) {

        return article == null ? c_2.a : c_2.a(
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
        return section == null ? c_2.a : c_2.a(
                "number",
                section.getNumber(),
                "title",
                section.getTitle());

    }

    public Object articlePageData(Article article) {
        return article == null ? c_2.a : c_2.a(
                "number",
                article.getPageNumber(),
                "category",
                article.getCategory());

    }

    /**
     * Null is checked only for the catalog. The page number goes to DatabaseHelper unchecked.
     */
    public Object pageData(Catalog catalog, int pagenumber) {
        return catalog == null ? c_2.a : c_2.a(
                "number",
                pagenumber,
                "category",
                DatabaseHelper.getInstance().getPageCategory(catalog, pagenumber));
    }

    /**
     * Unlike the other helpers, a null feed gives null rather than c_2.a.
     */
    public Map<String, Object> feedData(FullRSS rss) {
        return rss == null ? null : c_2.a(
                "target",
                rss.getUrl(),
                "title",
                rss.getTitle(),
                "type",
                "Normal");
    }

    /**
     * A null catalog gives null rather than c_2.a. This differs from publicationBasicData.
     */
    public Map<String, Object> publicationData(Catalog catalog) {
        Map<String, Object> result = null;
        if (catalog != null) {
            // The lock on ArticleDataHolder.class is held across loadData and getSections, so the
            // section count is read from the load made for this catalog. This only holds while
            // other users of the shared holder lock the same class.
            synchronized (ArticleDataHolder.class) {
                ArticleDataHolder holder = ArticleDataHolder.getInstance();
                // This reloads data into the shared holder singleton for this catalog, replacing
                // whatever it held before.
                holder.loadData(catalog.getCustomer(), catalog.getFolder(), catalog.getId(), false, 1, false, true, false, null);
                result = c_2.a(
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
     * A null catalog gives c_2.a.
     */
    public Object publicationBasicData(Catalog catalog) {
        Object result = c_2.a;
        if (catalog != null) {
            synchronized (ArticleDataHolder.class) {
                result = c_2.a(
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
     * A null provisional gives c_2.a. The section count is the length of getFrontPages().
     */
    public Object provisionalData(Provisional provisional) {
        return provisional == null ? c_2.a : c_2.a(
                "id",
                provisional.getId(),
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
        return ad == null ? c_2.a : c_2.a(
                "id",
                ad.getId(),
                "target",
                ad.getTarget(),
                "type",
                adType(ad),
                "is_clickable",
                URLHelper.isValidUrl(ad.getTarget()));
    }

    /**
     * Expects a non-null ad. adData calls it only after its null check.
     */
    public String adType(Ad ad) {
        // Any type not matched below is reported as "Ad".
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
     * Re-pushes the common values, for example after the analytics debug id has changed.
     */
    public void refresh() {
        pushDataLayer();
    }

    /**
     * Answers calls registered under "vl_analytics_code". It returns the debug code when
     * vl_value_debug_mode is true and the production code otherwise.
     */
    private static class vlAnalyticsCodeCallback implements a_2.a_3 {

        @Override
        public Object a(String path, Map<String, Object> message) {
            Object result = null;
            // Any other path gives null.
            if ("vl_analytics_code".equals(path)) {
                String codeProduction = (String) message.get("vl_analytics_code_production");
                String codeDebug = (String) message.get("vl_analytics_code_debug");
                // The message must carry vl_value_debug_mode as a Boolean. Unboxing a missing
                // value throws NullPointerException.
                result = ((Boolean) message.get("vl_value_debug_mode")) ? codeDebug : codeProduction;
            }
            return result;
        }
    }

    /**
     * Looked up afresh on every call instead of being cached in a field.
     */
    private c_2 getDataLayer() {
        return d_2.a(Application.getAppContext()).a();
    }

}
