/*
 * Provides the base type for analytics trackers. Every track and lifecycle hook has an empty body,
 * so a subclass overrides only the events it reports and the others are ignored. Two helpers give
 * subclasses the advertising id and user id from User. Nested enums name event details such as
 * sharing targets, login methods, zoom gestures, content types, start methods and actions. Each
 * enum carries a label string for reporting.
 */
package com.velrotor.reader.utilities;

import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.Enrichment;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.Section;

public abstract class AbstractTracker {

    /**
     * Subclasses read the identifier through this method rather than from User directly, so every
     * tracker attaches the same value.
     */
    protected String getAdvertisingId() {
        return User.getAdvertisingId();
    }

    /**
     * Returns User's user id. Subclasses read it through here, so every event carries the same
     * identifier as the advertising id source.
     */
    protected String getUserId() {
        return User.getUserId();
    }

    /**
     * A tracker that does not override this hook does nothing when the login state changes. The
     * same holds for every method below.
     */
    public  void userLoginChanged() {

    }

    /**
     * The action argument uses the Action enum below, whose constants cover both interaction kinds
     * and content scopes. The result size is passed straight through for a subclass to report.
     */
    public void trackSearch(Catalog catalog, String query, Action action, int resultSize) {

    }

    public  void trackArticleReadingStart(Catalog catalog, Article article) {

    }

    public void trackArticleReadingStop(Catalog catalog, Article article, long duration) {
    }

    public void trackLogin(Provisional provisional, LoginMethod loginMethod, boolean offline) {

    }

    public void trackLogout() {

    }

    public void trackDownload(Catalog catalog, String endReason, boolean transfer) {

    }

    public void trackDownloadCompleted(Catalog catalog, long duration, boolean success, long size) {

    }

    public void trackInternetConnection(boolean connection, boolean offline) {

    }

    public void trackBookmarkedArticle(Catalog catalog, Article article, Type type, String url) {

    }

    /**
     * Takes both an Article and a FullRSS item, so a subclass must handle shares that come from
     * either source.
     */
    public void trackSharing(Catalog catalog, Article article, FullRSS rssItem, Type type, SharingTarget sharingTarget) {

    }

    public void trackBookmarkedArticleOpened(Catalog catalog, Article article, Type type, String url) {

    }

    public void trackPublicationOpening(Catalog catalog) {

    }

    public void trackPublicationClosed(Catalog catalog, long duration) {

    }

    public void trackGalleryInteraction(Catalog catalog, Article article, long duration) {
    }

    public void trackDeletePublication(Catalog catalog, boolean automatic) {

    }

    public void trackPurchase(Provisional provisional, String sku, boolean newSubscriber) {

    }

    public void trackScreenOpening(String screenName) {
    }

    public void trackOrientation(boolean landscape) {

    }

    /**
     * The three arguments are the ones ApplicationTrackerHelper computes when an activity starts:
     * whether this is the first launch ever, how the app was started, and whether the version code
     * changed.
     */
    public void applicationStarted(boolean firstEver, StartingMethods startingMethod, boolean updated) {

    }

    public void applicationStopped(long duration) {

    }

    public void trackAd(Catalog catalog, Ad ad, Article article, int position) {

    }

    public void trackAdClicked(Catalog catalog, Ad ad, Article article, long position) {

    }
    public void trackAdClosed(Catalog catalog, Ad ad, Article article, long duration) {
    }

    public void trackHotspot(Catalog catalog, Enrichment enrichment) {

    }

    public void trackHotspotClicked(Catalog catalog, Enrichment enrichment) {

    }

    public void trackRssClicked(FullRSS fullRSS) {

    }

    public void trackRssClosed(FullRSS fullRSS, Long duration) {

    }

    public void trackPage(Catalog catalog, Section section, int pageNum) {

    }

    public void trackPageClosed(Catalog catalog, Section section, int pageNum, long pageDuration) {

    }

    public void trackZoom(Catalog catalog, boolean isZoomedOut, int xRelScreenPos, int yRelScreenPos, int xScreenPos, int yScreenPos,
                          int xRelPagePos, int yRelPagePos, int xPagePos, int yPagePos, ZoomMethod zoomMethod) {

    }

    public void trackSection(Catalog catalog, Section currentSection) {

    }

    public void trackSectionClosed(Catalog catalog, Section section, long duration) {

    }


    /**
     * Each label here matches its constant's name exactly.
     */
    public enum SharingTarget {
        GooglePlus("GooglePlus"),
        Facebook("Facebook"),
        SMS("SMS"),
        LinkedIn("LinkedIn"),
        Twitter("Twitter"),
        Mail("Mail"),
        Print("Print"),
        Unknown("Unknown");


        /**
         * The label is final and set only by the constructor, and it is package-visible. Code
         * outside this package reads it through getLabel.
         */
        final String label;

        private SharingTarget(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Each label equals its constant name, so getLabel and name() give the same text here.
     */
    public enum LoginMethod {
        Subscription("Subscription"),
        Voucher("Voucher"),
        SPID("SPID"),
        OAuth("OAuth");

        final String label;

        private LoginMethod(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Each label equals its constant name, so getLabel and name() give the same text for these
     * gestures.
     */
    public enum ZoomMethod {
        Pinch("Pinch"),
        Pan("Pan"),
        Doubletap("Doubletap");

        final String label;

        private ZoomMethod(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * HotspotExternal is labelled "Hotspot - External", which differs from its constant name. Code
     * that reports these values should use getLabel rather than name().
     */
    public enum Type {
        Ad("Ad"),
        Interstitial("Interstitial"),
        Splash("Splash"),
        HotspotExternal("Hotspot - External"),
        RSS("RSS"),
        Article("Article");

        final String label;

        private Type(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * DeepLinking is labelled "Deep Linking" with a space, so its label and its name() differ.
     */
    public enum StartingMethods {
        User("User"),
        Push("Push"),
        DeepLinking("Deep Linking"),
        Background("Background");

        final String label;

        private StartingMethods(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Unknown is labelled "Unknown android", not "Unknown". The spaces before some argument lists
     * have no effect on the labels.
     */
    public enum Action {
        Click("Click"),
        Impression("Impression"),
        Normal ("Normal"),
        Limited ("Limited"),
        Current ("Current"),
        Archive ("Archive"),
        Local ("Local"),
        Cloud("Cloud"),
        Viewed ("Viewed"),
        Unknown ("Unknown android");

        final String label;

        private Action(String label) {
            this.label = label;
        }
        public String getLabel() {
            return label;
        }
    }

}
