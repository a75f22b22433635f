package com.velrotor.reader.utilities.image;

import java.io.Closeable;

/**
 * Closing helpers.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Closes a stream or a response, ignoring null and any failure.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
                // nothing to do
            }
        }
    }
}
