package com.velrotor.reader.parsers;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.util.LruCache;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.storage.Storage;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Implementation of a glyph cache.
 */
public class GlyphCache {
    /**
     * Keyed by glyph file path.
     */
    private LruCache<String, List<Glyph>> cache;
    private GlyphCacheParams params;

    /**
     * Parameters for the cache.
     */
    public static class GlyphCacheParams {
        /**
         * The maximum amount of elements to hold in the cache.
         */
        public int maxSize = 6;
    }

    /**
     * Make a new cache.
     * @param cacheParams the cache parameters
     */
    public GlyphCache(GlyphCacheParams cacheParams) {
        init(cacheParams);
    }

    /**
     * Internal retaining fragment.
     */
    public static class RetainFragment extends Fragment {
        private Object instance;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        public void setInstance(Object instance) {
            this.instance = instance;
        }

        public Object getInstance() {
            return instance;
        }
    }

    /**
     * Get the instance of the cache from retained fragment, will create a new instance and a new fragment if none is available.
     *
     * @param manager the fragment manager to use
     * @param cacheParams params if a new instance is needed
     * @return an instance of the glyph cache
     */
    public static GlyphCache getInstance(FragmentManager manager, GlyphCacheParams cacheParams) {
        // cacheParams only matters on first creation; later calls return the stored cache
        // unchanged.
        RetainFragment retainFragment = findOrAddFragment(manager);

        GlyphCache cache = (GlyphCache) retainFragment.getInstance();
        if (cache == null) {
            cache = new GlyphCache(cacheParams);
            retainFragment.setInstance(cache);
        }

        return cache;
    }

    private void init(GlyphCacheParams cacheParams) {
        params = cacheParams;
        cache = new LruCache<String, List<Glyph>>(params.maxSize) {
            // Size of an entry
            @Override
            protected int sizeOf(String key, List<Glyph> data) {
                // Every non-null list counts as one, so maxSize bounds the number of cached files,
                // not glyphs. The default 6 keeps six files.
                return data != null ? 1 : 0;
            }

            // Called when an entry is removed
            @Override
            protected void entryRemoved(boolean evicted, String key, List<Glyph> oldValue, List<Glyph> newValue) {
                L.debug("GlyphCache", "Removed glyphs for " + key);
            }
        };
    }

    /**
     * Preload page glyphs into the cache.
     *
     * (May be a heavy operation and should not be called from the UI-thread without wrapping it in a thread or async task.)
     *
     * @param glyphsFile the file from which glyphs should be read
     */
    public synchronized void preload(String glyphsFile) {
        // Check and insert run under this instance's lock, so concurrent preloads of one file
        // parse it once. A null read result is not stored, so a missing or unparsable file is
        // tried again on the next call.
        List<Glyph> glyphs = get(glyphsFile);
        if (glyphs == null) {
            glyphs = readGlyphs(glyphsFile);
            if (glyphs != null) {
                put(glyphsFile, glyphs);
            }
        }
    }

    /**
     * Reads glyphs from the given path.
     *
     * (May be a heavy operation and should not be called from the UI-thread without wrapping it in a thread or async task.)
     *
     * @param fileName The path to read the glyphs from.
     * @return A list of glyphs, or null if the file does not exist or could not be parsed.
     */
    public static List<Glyph> readGlyphs(final String fileName) {
        List<Glyph> result = null;

        final Storage s = Storage.getInstance();
        if (s.exists(fileName)) {
            FileInputStream in = null;

            try {
                in = s.openInputStream(fileName, false);
                // Page number 0 means no x offset is added to any glyph.
                result = parseGlyphs(new BufferedReader(new InputStreamReader(in), Application.getAppResources().getInteger(R.integer.buffer_size_2k)), 0);
            } finally {
                IOUtils.closeQuietly(in);
            }
        }

        return result;
    }

    /**
     * Parse glyphs from a reader.
     * @param reader the reader to parse from
     * @param pageNumber the page number the reader reads
     * @return a list of glyphs or null if parsing fails
     */
    private static List<Glyph> parseGlyphs(Reader reader, int pageNumber) {
        // Parsing from every cache instance is serialised on Glyph.class.
        synchronized (Glyph.class) {
            List<Glyph> glyphs = new ArrayList<>();
            int[] sizes = new int[4];
            char[] buffer = new char[30];

            try {
                // The first row contains the size information
                String sizeInfo = PageParser.readSizeInfo(reader, buffer);
                try {
                    PageParser.parseSizeInfo(sizes, sizeInfo);
                } catch (NumberFormatException e) {
                    L.error("GlyphCache", e.getMessage(), e);
                }
                // Always 0 on this path, because readGlyphs passes page 0.
                int pageStart = sizes[2] * pageNumber;
                // readSizeInfo has already consumed the closing '!', which parseContent accounts
                // for by starting one byte past sizeInfo.length().
                PageParser.parseContent(reader, glyphs, sizeInfo.length(), pageStart);
            } catch (IOException e) {
                L.error("GlyphCache", "error_parsing_content " + e.getMessage(), e);
                // Only IOException maps to null; unchecked exceptions from parsing leave this
                // method.
                return null;
            } finally {
                // The reader is closed on every path, including the null return.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        L.warn("GlyphCache", e.getMessage(), e);
                    }
                }
            }
            return glyphs;
        }
    }

    public void put(String key, List<Glyph> data) {
        // Null keys or lists are ignored without notice.
        if (key != null && data != null) {
            if (cache != null) {
                cache.put(key, data);
            }
        }
    }

    public List<Glyph> get(String key) {
        return cache != null ? cache.get(key) : null;
    }

    /**
     * Clear the current cache.
     */
    public void clear() {
        if (cache != null) {
            cache.evictAll();
        }
    }

    /**
     * Find or add a retained fragment in a {@link android.app.FragmentManager}.
     * @param fm the fragment manager to use
     * @return the retained fragment to use
     */
    private static RetainFragment findOrAddFragment(FragmentManager fm) {
        RetainFragment fragment = (RetainFragment) fm.findFragmentByTag("GlyphCache");
        if (fragment == null) {
            fragment = new RetainFragment();
            // Allows adding after the activity state has been saved; the tag is what later lookups
            // find.
            fm.beginTransaction().add(fragment, "GlyphCache").commitAllowingStateLoss();
        }
        return fragment;
    }
}
