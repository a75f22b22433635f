package com.velrotor.reader.parsers;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

/**
 * One drawn shape of a page: a filled path, or an earlier path placed again at a location, in the
 * paint that was current when it was read.
 */
public class Glyph {

    public final Path path;
    public final PointF location;
    public final Paint paint;

    public Glyph(Path path, Paint paint) {
        this(path, null, paint);
    }

    public Glyph(Path path, PointF location, Paint paint) {
        this.path = path;
        this.location = location;
        this.paint = paint;
    }
}
