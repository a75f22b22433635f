package com.velrotor.reader.parsers;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Parses glyph files: a size header ending in '!', then one-letter commands, each followed by
 * fixed-width hex fields.
 */
public final class PageParser {

    private static final String logTag = PageParser.class.getSimpleName();

    private static final Path path = new Path();

    private PageParser() {
    }

    /**
     * Parse page content.
     *
     * @param reader
     *            The reader to read from that also contains the size information.
     * @param glyphs
     *            Destination list.
     * @param caretIndex
     *            The start index after size information string.
     * @param pageIndex
     *            The page offset, multiplied by 16 and added to the x coordinates.
     * @Throws IOException thrown on io errors.
     */
    public static void parseContent(Reader reader, List<Glyph> glyphs, int caretIndex, int pageIndex) throws IOException {
        Map<Integer, Path> paths = new TreeMap<Integer, Path>();

        // p tracks the byte offset in the whole file, not just the content, and must stay exact: a
        // 'B' records p as its path id and 'G' looks paths up by that number.
        int p = caretIndex + 1; // Current byte adding one for missing '!'
        char[] hexColorBuffer = new char[6];
        char[] hexBuffer = new char[8];
        char[] sizeBuffer = new char[30];

        Path path = null;
        // Stays null until the first 'S', so glyphs added before it carry no paint.
        Paint paint = null;

        int[] sizes = new int[4];
        String sizeInfo;

        // For example, pageIndex 2 shifts every x by 32.
        float offset = pageIndex * 16.0F;

        int a, b, c;
        int x, y, x1, x2, x3, y1, y2, y3;
        int pathId = 0;
        char firstChar;
        Path firstParsedPath;
        PointF location;

        while ((firstChar = (char) reader.read()) != (char) -1) {
            switch (firstChar) {
                case 'B':
                    path = new Path();
                    pathId = p;

                    p++;
                    break;
                case 'M':
                    reader.read(hexBuffer);

                    // Eight hex digits pack x into the high 16 bits and y into the low 16, so
                    // "00640032" gives x 100 and y 50.
                    a = Integer.parseInt(String.valueOf(hexBuffer), 16);

                    x = a >> 16;
                    y = a & 0xFFFF;

                    path.moveTo(x + offset, y);

                    // The 'M' plus its 8 hex digits.
                    p += 9;
                    break;
                case 'L':
                    reader.read(hexBuffer);

                    a = Integer.parseInt(String.valueOf(hexBuffer), 16);

                    x = a >> 16;
                    y = a & 0xFFFF;

                    path.lineTo(x + offset, y);

                    p += 9;
                    break;
                case 'C':
                    reader.read(hexBuffer);

                    a = Integer.parseInt(String.valueOf(hexBuffer), 16);

                    x1 = a >> 16;
                    y1 = a & 0xFFFF;

                    reader.read(hexBuffer);

                    b = Integer.parseInt(String.valueOf(hexBuffer), 16);

                    x2 = b >> 16;
                    y2 = b & 0xFFFF;

                    reader.read(hexBuffer);

                    c = Integer.parseInt(String.valueOf(hexBuffer), 16);

                    x3 = c >> 16;
                    y3 = c & 0xFFFF;

                    path.cubicTo(x1 + offset, y1, x2 + offset, y2, x3 + offset, y3);

                    // The 'C' plus three 8-digit points.
                    p += 25;
                    break;
                case 'F':
                    paths.put(pathId, path);
                    glyphs.add(new Glyph(path, paint));

                    p++;
                    break;
                case 'G':
                    sizeInfo = readSizeInfo(reader, sizeBuffer);

                    parseSizeInfo(sizes, sizeInfo);

                    // sizes[0] must be the byte offset of an earlier 'B'; an unknown id yields a
                    // null path.
                    firstParsedPath = paths.get(sizes[0]);
                    location = new PointF(sizes[2], sizes[3]);

                    glyphs.add(new Glyph(firstParsedPath, location, paint));

                    p++;
                    p += sizeInfo.length(); // Number of bytes for size information string
                    p++; // Closing '!' in size information string
                    break;
                case 'S':
                    reader.read(hexColorBuffer);

                    // Six hex digits form an RRGGBB colour, so "FF0000" is red.
                    int color = Color.parseColor("#" + new String(hexColorBuffer));

                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(color);

                    // The 'S' plus its 6 hex digits.
                    p += 7;
                    break;
                default:
                    throw new IOException("Error parsing content read '" + firstChar + "', at byte " + p);
            }
        }
    }

    /**
     * Parse a size information string.
     *
     * @param sizes
     *            Pre-allocated four-element integer array to hold the values parsed.
     * @param sizeInfo
     *            The size information string.
     * @Throws IOException if the string is null or too short.
     */
    public static void parseSizeInfo(int[] sizes, String sizeInfo) throws IOException {
        // Expects exactly three '#' separators, so "10#20#30#40" fills {10,20,30,40}. Fewer raise
        // IOException. An unparsable part is logged and leaves that slot's previous value.
        int stringIndex = 0;
        int indexOf;
        int sizesIndex = 0;

        if (sizeInfo == null) {
            throw new IOException("Size information string is null");
        }

        // First three has '#' at the end
        while ((indexOf = sizeInfo.indexOf('#', stringIndex)) != -1) {
            String substring = sizeInfo.substring(stringIndex, indexOf);
            try {
                sizes[sizesIndex] = Integer.parseInt(substring);
            } catch (NumberFormatException e) {
                Log.w(logTag, "Unable to parse number: " + substring);
            }

            sizesIndex++;
            stringIndex = indexOf + 1;
        }

        // At this point three elements should be parsed
        if (sizesIndex != 3) {
            throw new IOException("Size information string is to short");
        }

        // Everything after the third '#' up to the end is the fourth value.
        String substring = sizeInfo.substring(stringIndex, sizeInfo.length());
        try {
            sizes[sizesIndex] = Integer.parseInt(substring);
        } catch (NumberFormatException e) {
            Log.w(logTag, "Unable to parse number: " + substring);
        }
    }

    /**
     * Reads size information from a reader, size information is read from the front of the reader.
     *
     * @param reader
     *            A reader with size information at the very start.
     * @param buffer
     *            Buffer to write bytes to while reading the data.
     * @return A string with size information.
     * @Throws IOException thrown on io errors.
     */
    public static String readSizeInfo(Reader reader, char[] buffer) throws IOException {
        // Stops at '!' or end of stream; the '!' is consumed but not returned. A 30-char buffer
        // fits at most 29 characters before '!', and filling it raises IOException. At end of
        // stream, whatever was read so far is returned.
        int index = 0;

        while (buffer.length > index && (buffer[index] = (char) reader.read()) != '!' && buffer[index] != (char) -1) {
            index++;
        }

        if (buffer.length > index) {
            return new String(buffer, 0, index);
        } else {
            throw new IOException("Error reading size information");
        }
    }
}
