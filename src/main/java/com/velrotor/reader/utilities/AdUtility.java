package com.velrotor.reader.utilities;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.image.Utils;
import com.velrotor.reader.utilities.storage.Storage;

import java.io.IOException;

import okhttp3.Response;

/**
 * The ads' and the ad configuration's urls, and the download of the ad configuration.
 */
public final class AdUtility {

    public static final String AD_CONFIGURATION_FILE = "ads/configuration.json";

    private AdUtility() {
    }

    public static String getAdsUrl() {
        return URLHelper.expandUrl(Application.getAppResources().getString(R.string.url_ads));
    }

    public static String getAdConfigurationUrl() {
        return URLHelper.expandUrl(Application.getAppResources().getString(R.string.url_ad_configuration));
    }

    /**
     * Stores the ad configuration from the url; returns the bytes stored.
     */
    public static long downloadAdConfiguration(String url) throws IOException {
        Response response = null;
        try {
            response = URLHelper.fetchUrl(url);
            return Storage.getInstance().saveStream(response.body().byteStream(), AD_CONFIGURATION_FILE);
        } finally {
            Utils.closeQuietly(response);
        }
    }
}
