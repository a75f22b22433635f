package com.velrotor.reader.providers;

import android.content.Context;

import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.utilities.L;

/**
 * Finds the ad modules that are in the app by their class names. This build has the Adtech module
 * only; the Cxense and DFP lookups report that there is no such module.
 */
public final class AdProviderFactory {

    private static final String tag = AdProviderFactory.class.getSimpleName();

    private AdProviderFactory() {
    }

    public static Class<?> getAdtechProviderClass() throws ClassNotFoundException {
        return Class.forName("com.velrotor.reader.adtech.AdtechAdProvider");
    }

    public static Class<?> getCxenseProviderClass() throws ClassNotFoundException {
        return Class.forName("com.velrotor.reader.cxense.CxenseAdProvider");
    }

    public static Class<?> getDfpProviderClass() throws ClassNotFoundException {
        return Class.forName("com.velrotor.reader.dfp.DfpAdProvider");
    }

    /**
     * The Adtech provider for a catalog, or null when the module is missing or cannot be made.
     */
    public static AdProvider getAdtechProvider(Context context, Catalog catalog) {
        try {
            return (AdProvider) getAdtechProviderClass().getDeclaredConstructor(Context.class, Catalog.class).newInstance(context, catalog);
        } catch (ReflectiveOperationException e) {
            L.warn(tag, e.getMessage(), e);
            return null;
        }
    }
}
