/*
 * Checks two pieces of PageParser's text format: the size info of four #-separated numbers ended
 * by '!', and the content commands that become Glyph objects.
 */
package com.velrotor.reader.parsers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PageParserTest {

    @Test
    public void sizeInfoRules() throws IOException {
        int[] sizes = new int[4];
        // parseSizeInfo writes into the given array in place, one slot per #-separated part.
        PageParser.parseSizeInfo(sizes, "10#20#30#40");
        assertArrayEquals(new int[]{10, 20, 30, 40}, sizes);
        // an unparsable part keeps the slot's earlier value
        PageParser.parseSizeInfo(sizes, "1#x#3#4");
        assertArrayEquals(new int[]{1, 20, 3, 4}, sizes);
        try {
            // Fewer than four parts throw IOException.
            PageParser.parseSizeInfo(sizes, "1#2#3");
            fail("three values are too few");
        } catch (IOException expected) {
            // expected
        }

        StringReader reader = new StringReader("595#842#1#2!S");
        // readSizeInfo returns the text before '!' and leaves the reader just after it, so the
        // next read gives the S that starts the content.
        assertEquals("595#842#1#2", PageParser.readSizeInfo(reader, new char[30]));
        assertEquals('S', reader.read());
        try {
            // Thirty digits ahead of the '!' already fill the 30-char buffer, so they are refused.
            PageParser.readSizeInfo(new StringReader("123456789012345678901234567890!"), new char[30]);
            fail("30 characters do not fit");
        } catch (IOException expected) {
            // expected
        }
    }

    @Test
    public void contentCommandsMakeGlyphs() throws IOException {
        String sizeInfo = "100#100#0#0";
        // colour, then path 'B' at byte offset 19 moved, lined and filled, then placed again by 'G'
        String content = "SFF0000BM00010002L00030004FG19#0#5#6!";
        List<Glyph> glyphs = new ArrayList<>();
        // sizeInfo.length() is the base the parser counts byte offsets from; G19 then resolves to
        // the path that B starts.
        PageParser.parseContent(new StringReader(content), glyphs, sizeInfo.length(), 0);
        assertEquals(2, glyphs.size());
        // The six hex digits after S become an opaque colour: FF0000 gives 0xFFFF0000.
        assertEquals(0xFFFF0000, glyphs.get(0).paint.getColor());
        // The G glyph reuses the B path object and adds a location with x = 5; the first glyph has
        // no location.
        assertSame(glyphs.get(0).path, glyphs.get(1).path);
        assertEquals(5f, glyphs.get(1).location.x, 0f);
        assertNull(glyphs.get(0).location);
        try {
            // An unknown command letter throws IOException.
            PageParser.parseContent(new StringReader("X"), glyphs, 0, 0);
            fail("unknown command");
        } catch (IOException expected) {
            // expected
        }
    }
}
