/*
 * Tests that app events reach both registered trackers. TrackingUtilities passes each event on:
 * the Tag Manager tracker pushes to the DataLayer and the comScore tracker records views that
 * comScore.getViews returns. One test follows a user from kiosk click to download to paging in the
 * reader. Others check that app start and stop are reported only after a delay, that a feed stop
 * without a start sends nothing, and that a container macro picks the analytics code by debug
 * mode. Events arrive asynchronously, so checks poll with TestSupport.waitFor.
 */
package com.velrotor.reader.utilities;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.comscore.analytics.comScore;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.TestSupport;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.utilities.statistic.ContainerHolderSingleton;
import com.velrotor.reader.utilities.statistic.GoogleTagManagerTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * The Tag Manager data layer of the app context, fetched after each test's setup; pushed and
     * get read what the trackers sent to it.
     */
    private DataLayer dataLayer;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        dataLayer = TagManager.getInstance(Application.getAppContext()).getDataLayer();
    }

    /**
     * Goes through every recorded push rather than the current merged value, so it tells whether
     * the key was ever pushed.
     */
    private boolean pushed(String event) {
        for (Map<String, Object> push : dataLayer.getPushes()) {
            if (push.containsKey(event)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eventsReachBothRegisteredTrackers() throws Exception {
        // The Tag Manager tracker must be registered, and index 1 must hold the comScore tracker
        // class.
        List<AbstractTracker> trackers = TrackingUtilities.getInstance().getTrackers();
        assertTrue(trackers.contains(GoogleTagManagerTracker.getInstance()));
        assertEquals("dk.jaldarex.reader.ComScoreTracker", trackers.get(1).getClass().getName());
        assertEquals("1234567", comScore.getCustomerC2());

        // the user opens a publication from the kiosk: its download starts
        User.saveCredentials("reader@example.com", "secret");
        ActivityController<KioskActivity> kioskController = Robolectric.buildActivity(KioskActivity.class).setup();
        KioskActivity kiosk = kioskController.get();
        TestSupport.waitFor(kiosk::isLoaded);
        // The recycler view lives in the view of the first registered fragment, so both the
        // fragment and its view must exist first.
        TestSupport.waitFor(() -> Application.getRegistry(kiosk).get(0) != null && Application.getRegistry(kiosk).get(0).getView() != null);
        RecyclerView list = (RecyclerView) Application.getRegistry(kiosk).get(0).getView().findViewById(R.id.kiosk_content_recycler_view);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Clicking the first publication starts its download and the reader;
        // peekNextStartedActivity leaves the intent in place for the reader below.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.waitFor(() -> shadowOf(kiosk).peekNextStartedActivity() != null);
        // Both trackers must report the download: the Tag Manager event and a comScore view in the
        // download category.
        TestSupport.waitFor(() -> dataLayer.get("vl_event_download") != null && view("download") != null);
        Map<?, ?> download = (Map<?, ?>) dataLayer.get("vl_event_download");
        assertEquals("subscription", download.get("vl_value_download_authentication_type"));
        assertTrue(download.get("vl_value_publication") instanceof Map);
        assertEquals("epaper.20261215", view("download").get("name"));
        assertEquals("velrotor-reader", view("download").get("ns_site"));

        // the reader shows page 1, then the user pages on
        kioskController.pause().stop();
        // getNextStartedActivity now takes the intent the kiosk started, and the reader is built
        // from it.
        ActivityController<SpreadActivity> readerController = Robolectric.buildActivity(SpreadActivity.class, shadowOf(kiosk).getNextStartedActivity()).setup();
        SpreadActivity reader = readerController.get();
        TestSupport.waitFor(() -> dataLayer.get("vl_event_page") != null && view("pageview") != null);
        // The page view name adds page parts to the download's name; paging to item 1 must change
        // the last part from 01 to 02 and push the close of the earlier page.
        assertEquals("epaper.20261215.1201.01", view("pageview").get("name"));
        ((ViewPager) reader.findViewById(R.id.spread_pager)).setCurrentItem(1);
        TestSupport.waitFor(() -> dataLayer.get("vl_event_page_closed") != null && "epaper.20261215.1201.02".equals(view("pageview").get("name")));
        readerController.pause().stop();
    }

    /** The last comScore view of a category. */
    private static Map<String, String> view(String category) {
        // Scans from the end so the newest view of the category wins; null when there is none,
        // which the waitFor conditions check before reading fields.
        List<Map<String, String>> views = comScore.getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            if (category.equals(views.get(i).get("category"))) {
                return views.get(i);
            }
        }
        return null;
    }

    @Test
    public void screensReportStartAndStopAfterTheirDelay() throws Exception {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        // Starts are reported after a delay, so right after setup no app event may have been
        // pushed yet, unless a closed event is also there.
        assertTrue(!pushed("vl_event_app") || dataLayer.get("vl_event_app_closed") != null);
        // idleFor moves the main looper's clock on two seconds, which runs the delayed start
        // report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.waitFor(() -> pushed("vl_event_app") && comScore.isForeground());

        controller.pause().stop();
        // The stop is likewise reported only after the delay, with the closed event and comScore
        // leaving the foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.waitFor(() -> dataLayer.get("vl_event_app_closed") != null && !comScore.isForeground());
    }

    @Test
    public void aStopWithoutAStartIsDropped() throws Exception {
        // Takes the first item of the RSS fixture, whose path is relative to the working
        // directory.
        FullRSS feed = FullRSS.parse(new String(java.nio.file.Files.readAllBytes(new java.io.File("stubs/data/rss.xml").toPath()), "UTF-8")).get(0);
        TrackingUtilities.getInstance().stopRss(feed);
        // The search serves as a marker: once it has arrived, a close from the stop above would
        // have arrived too, as long as events keep their order.
        TrackingUtilities.getInstance().search(null, "marker", AbstractTracker.Action.Normal, 0);
        TestSupport.waitFor(() -> pushed("vl_event_search"));
        assertNull(dataLayer.get("vl_event_feed_closed"));

        // Views are counted first so that only views added by this start and stop pair are
        // searched.
        int viewsBefore = comScore.getViews().size();
        TrackingUtilities.getInstance().startRss(feed);
        TrackingUtilities.getInstance().stopRss(feed);
        TestSupport.waitFor(() -> {
            List<Map<String, String>> views = comScore.getViews();
            return dataLayer.get("vl_event_feed_closed") != null
                    && views.subList(viewsBefore, views.size()).stream().anyMatch(recorded -> "feedview".equals(recorded.get("category")));
        });
    }

    @Test
    public void analyticsCodeMacroPicksTheCodeOfTheMode() throws Exception {
        // The macro can be evaluated only after the container has loaded.
        TestSupport.waitFor(() -> ContainerHolderSingleton.getContainer() != null);
        Map<String, Object> values = new HashMap<>();
        values.put("vl_analytics_code_production", "UA-1");
        values.put("vl_analytics_code_debug", "UA-2");
        values.put("vl_value_debug_mode", false);
        // With debug mode false the macro gives the production code, and with true the debug one.
        assertEquals("UA-1", ContainerHolderSingleton.getContainer().getContainer().evaluateMacro("vl_analytics_code", values));
        values.put("vl_value_debug_mode", true);
        assertEquals("UA-2", ContainerHolderSingleton.getContainer().getContainer().evaluateMacro("vl_analytics_code", values));
        // The values passed to evaluateMacro don't reach the data layer, which still holds its own
        // production code.
        assertEquals("UA-00000000-1", dataLayer.get("vl_analytics_code_production"));
    }
}
