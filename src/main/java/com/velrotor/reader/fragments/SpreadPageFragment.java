/*
 * Shows one spread of a catalog in the reader pager. onCreateView makes the PageView, registers
 * for download-state broadcasts and starts loadPages. loadPages reads each page's glyph file, size
 * and backdrop on a pool thread, then hands the result to the view on the main thread. A page
 * whose glyph file is missing comes back null, which leaves complete false, so each later
 * broadcast for this customer and catalog reloads the spread until every slot is read. Showing the
 * spread reloads it with priority, and showing or hiding it reports page opens and closes for
 * tracking.
 */
package com.velrotor.reader.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.content.Spread;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.DownloadCatalogTask;
import com.velrotor.reader.model.network.DownloadManager;
import com.velrotor.reader.parsers.Glyph;
import com.velrotor.reader.parsers.GlyphCache;
import com.velrotor.reader.parsers.PageParser;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.view.images.BitmapHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;

/**
 * A reader page: the spread's pages side by side, each its backdrop image with its glyphs drawn
 * over it. A page that is not downloaded yet is asked for first while it is shown, and drawn when
 * the download reports that its file has arrived.
 */
public class SpreadPageFragment extends AbstractSpreadFragment {

    private static final String tag = SpreadPageFragment.class.getSimpleName();

    private Spread spread;
    private Catalog catalog;
    private PageView pageView;
    /**
     * True once the last finished load filled every slot; until then the receiver reloads on each
     * matching broadcast.
     */
    private boolean complete;
    private List<Section> sections;
    /**
     * Milliseconds when the spread was last shown; the close duration is measured from it.
     */
    private long shownAt;

