/*
 * Extracts each entry of a zip stream under a target folder, creating folders as needed and
 * copying file bodies through one reused 8 KB buffer. Any IOException ends the whole extraction
 * and is logged, and the stream is closed either way.
 */
package com.velrotor.reader.utilities;

import com.velrotor.reader.utilities.image.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives.
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Unpacks the stream into the folder and closes it; entries that would land outside the
     * folder are skipped. Failures are logged.
     */
    public static void unzip(InputStream in, File directory) {
        ZipInputStream zip = new ZipInputStream(in);
        try {
            // The trailing separator makes the prefix test exact: with root "/cache/pkg/", an
            // entry resolving to "/cache/pkg2/a" does not match.
            String root = directory.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(directory, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are created for each file, since an archive may list a file before its
                // folder entry or have no folder entry at all.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    for (int n; (n = zip.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            L.error(ZipUtils.class.getSimpleName(), e.getMessage(), e);
        } finally {
            Utils.closeQuietly(zip);
        }
    }
}
