/*
 * Supplies interstitial ad pages for a catalog and caches one preloaded ad view per spread. The
 * constructor reads the ad page list from resources and may queue preloads. getAdFragment builds a
 * fragment and, when a usable cached view exists, hands that view over and queues a replacement.
 * Preloads run on a background executor and write into the shared map under its lock. unload()
 * stops every cached view and blocks later writes.
 */
package com.velrotor.reader.adtech;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;

import com.adtech.mobilesdk.R;
import com.adtech.mobilesdk.publisher.log.SDKLogLevel;
import com.adtech.mobilesdk.publisher.log.SDKLogger;
import com.adtech.mobilesdk.publisher.view.BaseAdtechContainer;
import com.velrotor.reader.Application;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.Spread;
import com.velrotor.reader.providers.AdProvider;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.SpreadHelper;

import java.util.HashMap;

@Keep
public class AdtechAdProvider implements AdProvider {

    private static final String TAG = AdtechAdProvider.class.getSimpleName();

    private final String[] mAds;
    private final int[] mPages;
    private Context mContext;
    private final Catalog mCatalog;

    /**
     * Keyed by spread, so lookups match through Spread's equals and hashCode, and a later preload
     * for the same spread replaces the earlier view.
     */
    private HashMap<Spread, BaseAdtechContainer> mViews = new HashMap<>();

    /**
     * Set by unload(), under the lock of mViews, so preloads still queued then store no view.
     */
    private boolean mUnloaded;

    public AdtechAdProvider(Context context, Catalog catalog) {
        mContext = context;
        mCatalog = catalog;
        SDKLogger.setLogLevel(L.isLoggingEnabled() ? SDKLogLevel.I : SDKLogLevel.W);
        mAds = Application.getAppResources().getStringArray(R.array.adtech_ads_ids);
        mPages = Application.getAppResources().getIntArray(R.array.adtech_ads_pages);
        // Each ad page of -1 preloads the views for the spreads given by SpreadHelper
        for (int page : mPages) {
            if (page == -1) {
                preload(SpreadHelper.getCurrentSpread());
                preload(SpreadHelper.getNextSpread());
            }
        }
    }

    @Override
    public int[] getAdPages() {
        return mPages;
    }

    @Override
    public Fragment getAdFragment(int position, Spread spread) {
        AdtechInterstitialDetailFragment fragment = AdtechInterstitialDetailFragment.newInstance(position, spread, mCatalog);
        synchronized (mViews) {
            // A view whose load failed is disabled by the AdtechHelper callback, so it is passed
            // over here and the fragment builds its own view.
            if (mViews.containsKey(spread) && mViews.get(spread).isEnabled()) {
                L.info(TAG, "Using cached page specific interstitial for page " + spread);
                fragment.setView(mViews.get(spread));
                // The cached view now belongs to this fragment, so a fresh one is queued for the
                // next fragment that shows the same spread; its put replaces this map entry once
                // it runs.
                preload(spread);
            }
        }
        return fragment;
    }

    public void preload(final Spread spread) {
        L.info(TAG, "Pre-loading Adtech view for spread " + spread);
        // The serial executor runs preloads one at a time in request order. The lock keeps an
        // insert, a lookup and unload() from overlapping.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                synchronized (mViews){
                    if (mUnloaded) {
                        return null;
                    }
                    BaseAdtechContainer adView = new AdtechHelper().createView(mContext, spread, mCatalog);
                    mViews.put(spread, adView);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    public void unload() {
        synchronized (mViews) {
            // Each queued preload checks this flag, so once unloaded the provider stores no more
            // views; nothing resets it.
            mUnloaded = true;
            for (BaseAdtechContainer adtechContainer : mViews.values()) {
                adtechContainer.setViewable(false);
                adtechContainer.stop();
            }
            mViews.clear();
        }
    }

}
