package com.velrotor.reader.utilities;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.config.JSONHelper;

/**
 * What the user reads: the titles of the kiosk, from the configuration's "titles" setting or
 * else the bundled list, and the key of the user's settings.
 */
public final class UserConfig {

    private UserConfig() {
    }

    public static String[] getTitles() {
        String[] titles = JSONHelper.toStringArray(AppConfig.getConfig().getSettings().optJSONArray("titles"));
        return titles.length > 0 ? titles : getDefaultTitleNames();
    }

    /**
     * The countries of the user's editions: the configuration's "countries" setting or else the
     * bundled list.
     */
    public static String[] getCountries() {
        String[] countries = JSONHelper.toStringArray(AppConfig.getConfig().getSettings().optJSONArray("countries"));
        return countries.length > 0 ? countries : Application.getAppResources().getStringArray(R.array.countries);
    }

    /**
     * The bundled list of titles.
     */
    public static String[] getDefaultTitleNames() {
        return Application.getAppResources().getStringArray(R.array.titles);
    }

    /**
     * The key of the user's own settings in the configuration: the chosen region, or else the
     * customer prefix.
     */
    public static String getCurrentKey() {
        String region = DebugPrefsUtil.getCustomRegion();
        return region.length() > 0 ? region : Application.getAppResources().getString(R.string.customer_prefix);
    }
}
