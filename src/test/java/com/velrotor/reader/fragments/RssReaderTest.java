/*
 * Tests the RSS reading path: a kiosk card opens RssActivity with its items, the stored copy of an
 * article is shown and marked read, an item without a link shows its own text, and text zoom, link
 * handling and close-on-tap follow their settings. Every test runs on a large landscape screen and
 * begins with TestSupport.setUp. page waits in the activity's fragment registry until the
 * RssDetailFragment at a position has a view, and tapRssCard waits for the kiosk and its first
 * tab's list before clicking the card. State carries from page to page through the stored zoom
 * preference and the configuration read via the app resources.
 */
package com.velrotor.reader.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.TestSupport;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.RssActivity;
import com.velrotor.reader.utilities.AppConfig;
import com.velrotor.reader.utilities.android.VolatileResources;
import com.velrotor.reader.utilities.storage.Storage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import stub.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers give every test a large landscape screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class RssReaderTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /**
     * Polls until the fragment at position is an RssDetailFragment with a created view, so its web
     * view can be inspected.
     */
    private static RssDetailFragment page(RssActivity activity, int position) throws Exception {
        TestSupport.waitFor(() -> Application.getRegistry(activity).get(position) instanceof RssDetailFragment
                && Application.getRegistry(activity).get(position).getView() != null);
        return (RssDetailFragment) Application.getRegistry(activity).get(position);
    }

    /** Taps the RSS card of the kiosk's first tab once it shows; returns the tab's list. */
    private static RecyclerView tapRssCard(KioskActivity kiosk) throws Exception {
        // Waits for the kiosk to load, then for its first tab's view, then for the item at adapter
        // position 3, the RSS card, before clicking it.
        TestSupport.waitFor(kiosk::isLoaded);
        TestSupport.waitFor(() -> Application.getRegistry(kiosk).get(0) != null && Application.getRegistry(kiosk).get(0).getView() != null);
        RecyclerView list = (RecyclerView) Application.getRegistry(kiosk).get(0).getView().findViewById(R.id.kiosk_content_recycler_view);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(3) != null);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        return list;
    }

    @Test
    public void rssCardOpensTheItemWhichIsThenShownRead() throws Exception {
        ActivityController<KioskActivity> kiosk = Robolectric.buildActivity(KioskActivity.class).setup();
        RecyclerView list = tapRssCard(kiosk.get());

        Intent opened = shadowOf(kiosk.get()).getNextStartedActivity();
        assertEquals(RssActivity.class.getName(), opened.getComponent().getClassName());
        // Pausing and stopping the kiosk as the reader opens lets restart and resume later act as
        // a return to it.
        kiosk.pause().stop();
        FullRSS item = ((List<FullRSS>) opened.getSerializableExtra(RssActivity.EXTRA_ITEMS)).get(0);
        // the kiosk stores a copy of the server's page once its tabs show, which is what loads
        TestSupport.waitFor(() -> Storage.getInstance().exists(item.getLocalFileName()));
        ActivityController<RssActivity> readerController = Robolectric.buildActivity(RssActivity.class, opened).setup();
        RssActivity reader = readerController.get();
        RssDetailFragment page = page(reader, 0);
        assertEquals("http://127.0.0.1:8642/articles/ferry.html", item.getUrl());
        // The web view is given the file URL of the stored copy, not the item's remote URL.
        assertEquals("file://" + Storage.getInstance().getFile(item.getLocalFileName()).getAbsolutePath(),
                shadowOf(page.getWebView()).getLastLoadedUrl());
        assertTrue(item.isRead());
        DataLayer analytics = TagManager.getInstance(reader).getDataLayer();
        TestSupport.waitFor(() -> analytics.get("vl_event_feed_clicked") != null);

        reader.finish();
        readerController.pause().stop();
        kiosk.restart().resume();
        // Back in the kiosk, a card title drawn with alpha below 1 shows the item as read.
        TestSupport.waitFor(() -> ((android.widget.TextView) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.card_title)).getAlpha() < 1f);
        TestSupport.waitFor(() -> analytics.get("vl_event_feed_closed") != null);
    }

    @Test
    public void anItemWithoutALinkShowsWhatItHasAndEveryPageTakesTheZoom() throws Exception {
        // the server's configuration names no feed: the bundled one, whose second item has no link
        ContentServer.start().publish("cfg-plain", new JSONObject("{\"settings\": {}, \"navigation\": []}"));
        // With no feed configured, the bundled feed's items fill the reader, and the second of
        // them has no link.
        ActivityController<KioskActivity> kiosk = Robolectric.buildActivity(KioskActivity.class).setup();
        tapRssCard(kiosk.get());
        RssActivity reader = Robolectric.buildActivity(RssActivity.class, shadowOf(kiosk.get()).getNextStartedActivity()).setup().get();
        page(reader, 0);
        // Two steps down leave a zoom of 80, which the pages shown afterwards also take.
        shadowOf(reader).clickMenuItem(R.id.menu_text_smaller);
        shadowOf(reader).clickMenuItem(R.id.menu_text_smaller);

        ViewPager pager = (ViewPager) reader.findViewById(R.id.rss_pager);
        pager.setCurrentItem(1);
        WebView notice = page(reader, 1).getWebView();
        // With no link, the item's own text is loaded into the web view as data.
        assertTrue(shadowOf(notice).getLastLoadDataWithBaseURL().data.contains("The office is closed on Friday."));
        assertEquals(80, notice.getSettings().getTextZoom());
        pager.setCurrentItem(2);
        assertEquals(80, page(reader, 2).getWebView().getSettings().getTextZoom());
    }

    @Test
    public void offlineLoadsTheStoredCopyWithoutImages() throws Exception {
        // No connection and a stored copy: the reader must load the copy as data with its image
        // tags removed.
        FullRSS item = new FullRSS("Title", "http://127.0.0.1:8642/articles/ferry.html", "2026-12-15", "", null, new FullRSS.ImageSize(0, 0));
        Storage.getInstance().saveStream(new ByteArrayInputStream(
                "<p>Text<img src=\"a.png\">more<img\nalt=\"b\" src=\"b.png\"/></p>".getBytes("UTF-8")), item.getLocalFileName());
        ConnectivityManager connectivity = (ConnectivityManager) Application.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ArrayList<FullRSS> items = new ArrayList<>();
        items.add(item);
        RssActivity reader = Robolectric.buildActivity(RssActivity.class,
                new Intent(Application.getAppContext(), RssActivity.class).putExtra(RssActivity.EXTRA_ITEMS, items)).setup().get();
        WebView webView = page(reader, 0).getWebView();
        assertEquals("<p>Textmore</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void textZoomStaysWithinItsBoundsAndTapClosesOnlyWhenAllowed() throws Exception {
        // Builds the items directly from the bundled feed file, with no kiosk involved.
        ArrayList<FullRSS> items = new ArrayList<>(FullRSS.parse(new String(java.nio.file.Files.readAllBytes(
                new java.io.File("stubs/data/rss-news.xml").toPath()), "UTF-8")));
        Intent intent = new Intent(Application.getAppContext(), RssActivity.class).putExtra(RssActivity.EXTRA_ITEMS, items);
        RssActivity reader = Robolectric.buildActivity(RssActivity.class, intent).setup().get();
        RssDetailFragment page = page(reader, 0);
        // Zoom is clamped: +500 stops at 200, -500 stops at 50, and +30 from 50 gives 80, both
        // stored in the preference and applied to the web view.
        page.changeTextZoom(500);
        assertEquals(200, ReaderPreferenceUtilities.getInt("com.velrotor.areader.web.view.text.zoom_value", 0));
        page.changeTextZoom(-500);
        assertEquals(50, ReaderPreferenceUtilities.getInt("com.velrotor.areader.web.view.text.zoom_value", 0));
        page.changeTextZoom(30);
        assertEquals(80, page.getWebView().getSettings().getTextZoom());

        // a redirect while the page loads is followed in the page; once it has loaded, a link opens outside
        WebViewClient client = shadowOf(page.getWebView()).getWebViewClient();
        // Before the page has finished loading, a URL change is a redirect: returning false lets
        // the web view follow it, and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(page.getWebView(), "http://127.0.0.1:8642/articles/moved.html"));
        assertNull(shadowOf(reader).peekNextStartedActivity());
        client.onPageFinished(page.getWebView(), "http://127.0.0.1:8642/articles/moved.html");
        // a link was opened: the tap does not close
        client.shouldOverrideUrlLoading(page.getWebView(), "http://127.0.0.1:8642/articles/x.html");
        page.new WebViewGestureListener().onSingleTapConfirmed(null);
        assertFalse(reader.isFinishing());

        // the resource forbids closing on tap
        page.onResume();
        // close_article_on_tap is read through the cached app resources, so each change is
        // followed by invalidating them.
        AppConfig.getConfig().putString("close_article_on_tap", "false");
        ((VolatileResources) Application.getAppResources()).invalidate();
        page.new WebViewGestureListener().onSingleTapConfirmed(null);
        assertFalse(reader.isFinishing());

        AppConfig.getConfig().putString("close_article_on_tap", "true");
        ((VolatileResources) Application.getAppResources()).invalidate();
        page.new WebViewGestureListener().onSingleTapConfirmed(null);
        // With the resource true and no link opened since the resume, a single tap finishes the
        // reader.
        assertTrue(reader.isFinishing());
    }
}
