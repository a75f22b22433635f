/*
 * Robolectric tests of the spread reader: opening a catalog from the kiosk into SpreadActivity
 * while DownloadService fetches its pages, how spreads and ad slots are built in portrait and
 * landscape, and how AbstractSpreadFragment reports visibility changes. Each test begins with
 * TestSupport.setUp, which resets the database and configuration and publishes the content
 * server's data. The helpers types, drawnPage and pagesShown turn spreads, fragments and analytics
 * pushes into compact values the asserts compare. The main test relies on call order: the kiosk
 * starts the reader's intent, the reader builds its spreads and records the page to fetch first,
 * and only then is the download service run.
 */
package com.velrotor.reader;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.adtech.mobilesdk.publisher.view.BaseAdtechContainer;
import com.comscore.analytics.comScore;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.velrotor.reader.adtech.AdtechHelper;
import com.velrotor.reader.fragments.AbstractSpreadFragment;
import com.velrotor.reader.fragments.SpreadPageFragment;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.Spread;
import com.velrotor.reader.model.network.DownloadService;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * Resets process-wide state before every test, so a database instance or stored credentials
     * from an earlier test cannot carry over.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /**
     * Encodes each spread as the first letter of its type, its left page, a slash, its right page,
     * a colon and its page count, separated by spaces; for example a landscape spread of pages 2
     * and 3 gives p2/3:2, and an interstitial after page 2 gives i2/0:1.
     */
    private static String types(List<Spread> spreads) {
        StringBuilder text = new StringBuilder();
        for (Spread spread : spreads) {
            text.append(spread.type.charAt(0)).append(spread.pages.left).append('/').append(spread.pages.right)
                    .append(':').append(spread.getPageCount()).append(' ');
        }
        // Trimming drops the space after the last spread, so an empty list yields an empty string.
        return text.toString().trim();
    }

    /**
     * Polls the fragment registry until the fragment at position is a SpreadPageFragment whose
     * page view has drawn at least one glyph, then returns it; a view with no glyphs means the
     * page content has not been drawn yet.
     */
    private static SpreadPageFragment drawnPage(SpreadActivity reader, int position) throws Exception {
        TestSupport.waitFor(() -> Application.getRegistry(reader).get(position) instanceof SpreadPageFragment
                && ((SpreadPageFragment) Application.getRegistry(reader).get(position)).getPageView() != null
                && ((SpreadPageFragment) Application.getRegistry(reader).get(position)).getPageView().getGlyphCount() > 0);
        return (SpreadPageFragment) Application.getRegistry(reader).get(position);
    }

    /**
     * Opens catalog 1201 at page 3 before anything is downloaded, then checks the spread layout,
     * download priority, ad loading, analytics, and the state after turning to landscape.
     */
    @Test
    public void catalogOpensAtThePageWhileItDownloadsWithItsPagesAndAds() throws Exception {
        // the ad service has no ad for the ad after page 3
        BaseAdtechContainer.setAliasesWithoutAds("velrotor-interstitial-late");
        DataLayer dataLayer = TagManager.getInstance(RuntimeEnvironment.getApplication()).getDataLayer();
        // The push count at this point lets pagesShown look only at pages reported during this
        // test.
        int first = dataLayer.getPushes().size();
        User.saveCredentials("reader@example.com", "secret");
        BaseActivity kiosk = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The last argument, 3, is the page the reader must open at, as the assertion on the
        // current spread checks below.
        kiosk.openProvisional(Provisional.fetchItem("morning", 1201), null, false, 3);
        TestSupport.waitFor(() -> shadowOf(kiosk).peekNextStartedActivity() != null);
        // Taking the started intent lets the reader activity be built with exactly the extras the
        // kiosk gave it.
        Intent opened = shadowOf(kiosk).getNextStartedActivity();

        // The controller is kept so the configuration change later recreates this same activity.
        ActivityController<SpreadActivity> controller = Robolectric.buildActivity(SpreadActivity.class, opened).setup();
        SpreadActivity reader = controller.get();
        // portrait: a page a spread, an ad after pages 2 and 3; the failing ad after page 3 is dropped
        TestSupport.waitFor(() -> reader.getSpreads().size() == 5);
        // Pages 1 to 4 each get a spread, plus i2, the ad after page 2; the ad after page 3 is
        // missing because its alias has no ad, which leaves five spreads.
        assertEquals("p1/0:1 p2/0:1 i2/0:1 p3/0:1 p4/0:1", types(reader.getSpreads()));
        assertEquals(3, reader.getCurrentSpread().pages.left);
        // nothing downloaded yet: the shown page is asked for first, and drawn when it arrives
        long id = DatabaseHelper.getInstance(kiosk).getDownloadId("morning", 1201);
        // The download record is looked up by title and catalog id; waiting until prioritizePage
        // is 3 shows that the reader asked for its shown page first.
        TestSupport.waitFor(() -> DatabaseHelper.getInstance(kiosk).getDownloadInfo(id).prioritizePage == 3);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric does not run the started service by itself, so it is created from the
        // captured intent and given one command here to process the download.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        // the page's glyphs: background, title bar and seven lines
        assertEquals(9, drawnPage(reader, 3).getPageView().getGlyphCount());

        ViewPager pager = (ViewPager) reader.findViewById(R.id.spread_pager);
        pager.setCurrentItem(2);
        assertEquals("interstitial", reader.getCurrentSpread().type);
        Fragment ad = Application.getRegistry(reader).get(2);
        // The ad container tags itself SUCCESS once its ad is in; the wait polls until the
        // interstitial fragment's view holds such a container.
        TestSupport.waitFor(() -> ad.getView() != null && ad.getView().toString() != null
                && "SUCCESS".equals(((android.view.ViewGroup) ad.getView()).getChildAt(0).getTag()));
        // A load count of 1 shows the ad was requested exactly once for this spread.
        assertEquals(1, ((BaseAdtechContainer) ((android.view.ViewGroup) ad.getView()).getChildAt(0)).getLoadCount());
        TestSupport.waitFor(() -> TagManager.getInstance(reader).getDataLayer().get("vl_event_ad") != null);
        // The analytics view must carry both the interstitial category and the catalog id as a
        // string.
        TestSupport.waitFor(() -> comScore.getViews().stream().anyMatch(view -> "interstitial".equals(view.get("category"))
                && "1201".equals(view.get("l_ep_catalog_id"))));
        // the spreads after the dropped one show their own pages: page 4 has eight lines
        pager.setCurrentItem(4);
        // Position 4 holds page 4 because the dropped ad left no gap in the positions.
        assertEquals(4, reader.getCurrentSpread().pages.left);
        assertEquals(10, drawnPage(reader, 4).getPageView().getGlyphCount());
        // The catalog has four pages, so page 4 exists and page 5 does not.
        assertTrue(reader.hasPage(4));
        assertTrue(!reader.hasPage(5));
        // dropping the ad did not show the first page on the way
        assertTrue("the first page was shown", !pagesShown(dataLayer, first).contains(1));

        // turned: the page being read, in the spreads of landscape, reported once
        BaseAdtechContainer.setAliasesWithoutAds();
        // Counting pushes again here limits the check at the end to reports made after the turn.
        int before = dataLayer.getPushes().size();
        RuntimeEnvironment.setQualifiers("+land");
        // configurationChange recreates the activity with the landscape qualifier, and visible
        // attaches its window so the pages can draw.
        controller.configurationChange().visible();
        SpreadActivity turned = controller.get();
        // In landscape page 1 stands alone, pages 2 and 3 share a spread, and with no aliases now
        // lacking ads both ads after the 2/3 spread are kept; page 4 stays current across the
        // turn.
        assertEquals("p0/1:1 p2/3:2 i2/0:1 i3/0:1 p4/0:1", types(turned.getSpreads()));
        assertEquals(4, turned.getCurrentSpread().pages.left);
        drawnPage(turned, 4);
        // The pause gives any late or repeated page report time to arrive, so the next assertion
        // can prove page 4 was reported just once.
        Thread.sleep(500);
        assertEquals("[4]", pagesShown(dataLayer, before).toString());
        // only the new orientation's pages are in the fragment manager
        List<Fragment> pages = new ArrayList<>();
        // Collects the fragments registered for every position of the new spreads; any other
        // fragment still held by the manager would be left over from the portrait layout.
        for (int position = 0; position < turned.getSpreads().size(); position++) {
            pages.add(Application.getRegistry(turned).get(position));
        }
        for (Fragment fragment : turned.getSupportFragmentManager().getFragments()) {
            assertTrue(fragment + " is a page of the old spreads", pages.contains(fragment));
        }
    }

    /** The pages reported shown since the push at from. */
    private static List<Object> pagesShown(DataLayer dataLayer, int from) {
        List<Object> pages = new ArrayList<>();
        // Only pushes from index from to the end are read, and each page report's number sits two
        // maps deep, under vl_event_page and then vl_value_page.
        for (Map<String, Object> push : dataLayer.getPushes().subList(from, dataLayer.getPushes().size())) {
            if (push.containsKey("vl_event_page")) {
                pages.add(((Map<?, ?>) ((Map<?, ?>) push.get("vl_event_page")).get("vl_value_page")).get("number"));
            }
        }
        return pages;
    }

    @Test
    public void spreadsAndAdAliases() {
        // Landscape with four pages: page 1 alone, pages 2 and 3 together, and page 4 alone, since
        // it has no partner.
        assertEquals("p0/1:1 p2/3:2 p4/0:1", types(SpreadActivity.buildSpreads(4, true, new int[0])));
        // two ads in one spread follow it in the order of their pages
        assertEquals("p0/1:1 p2/3:2 i2/0:1 i3/0:1 p4/5:2", types(SpreadActivity.buildSpreads(5, true, new int[]{2, 3, 9, -1})));
        // In portrait an ad after page 1 sits directly between the spreads of pages 1 and 2.
        assertEquals("p1/0:1 i1/0:1 p2/0:1", types(SpreadActivity.buildSpreads(2, false, new int[]{1})));
        assertEquals(1, new Spread("interstitial", 0, 0).getPageCount());

        AdtechHelper helper = new AdtechHelper();
        // The alias depends on the spread's pages: left page 2 gives the first alias, and a spread
        // with pages 4 and 3 gives the late one.
        assertEquals("velrotor-interstitial", helper.getAdAlias(new Spread("interstitial", 2, 0)));
        assertEquals("velrotor-interstitial-late", helper.getAdAlias(new Spread("page", 4, 3)));
        // no page of its own: one of the aliases at random
        String random = helper.getAdAlias(new Spread("interstitial", 7, 0));
        // Left page 7 matches neither case, so either alias is accepted.
        assertTrue(random.equals("velrotor-interstitial") || random.equals("velrotor-interstitial-late"));
    }

    /** Records what AbstractSpreadFragment reports. */
    public static class RecordingFragment extends AbstractSpreadFragment {
        /**
         * Each visibility change in the order reported, so the test can compare the whole sequence
         * as a string.
         */
        final List<Boolean> changes = new ArrayList<>();

        @Override
        protected void onVisibilityChanged(boolean visible) {
            changes.add(visible);
        }

        @Override
        public int getUniqueId() {
            return 1;
        }
    }

    /**
     * Checks that AbstractSpreadFragment reports visibility once for each real change, following
     * both the user-visible hint and the activity's pause, resume and stop.
     */
    @Test
    public void visibilityCallbacks() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        RecordingFragment fragment = new RecordingFragment();
        // With the hint false before the fragment is added, adding it must report nothing.
        fragment.setUserVisibleHint(false);
        controller.get().getSupportFragmentManager().beginTransaction().add(fragment, "page").commitNow();
        assertTrue("not shown to the user yet", fragment.changes.isEmpty());
        fragment.setUserVisibleHint(true);
        // A second true hint must not add a duplicate entry.
        fragment.setUserVisibleHint(true);
        assertEquals("[true]", fragment.changes.toString());
        // Pausing hides the page, and resuming shows it again, even though the hint stays true.
        controller.pause();
        assertEquals("[true, false]", fragment.changes.toString());
        controller.resume();
        assertEquals("[true, false, true]", fragment.changes.toString());
        // stopping after the state was saved keeps the state as it is
        controller.pause().saveInstanceState(new android.os.Bundle()).stop();
        assertEquals("[true, false, true, false]", fragment.changes.toString());
    }
}