    private final BroadcastReceiver downloadState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches on customer and catalog number only, so any page arriving for this catalog
            // reloads the whole spread. A broadcast without the catalog extra reads as 0.
            if (!complete && catalog.getCustomer().equals(intent.getStringExtra("customer"))
                    && catalog.getCatalogId() == intent.getIntExtra("catalog", 0)) {
                loadPages(false);
            }
        }
    };

    /**
     * The id, spread and catalog travel in the arguments so the fragment can rebuild them after it
     * is recreated.
     */
    public static SpreadPageFragment newInstance(int uniqueId, Spread spread, Catalog catalog) {
        SpreadPageFragment fragment = new SpreadPageFragment();
        Bundle args = new Bundle();
        args.putInt("extra_unique_id", uniqueId);
        args.putParcelable("extra_spread", spread);
        args.putSerializable("extra_catalog", catalog);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spread = getArguments().getParcelable("extra_spread");
        catalog = (Catalog) getArguments().getSerializable("extra_catalog");
        // Read once here and used by sectionOf to place each tracked page in a section.
        sections = DatabaseHelper.getInstance(getActivity()).getSections(catalog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageView = new PageView(getActivity());
        // Registered with the view and removed in onDestroyView, so broadcasts stop once the view
        // is gone.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(downloadState,
                new IntentFilter(DownloadCatalogTask.ACTION_DOWNLOAD_STATE));
        // This first load does not move missing pages up the download queue; that happens only
        // when the spread becomes visible.
        loadPages(false);
        return pageView;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(downloadState);
        super.onDestroyView();
    }

    @Override
    public int getUniqueId() {
        return getArguments().getInt("extra_unique_id");
    }

    public PageView getPageView() {
        return pageView;
    }

    /**
     * Loads the pages when the spread is shown, and tells the analytics of each page shown and
     * left (with its section and, when left, the seconds it was shown).
     */
    @Override
    protected void onVisibilityChanged(boolean visible) {
        if (visible) {
            loadPages(true);
            shownAt = System.currentTimeMillis();
        }
        // A slot of zero or less means there is no page there, as on a one-page spread, so it is
        // not tracked.
        for (int page : new int[]{spread.pages.left, spread.pages.right}) {
            if (page <= 0) {
                continue;
            }
            if (visible) {
                TrackingUtilities.getInstance().openPage(catalog, sectionOf(page), page);
            } else {
                // Whole seconds, truncated: shown for 2500 ms reports 2.
                TrackingUtilities.getInstance().closePage(catalog, sectionOf(page), page, (System.currentTimeMillis() - shownAt) / 1000);
            }
        }
    }

    /**
     * The section that a page is in: the last one that starts at or before it.
     */
    private Section sectionOf(int page) {
        Section found = null;
        for (Section section : sections) {
            // Example: sections start at pages 1, 5 and 12, and the page is 7. Sections 1 and 5
            // qualify, and 5 starts later, so 5 wins. A page before every section gives null. With
            // equal starts the strict comparison keeps the earlier one in list order.
            if (section.getFirstPage() <= page && (found == null || section.getFirstPage() > found.getFirstPage())) {
                found = section;
            }
        }
        return found;
    }

    /**
     * Reads the pages' glyphs and backdrops off the main thread; a page that is missing is asked
     * for first where prioritise is set (the spread is shown).
     */
    public void loadPages(final boolean prioritise) {
        // Nothing to draw into before onCreateView or once the fragment is detached.
        if (pageView == null || getActivity() == null) {
            return;
        }
        final GlyphCache cache = GlyphCache.getInstance(getActivity().getFragmentManager(), new GlyphCache.GlyphCacheParams());
        // a one-page spread (a portrait page, the first page in landscape) has one slot
        final int[] pages = spread.pages.left > 0 && spread.pages.right > 0
                ? new int[]{spread.pages.left, spread.pages.right}
                : new int[]{Math.max(spread.pages.left, spread.pages.right)};
        // Example: left 4 and right 5 give two slots {4, 5}; left 0 and right 1 give one slot {1}.
        new AsyncTask<Void, Void, Page[]>() {
            @Override
            protected Page[] doInBackground(Void... voids) {
                Page[] result = new Page[pages.length];
                for (int i = 0; i < pages.length; i++) {
                    // If both sides are zero or less, the single slot stays null, so complete
                    // stays false.
                    if (pages[i] > 0) {
                        result[i] = readPage(cache, pages[i], prioritise);
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Page[] result) {
                // The view may be gone by the time the task ends; the result is then dropped and
                // complete is left as it was.
                if (pageView != null) {
                    // True only when every slot received a page.
                    complete = !Arrays.asList(result).contains(null);
                    pageView.setPages(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private Page readPage(GlyphCache cache, int page, boolean prioritise) {
        String glyphFile = DownloadCatalogTask.getVectorFileName(catalog, page);
        Storage storage = Storage.getInstance();
        // A missing glyph file means the page has not been downloaded; with prioritise set it is
        // put first in the download order, and the slot stays empty.
        if (!storage.exists(glyphFile)) {
            if (prioritise) {
                new DownloadManager().setPrioritizedPage(catalog, page);
            }
            return null;
        }
        Page result = new Page();
        cache.preload(glyphFile);
        result.glyphs = cache.get(glyphFile);
        // Stays all zeros if reading fails, which gives width and height of 0; onDraw then skips
        // the page.
        int[] sizes = new int[4];
        try (Reader reader = new InputStreamReader(new FileInputStream(storage.getFile(glyphFile)))) {
            // Only the head of the glyph file is read; its first two values become the page's
            // width and height.
            PageParser.parseSizeInfo(sizes, PageParser.readSizeInfo(reader, new char[30]));
        } catch (IOException e) {
            L.warn(tag, e.getMessage(), e);
        }
        result.width = sizes[0];
        result.height = sizes[1];
        String backdrop = DownloadCatalogTask.getBackdropFileName(catalog, page);
        // The backdrop is optional; without it only the glyphs are drawn.
        if (storage.exists(backdrop)) {
            result.backdrop = BitmapHelper.decodeSoftReference(storage.openInputStream(backdrop, false)).get();
        }
        return result;
    }

    /**
     * One page as read: its glyphs in its own coordinates, its size and its backdrop.
     */
    static class Page {
        /**
         * In the page's own coordinates, scaled to the slot by onDraw.
         */
        List<Glyph> glyphs;
        int width;
        int height;
        Bitmap backdrop;
    }

    /**
     * Draws the pages of a spread side by side, each scaled to fit its slot (the whole width for a
     * one-page spread).
     */
    public static class PageView extends View {
        private final Paint defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Empty until the first load arrives, so onDraw draws nothing but the background.
         */
        private Page[] pages = new Page[0];

        public PageView(Context context) {
            super(context);
            setBackgroundColor(Color.DKGRAY);
        }

        void setPages(Page[] pages) {
            this.pages = pages;
            invalidate();
        }

        /**
         * The number of glyphs drawn, all pages together.
         */
        public int getGlyphCount() {
            int count = 0;
            for (Page page : pages) {
                // A null page or null glyph list counts as zero.
                count += page != null && page.glyphs != null ? page.glyphs.size() : 0;
            }
            return count;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Example: a 1200 px wide view with two pages gives slots of 600. Math.max keeps an
            // empty array from dividing by zero.
            float slot = getWidth() / (float) Math.max(1, pages.length);
            for (int i = 0; i < pages.length; i++) {
                Page page = pages[i];
                if (page == null || page.width <= 0 || page.height <= 0) {
                    continue;
                }
                // Example: slot 600, view height 800, page 1000×1400. scale = min(0.6, 0.571) =
                // 0.571, so the page is drawn 571×800. For the first slot, left = (600 − 571) / 2
                // ≈ 14 and top = 0.
                float scale = Math.min(slot / page.width, (float) getHeight() / page.height);
                float left = i * slot + (slot - page.width * scale) / 2;
                float top = (getHeight() - page.height * scale) / 2;
                if (page.backdrop != null) {
                    // Stretched into the same rectangle the glyphs are drawn in, so both line up.
                    canvas.drawBitmap(page.backdrop, null, new RectF(left, top, left + page.width * scale, top + page.height * scale), null);
                }
                // The save and restore around the translate and scale make the next page start
                // again from view coordinates.
                canvas.save();
                canvas.translate(left, top);
                canvas.scale(scale, scale);
                for (Glyph glyph : page.glyphs) {
                    if (glyph.path == null) {
                        continue;
                    }
                    canvas.save();
                    // A glyph's location offsets it within the page; without one it is drawn at
                    // the page origin.
                    if (glyph.location != null) {
                        canvas.translate(glyph.location.x, glyph.location.y);
                    }
                    canvas.drawPath(glyph.path, glyph.paint != null ? glyph.paint : defaultPaint);
                    canvas.restore();
                }
                canvas.restore();
            }
        }
    }
}
