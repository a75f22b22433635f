/*
 * Checks what the kiosk shows and does in phone and tablet configurations, using content that
 * TestSupport's server serves or that tests publish to it before starting. Tests start a
 * KioskActivity, get the RecyclerView of a tab's fragment from the application registry, compare
 * its sequence of item view types, then click views in bound holders. layout makes the list bind
 * holders below the first screen. pixel and similar compare a loaded image by its centre colour,
 * and the server's request log shows which calls the app made.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.TestSupport;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.content.AbstractCatalogData;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.ui.kioskcontent.FrontPageCardViewHolder;
import com.velrotor.reader.ui.kioskcontent.KioskTitleFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KioskTest {

    /**
     * Set by TestSupport.setUp; tests publish configurations to it and read its request log.
     */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
    }

    /**
     * Returns once isLoaded is true, not once each tab's list has content; list() waits for that.
     */
    static KioskActivity startKiosk() throws Exception {
        KioskActivity activity = Robolectric.buildActivity(KioskActivity.class).setup().get();
        TestSupport.waitFor(activity::isLoaded);
        return activity;
    }

    static RecyclerView list(KioskActivity activity, int tab) throws Exception {
        // The registry holds a fragment per tab index; both the fragment and its view appear only
        // after loading, so they are polled.
        TestSupport.waitFor(() -> Application.getRegistry(activity).get(tab) != null
                && Application.getRegistry(activity).get(tab).getView() != null);
        Fragment fragment = Application.getRegistry(activity).get(tab);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.kiosk_content_recycler_view);
        // The adapter is set later than the view, so the list is returned only once it has one.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * One entry per adapter position, in order; these view type numbers are what the tests
     * compare.
     */
    static List<Integer> types(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            types.add(list.getAdapter().getItemViewType(i));
        }
        return types;
    }

    static void layout(RecyclerView list) {
        // An exact 480 by 8000 pixel size lets the RecyclerView lay out and bind many cards at
        // once, so findViewHolderForAdapterPosition finds holders well below the first screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
    }

    /**
     * The colour in the middle of what a drawable shows (the image that a cross-fade ends on).
     */
    static int pixel(Drawable drawable) {
        // Layer 1 is the image the cross-fade ends on; layer 0 is the one it starts from.
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        // The drawable is scaled into 10 by 10 pixels, so the sample at (5, 5) is its middle.
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 10, 10);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(5, 5);
    }

    /**
     * Whether two colours are the same but for the 16-bit colour an image may be decoded in.
     */
    static boolean similar(int a, int b) {
        // Checks the blue, green and red bytes (shifts 0, 8 and 16) and ignores alpha; each may
        // differ by at most 8, so 0xFFF80000 and 0xFFFF0000, with red 248 against 255, count as
        // similar.
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff)) > 8) {
                return false;
            }
        }
        return true;
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void tabletKioskShowsTheCardsOfTheServer() throws Exception {
        KioskActivity activity = startKiosk();
        RecyclerView list = list(activity, 0);
        // cover with section strip, demo, then teasers, RSS, web view and YouTube cards by priority
        assertEquals(Arrays.asList(10, 8, 7, 5, 11, 3, 4, 9, 2, 4, 6, 2), types(list));
        RecyclerView.ViewHolder cover = list.findViewHolderForAdapterPosition(0);
        RecyclerView sections = (RecyclerView) cover.itemView.findViewById(R.id.sections_recycler_view);
        // The strip under the cover holds one section page with item id 3;
        // sectionPageOpensTheReaderOrTheDownload opens it at page 3.
        assertEquals(1, sections.getAdapter().getItemCount());
        assertEquals(3, sections.getAdapter().getItemId(0));
        // a later tab has no demo or web view card
        assertEquals(Arrays.asList(1, 5, 4, 9, 4, 6), types(list(activity, 1)));

        // the cover above the tabs follows the chosen tab
        ((TabLayout) activity.findViewById(R.id.kiosk_tabs)).getTabAt(2).select();
        ImageView kioskCover = (ImageView) activity.findViewById(R.id.kiosk_cover_image);
        int weekend;
        // The expected colour is decoded from the weekend cover image fetched directly from the
        // server.
        try (InputStream in = new URL("http://127.0.0.1:8642/images/weekend/77/cover.png").openStream()) {
            weekend = BitmapFactory.decodeStream(in).getPixel(5, 5);
        }
        // The cover loads asynchronously and may cross-fade, so the wait compares the end image's
        // centre colour within the tolerance of similar.
        TestSupport.waitFor(() -> kioskCover.getVisibility() == View.VISIBLE && kioskCover.getDrawable() != null
                && similar(pixel(kioskCover.getDrawable()), weekend));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void filterAndDemoRemoval() throws Exception {
        KioskActivity activity = startKiosk();
        RecyclerView list = list(activity, 0);
        // Filtering by the News section leaves two cards; null clears the filter and all 12
        // return.
        KioskContentAdapterAccess.filter(list, "News");
        assertEquals(Arrays.asList(7, 11), types(list));
        KioskContentAdapterAccess.filter(list, null);
        assertEquals(12, list.getAdapter().getItemCount());
        // Laid out so that the demo card at position 1 has a bound holder to click.
        layout(list);

        // a double tap on "Remove" takes the demo card alone
        View remove = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.demo_remove_button);
        remove.performClick();
        remove.performClick();
        // After two clicks only one card is gone: 12 becomes 11, demo type 8 is absent, and cover
        // type 10 stays first.
        assertEquals(11, list.getAdapter().getItemCount());
        assertTrue(!types(list).contains(8) && types(list).get(0) == 10);
        // the demo card stays away on the next start
        assertTrue(!types(list(startKiosk(), 0)).contains(8));
    }

    @Test
    public void phoneKioskShowsCategoryListsAndTheRssList() throws Exception {
        KioskActivity activity = startKiosk();
        RecyclerView list = list(activity, 0);
        // featured teaser as cover, demo, then category lists, the RSS list card, web view and videos
        assertEquals(Arrays.asList(13, 8, 11, 15, 11, 3, 4, 11, 4), types(list));
        // Laid out so the category card at position 2 and the RSS card at position 3 have bound
        // holders.
        layout(list);
        RecyclerView news = (RecyclerView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.card_recycler_view);
        // two teasers in "News": both shown, no expand button
        assertEquals(2, news.getAdapter().getItemCount());
        RecyclerView rss = (RecyclerView) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.card_recycler_view);
        // three items, collapsed to one plus the expand button
        assertEquals(2, rss.getAdapter().getItemCount());
        // Clicking the RSS card header expands it: its inner list grows from 2 rows to 4.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.card_header).performClick();
        assertEquals(4, rss.getAdapter().getItemCount());
    }

    @Test
    public void titlesGridShowsTheLatestOfEachTitleNewestFirst() throws Exception {
        // Published before the kiosk starts; a navigation with a single titles entry makes tab 0 a
        // KioskTitleFragment.
        server.publish("cfg-titles", new JSONObject("{\"settings\": {}, \"navigation\": [{\"id\": \"titles\"}]}"));
        KioskActivity activity = startKiosk();
        TestSupport.waitFor(() -> Application.getRegistry(activity).get(0) instanceof KioskTitleFragment
                && ((KioskTitleFragment) Application.getRegistry(activity).get(0)).getItems().size() == 2);
        List<Provisional> items = ((KioskTitleFragment) Application.getRegistry(activity).get(0)).getItems();
        // The expected order is catalog 1201 before 77.
        assertEquals(Arrays.asList(1201, 77), Arrays.asList(items.get(0).getCatalogId(), items.get(1).getCatalogId()));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void sectionPageOpensTheReaderOrTheDownload() throws Exception {
        KioskActivity activity = startKiosk();
        RecyclerView list = list(activity, 0);
        RecyclerView sections = (RecyclerView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sections_recycler_view);

        // not on the device: the publication is opened through authentication
        sections.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.front_page_image).performClick();
        // The catalog is not stored on the device, so the tap leads to an authenticate request
        // naming the customer and catalog, which shows in the server's log.
        TestSupport.waitFor(() -> server.requests.toString().contains("/authenticate?customer=morning&catalog=1201"));

        // on the device: the reader opens at the page
        DatabaseHelper database = DatabaseHelper.getInstance(Application.getAppContext());
        Catalog catalog = database.getCatalog("morning", 1201);
        // The authentication path may already have stored the catalog; if not, it is fetched from
        // the server and inserted.
        if (catalog == null) {
            database.insertCatalog(Provisional.fetchItem("morning", 1201));
            catalog = database.getCatalog("morning", 1201);
        }
        // Marked Full so the tap below takes the on-device path.
        database.updatePartialContent(catalog, AbstractCatalogData.PartialContent.Full);
        sections.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.front_page_image).performClick();
        // Waits until the next started activity is the reader.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                && SpreadActivity.class.getName().equals(shadowOf(activity).peekNextStartedActivity().getComponent().getClassName()));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A section page opens at its own page, 3, with the Catalog passed as a serializable
        // extra.
        assertEquals(3, intent.getIntExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", -1));
        assertTrue(intent.getSerializableExtra("com.velrotor.reader.catalog") instanceof Catalog);

        // its cover opens it too, without asking the server
        synchronized (server.requests) {
            // Cleared under its lock, so the check below sees only requests made after the cover
            // tap.
            server.requests.clear();
        }
        ((FrontPageCardViewHolder) list.findViewHolderForAdapterPosition(0)).image.performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The cover opens at page 1, and no authenticate request is made.
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", -1));
        assertFalse(server.requests.toString().contains("/authenticate"));
    }

    @Test
    public void rssCardsOpenTheirLinkWhereTheConfigurationSaysSo() throws Exception {
        // The configuration points the RSS URL at the server's news feed and makes RSS cards in
        // the kiosk open their link.
        server.publish("cfg-links", new JSONObject("{\"settings\": {\"rss_url\": \"http://127.0.0.1:8642/rss?feed=news\","
                + " \"rss_cards_in_kiosk_opens_link\": true}, \"navigation\": []}"));
        KioskActivity activity = startKiosk();
        RecyclerView list = list(activity, 0);
        layout(list);
        // The RSS card sits at position 3; its inner list is laid out too, so its first item has a
        // holder.
        RecyclerView rss = (RecyclerView) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.card_recycler_view);
        layout(rss);
        rss.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The click starts an ACTION_VIEW intent whose data is the item's article link.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1:8642/articles/ferry.html", opened.getDataString());
    }
}
