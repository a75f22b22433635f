package com.velrotor.reader.utilities.android;

import android.content.Context;
import android.text.Html;

import com.velrotor.reader.Application;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.image.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Shortcuts to the app's resources and assets.
 */
public final class ResourcesUtilities {

    private ResourcesUtilities() {
    }

    public static String getString(int id) {
        return Application.getAppResources().getString(id);
    }

    /**
     * A text resource that may hold HTML, as plain text.
     */
    public static String formatText(String text) {
        return text == null ? null : Html.fromHtml(text).toString();
    }

    /**
     * A value of a properties file in the assets, or null when the file or the key is missing.
     */
    public static String getProperty(Context context, String fileName, String key) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            Properties properties = new Properties();
            properties.load(in);
            return properties.getProperty(key);
        } catch (IOException e) {
            L.error(ResourcesUtilities.class.getSimpleName(), e.getMessage(), e);
            return null;
        } finally {
            Utils.closeQuietly(in);
        }
    }
}
