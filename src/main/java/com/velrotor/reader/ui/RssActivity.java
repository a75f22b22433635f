/*
 * Shows feed items in a ViewPager of detail pages. Items come from the launching intent with a
 * start position, or, when the intent carries none, are fetched in the background, stored for
 * offline reading and shown from the first item. The options menu and Back act on the current page
 * through the fragment registry and fall back to default handling when no detail page is current.
 * storeCopies is also run by the kiosk after its load.
 */
package com.velrotor.reader.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.adapters.RssPagerAdapter;
import com.velrotor.reader.fragments.RssDetailFragment;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.image.Utils;
import com.velrotor.reader.utilities.storage.Storage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * The RSS reader: pages through the feed's items, opened at the tapped one.
 */
public class RssActivity extends BaseActivity {

    /**
     * Must hold a serializable List of FullRSS; onCreate casts it unchecked.
     */
    public static final String EXTRA_ITEMS = "com.velrotor.reader.rss_items";
    public static final String EXTRA_POSITION = "com.velrotor.reader.rss_position";

    private static final String tag = RssActivity.class.getSimpleName();
    /**
     * Passed as +10 for larger and -10 for smaller text, so the two menu items undo each other.
     */
    private static final int TEXT_ZOOM_STEP = 10;

    private ViewPager pager;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss);
        pager = (ViewPager) findViewById(R.id.rss_pager);
        List<FullRSS> items = (List<FullRSS>) getIntent().getSerializableExtra(EXTRA_ITEMS);
        if (items != null) {
            // A missing position extra starts at the first item.
            show(items, getIntent().getIntExtra(EXTRA_POSITION, 0));
        } else {
            new AsyncTask<Void, Void, List<FullRSS>>() {
                @Override
                protected List<FullRSS> doInBackground(Void... voids) {
                    try {
                        List<FullRSS> items = FullRSS.fetchItems();
                        // Copies are stored before returning, so the pager appears only after
                        // every new page has been saved.
                        storeCopies(items);
                        return items;
                    } catch (IOException e) {
                        L.warn(tag, e.getMessage(), e);
                        // A failed fetch gives an empty list rather than null, so show still
                        // builds an adapter, with no pages.
                        return new ArrayList<>();
                    }
                }

                @Override
                protected void onPostExecute(List<FullRSS> fetched) {
                    show(fetched, 0);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void show(List<FullRSS> items, int position) {
        pager.setAdapter(new RssPagerAdapter(getSupportFragmentManager(), items));
        // Negative positions are raised to 0.
        pager.setCurrentItem(Math.max(0, position));
    }

    /**
     * Stores each item's page under its local file name, where none is stored yet, for reading
     * offline.
     */
    public static void storeCopies(List<FullRSS> items) {
        Storage storage = Storage.getInstance();
        for (FullRSS item : items) {
            // Items without a URL are skipped, and a page already stored under its local name is
            // never fetched again.
            if (item.getUrl() == null || storage.exists(item.getLocalFileName())) {
                continue;
            }
            // One response per item, so a failing item is logged and skipped while the rest are
            // still stored.
            Response response = null;
            try {
                response = URLHelper.fetchUrl(item.getUrl());
                // The body stream is read into storage before the finally block closes the
                // response.
                storage.saveStream(response.body().byteStream(), item.getLocalFileName());
            } catch (IOException e) {
                L.warn(tag, e.getMessage(), e);
            } finally {
                Utils.closeQuietly(response);
            }
        }
    }

    private RssDetailFragment currentPage() {
        // The registry is looked up by pager position; an absent fragment or one of another type
        // yields null.
        Fragment fragment = Application.getRegistry(this).get(pager.getCurrentItem());
        return fragment instanceof RssDetailFragment ? (RssDetailFragment) fragment : null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rss_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        RssDetailFragment page = currentPage();
        if (page == null) {
            // Without a detail page, every menu item goes to default handling.
            return super.onOptionsItemSelected(item);
        }
        if (item.getItemId() == R.id.menu_share) {
            page.shareArticle();
        } else if (item.getItemId() == R.id.menu_text_larger) {
            page.changeTextZoom(TEXT_ZOOM_STEP);
        } else if (item.getItemId() == R.id.menu_text_smaller) {
            page.changeTextZoom(-TEXT_ZOOM_STEP);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Back goes back in the page's own history first.
     */
    @Override
    public void onBackPressed() {
        RssDetailFragment page = currentPage();
        // The page is only asked when it exists; when it cannot go back in its own history, Back
        // leaves the activity as usual.
        if (page == null || !page.goBackInWebView()) {
            super.onBackPressed();
        }
    }
}
