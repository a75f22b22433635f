/*
 * Tests the content model against the content server and the database: fetching kiosk items,
 * single catalogs and demos, choosing the widest image, ordering teasers into sections and keeping
 * them for offline use, and storing catalogs, articles, sections and categories and reading them
 * back. Each test starts from TestSupport.setUp with an empty database; the server's request log
 * shows the query the fetch built. catalogIds reduces fetched items to their catalog ids for
 * order-sensitive comparison.
 */
package com.velrotor.reader.model.content;

import android.os.Parcel;
import android.util.DisplayMetrics;

import com.velrotor.reader.Application;
import com.velrotor.reader.TestSupport;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.GetTeaserContent;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProvisionalTest {

    /**
     * Kept from setUp so the last request's query can be checked.
     */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
    }

    @Test
    public void fetchesTheKioskOfTheTitles() throws Exception {
        // Null titles, an empty date and a null limit fall back to both titles, tomorrow and six
        // items; the comma between titles is sent percent-encoded.
        List<Provisional> all = Provisional.fetchProvisionals(null, "", null, 0, 0);
        assertEquals(Arrays.asList(1201, 1200, 77), catalogIds(all));
        assertTrue(server.requests.get(server.requests.size() - 1).contains("titles=morning%2Cweekend&date=tomorrow&limit=6&"));

        // Restricting to one title with a limit of 1 returns that title's single item.
        List<Provisional> limited = Provisional.fetchProvisionals(new String[]{"weekend"}, "2100-01-01", 1, 0, 0);
        assertEquals(Collections.singletonList(78), catalogIds(limited));

        Provisional item = Provisional.fetchItem("morning", 1201);
        assertEquals("Morning Edition", item.getCleanTitle());
        assertEquals(2, item.getFrontPages().length);
        assertEquals("http://127.0.0.1:8642/images/morning/1201/page_3.png", item.findFrontPage(3).getImage().getUrl());
        // Only pages with a front-page image are listed, so page 2 gives null.
        assertNull(item.findFrontPage(2));
        assertEquals(1, Provisional.fetchDemo("morning").getCatalogId());
        assertEquals(2, Provisional.fetchDemo("weekend").getCatalogId());
    }

    @Test
    public void selectImageTakesTheWidest() throws Exception {
        Provisional provisional = Provisional.fetchItem("morning", 1201);
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.widthPixels = 1080;
        JSONArray images = new JSONArray("[{url: a, width: 800, height: 1}, {url: b, width: 1200, height: 2}, {url: c, width: 1200, height: 3}]");
        // Of images 800, 1200 and 1200 wide for a 1080-pixel screen, the first of the two widest
        // is chosen; an empty array gives null.
        assertEquals("b", provisional.selectImage(metrics, images).getUrl());
        assertNull(provisional.selectImage(metrics, new JSONArray()));
        assertEquals("http://127.0.0.1:8642/images/morning/1201/cover_l.png?version=2", provisional.getCoverUrl());
    }

    @Test
    public void teasersAreOrderedAndGroupedIntoSections() {
        List<Teaser> teasers = GetTeaserContent.fetchTeasers("morning", 1201);
        List<String> refIds = new ArrayList<>();
        for (Teaser teaser : teasers) {
            refIds.add(teaser.getRefId());
        }
        assertEquals(Arrays.asList("a1", "a2", "a3", "a4"), refIds);
        // Four teasers come back in order, and their section names collapse to three, one per
        // section.
        assertEquals(Arrays.asList("News", "City", "Sport"), GetTeaserContent.getSectionNames(teasers));
        assertEquals("Section 3", teasers.get(3).getSectionName());
        // a teaser written to a parcel reads back whole
        Parcel parcel = Parcel.obtain();
        teasers.get(0).writeToParcel(parcel, 0);
        // The read position is rewound to 0 before reading back the written parcel; comparing
        // content values checks every stored field.
        parcel.setDataPosition(0);
        assertEquals(teasers.get(0).toContentValues(), Teaser.CREATOR.createFromParcel(parcel).toContentValues());
        // offline, the stored teasers are used
        assertEquals(4, DatabaseHelper.getInstance(Application.getAppContext()).getTeasers("morning", 1201).size());
    }

    @Test
    public void catalogContentIsStoredAndReadBack() throws Exception {
        DatabaseHelper database = DatabaseHelper.getInstance(Application.getAppContext());
        Provisional provisional = Provisional.fetchItem("morning", 1201);
        // insertCatalog returns the new row id, which is positive on success.
        assertTrue(database.insertCatalog(provisional) > 0);
        Catalog catalog = database.getCatalog("morning", 1201);
        assertEquals("Morning Edition 15.12.2026", catalog.getTitle());

        Article article = new Article(catalog.getId(), "a1", 2, 5, "Title", "<p>Text</p>", "News", "x1", 1);
        article.images.add(new Image("http://host/i/one.png", "morning/1201/images", 10, 20));
        // a2 has empty title and text, so the title filter below must leave it out.
        database.insertContent(catalog, Arrays.asList(article, new Article(catalog.getId(), "a2", 1, 1, "", "", "Sport", null, 1)),
                Collections.singletonList(new Section(1, "Front", 1)), Collections.singletonList(new Category("News")));

        List<Article> withTitles = database.getArticles(catalog, "title IS NOT NULL AND title <> '' ");
        assertEquals(1, withTitles.size());
        // The image's file name joins its directory with the last path segment of its URL.
        assertEquals("morning/1201/images/one.png", withTitles.get(0).getImages().get(0).getFileName("http://host/i/one.png"));
        // Without a selection both articles return, a2 first.
        assertEquals(Arrays.asList("a2", "a1"), Arrays.asList(database.getArticles(catalog, null).get(0).getId(),
                database.getArticles(catalog, null).get(1).getId()));
        assertEquals("Front", database.getSections(catalog).get(0).getTitle());
        // Page 2 resolves to the category of a1, whose third constructor argument is 2; a page
        // with no article gives the empty string, not null.
        assertEquals("News", database.getPageCategory(catalog, 2));
        assertEquals("", database.getPageCategory(catalog, 3));
    }

    /**
     * Keeps the fetched order, so comparisons check order as well as membership.
     */
    private static List<Integer> catalogIds(List<Provisional> provisionals) {
        List<Integer> ids = new ArrayList<>();
        for (Provisional provisional : provisionals) {
            ids.add(provisional.getCatalogId());
        }
        return ids;
    }
}
