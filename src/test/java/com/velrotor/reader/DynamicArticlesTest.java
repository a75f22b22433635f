/*
 * Robolectric tests of dynamic articles: with the use_dynamic_articles setting on and a signed-in
 * user, opening a catalog from the kiosk starts DynamicArticleActivity, which renders articles
 * into a web view from a template package. Other cases cover the error shown when the package is
 * gone and how ArticleDataHolder.loadData keeps or reloads its catalog and articles.
 */
package com.velrotor.reader;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.tagmanager.TagManager;
import com.velrotor.reader.activityhelper.ArticleDataHolder;
import com.velrotor.reader.fragments.helper.article.ArticleStatusHelper;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.templatepackage.TemplatePackage;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.AppConfig;
import com.velrotor.reader.utilities.User;
import com.velrotor.reader.utilities.android.VolatileResources;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DynamicArticlesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        AppConfig.getConfig().putString("use_dynamic_articles", "true");
        ((VolatileResources) Application.getAppResources()).invalidate();
        User.saveCredentials("reader@example.com", "secret");
    }

    /** Opens the catalog as the kiosk does and returns the screen it starts. */
    private static Intent open(String customer, int catalog) throws Exception {
        // Opens the item through BaseActivity and waits for the next activity to start, since that
        // happens asynchronously.
        BaseActivity kiosk = Robolectric.buildActivity(BaseActivity.class).setup().get();
        kiosk.openProvisional(Provisional.fetchItem(customer, catalog), null, false, 1);
        TestSupport.waitFor(() -> shadowOf(kiosk).peekNextStartedActivity() != null);
        return shadowOf(kiosk).getNextStartedActivity();
    }

    @Test
    public void articlesAreRenderedFromTheTemplateAndMarkedRead() throws Exception {
        Intent intent = open("morning", 1201);
        assertEquals(DynamicArticleActivity.class.getName(), intent.getComponent().getClassName());
        DynamicArticleActivity screen = Robolectric.buildActivity(DynamicArticleActivity.class, intent).setup().get();
        WebView webView = (WebView) screen.findViewById(R.id.dynamic_web_view);
        TestSupport.waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<article><p class=\"category\">News</p><h1>Council agrees budget</h1><p>A late night ends with a vote.</p>"));
        // Splitting on the tag yields one piece more than its count, so this asserts exactly four
        // articles.
        assertEquals(4, html.split("<article>").length - 1);
        // Rendering also marks article a3 of catalog 1201 as read and pushes an article event to
        // the tag manager's data layer.
        assertTrue(ArticleStatusHelper.isRead(1201, "a3"));
        TestSupport.waitFor(() -> TagManager.getInstance(screen).getDataLayer().get("vl_event_article") != null);
    }

    @Test
    public void missingTemplatePackageShowsAnError() throws Exception {
        Intent intent = open("morning", 1201);
        // Removing the package and clearing the held data forces the screen to load again and
        // fail, rather than reuse what open left behind.
        FileUtils.deleteDirectory(TemplatePackage.getPackageDirectory("morning", "news"));
        ArticleDataHolder.getInstance().clear();
        DynamicArticleActivity screen = Robolectric.buildActivity(DynamicArticleActivity.class, intent).setup().get();
        TextView message = (TextView) screen.findViewById(R.id.dynamic_message);
        TestSupport.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("The articles of this issue cannot be shown", message.getText().toString());
    }

    @Test
    public void loadDataRules() throws Exception {
        open("morning", 1201);
        ArticleDataHolder holder = ArticleDataHolder.getInstance();
        assertTrue(holder.loadData("morning", null, 1201, true, 0, true, true, true, null));
        Catalog first = holder.getCatalog();
        // Loading the same customer and catalog again must keep the first Catalog object, not read
        // a new one.
        assertTrue(holder.loadData("morning", null, 1201, false, 0, true, false, false, null));
        assertSame("the same catalog is kept", first, holder.getCatalog());

        // filter 0 keeps articles with a title; another filter loads the list again with all
        DatabaseHelper database = DatabaseHelper.getInstance(Application.getAppContext());
        // Blanking a4's title in the database and clearing the held list make the next load read
        // the articles again.
        database.getWritableDatabase().execSQL("UPDATE articles SET title = '' WHERE refid = 'a4'");
        holder.setArticles(null);
        assertTrue(holder.loadData("morning", null, 1201, false, 0, true, false, false, null));
        // Of the four articles, only a4 now lacks a title.
        assertEquals(3, holder.getArticles().size());
        assertTrue(holder.loadData("morning", null, 1201, false, 1, true, false, false, null));
        assertEquals(4, holder.getArticles().size());

        // another catalog of the customer is read anew; one without a manifest gives false
        database.insertCatalog(Provisional.fetchItem("morning", 1200));
        // Catalog 1200 is inserted first so it can be loaded; switching ids gives a new Catalog
        // object.
        assertTrue(holder.loadData("morning", null, 1200, false, 0, false, false, false, null));
        assertNotSame(first, holder.getCatalog());
        assertEquals(1200, holder.getCatalog().getCatalogId());
        // With the held manifest cleared and the package deleted, loading must fail and return
        // false.
        holder.setTemplateManifest(null);
        FileUtils.deleteDirectory(TemplatePackage.getPackageDirectory("morning", "news"));
        assertFalse(holder.loadData("morning", null, 1200, true, 0, false, false, false, null));
    }
}
