/*
 * Builds Adtech interstitial views and picks which ad alias a spread gets. createView fills an ad
 * configuration from app resources, the spread's alias and catalog targeting, then attaches a
 * callback and starts loading at once, so callers receive a view that is already loading. The
 * callback reports the outcome on the view itself. Success sets the tag "SUCCESS", which the
 * detail fragment checks before changing viewability. Failure disables the view, which
 * AdtechAdProvider checks before reusing a cached one, and also broadcasts a local request to
 * remove the spread.
 */
package com.velrotor.reader.adtech;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adtech.mobilesdk.R;
import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;
import com.adtech.mobilesdk.publisher.view.AdtechInterstitialView;
import com.adtech.mobilesdk.publisher.view.AdtechInterstitialViewCallback;
import com.adtech.mobilesdk.publisher.view.BaseAdtechContainer;
import com.velrotor.reader.Application;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.Spread;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.Screen;

public class AdtechHelper {

    private static final String TAG = AdtechHelper.class.getSimpleName();

    public BaseAdtechContainer createView(Context context, Spread spread, Catalog catalog) {
        // The view is built on the application context, while the passed context only supplies the
        // package name for the configuration.
        AdtechInterstitialView adView = new AdtechInterstitialView(Application.getAppContext());
        final String adAlias = getAdAlias(spread);
        final AdtechAdConfiguration adConfiguration = new AdtechAdConfiguration(context.getPackageName());
        adConfiguration.setDomain(Application.getAppResources().getString(R.string.adtech_domain));
        adConfiguration.setNetworkId(Application.getAppResources().getInteger(R.integer.adtech_network_id));
        adConfiguration.setSubnetworkId(Application.getAppResources().getInteger(R.integer.adtech_sub_id));
        adConfiguration.setAlias(adAlias);
        adConfiguration.getCloseButtonConfiguration().setCloseButtonBackgroundResource(R.drawable.transparent);
        applyTargeting(adConfiguration, catalog);

        adView.setAdConfiguration(adConfiguration);
        adView.setViewCallback(createCallback(spread, adView));
        // AdView bilden skal være fullscreen
        adView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (Application.getAppResources().getBoolean(R.bool.adtech_force_hardware_acceleration)) {
            adView.setHardwareAccelerationEnabledForCurrentAd(true);
        }
        // Loading starts here, which is why AdtechInterstitialDetailFragment marks both its new
        // and its handed-over views as reattached and does not load them again.
        adView.load();
        return adView;
    }

    /**
     * The orientation is read at call time, so a view built in landscape keeps landscape targeting
     * after a rotation; the catalog keys are skipped for a null catalog.
     */
    protected void applyTargeting(AdtechAdConfiguration adConfiguration, Catalog catalog) {
        adConfiguration.addKeyValueParameter("orientation", Screen.isLandscape() ? "landscape" : "portrait");
        // If there is a catalog, let's include some info about the product
        if (catalog != null) {
            adConfiguration.addKeyValueParameter("publicationdate", catalog.getDate());
            adConfiguration.addKeyValueParameter("folderid", catalog.getFolder());
        }
    }

    /**
     * Returns the alias whose page entry matches either page of the spread, taking the first match
     * in array order. A page entry of -1 matches spreads whose left page is below -1. With
     * no match a random alias is picked: 3 entries and a random value of 0.7 give index (int) 2.1
     * = 2. The ads array needs at least as many entries as pages.
     */
    public String getAdAlias(Spread spread) {
        String adAlias = "";
        final String[] ads = Application.getAppResources().getStringArray(R.array.adtech_ads_ids);
        final int[] pages = Application.getAppResources().getIntArray(R.array.adtech_ads_pages);
        for (int i = 0; i < pages.length; i++) {
            if (spread.pages.left == pages[i] || spread.pages.right == pages[i] ||
                    spread.pages.left < -1 && pages[i] == -1) {
                return ads[i];
            }
        }
        // With an empty page array no alias is picked and the initial value is returned.
        if (pages.length > 0) {
            double random = Math.random();
            // Math.random() is below 1, so the product stays below pages.length and the index
            // stays within the range of the pages array.
            adAlias = ads[(int) (pages.length * random)];
        }
        return adAlias;
    }

    private AdtechInterstitialViewCallback createCallback(final Spread spread, final BaseAdtechContainer container) {
        return new AdtechInterstitialViewCallback() {

            @Override
            public void onAdSuccess() {
                // Both success paths set the same tag, so the fragment's viewability updates treat
                // them alike.
                container.setTag("SUCCESS");
            }

            @Override
            public void onAdSuccessWithSignal(int... signals) {
                container.setTag("SUCCESS");
                if (signals != null) {
                    for (int signal : signals) {
                        // The signal value is read from resources on each pass; any matching
                        // signal, in any position, turns hardware acceleration on for the current
                        // ad.
                        if (signal == Application.getAppResources().getInteger(R.integer.adtech_hardware_acceleration_signal)) {
                            L.info(TAG, "Enabling hardware acceleration for Adtech interstitial");
                            container.setHardwareAccelerationEnabledForCurrentAd(true);
                        }
                    }
                }
            }

            @Override
            public void onAdLeave() {
                L.debug(TAG, "Browser is opening.");
            }

            @Override
            public void onAdFailure(ErrorCause errorCause) {
                L.info(TAG, "Adtech interstitial couldn't load, removing spread for " + spread);
                L.error(TAG, "Error. Reason: " + errorCause);
                // Disabling the container marks it as failed for AdtechAdProvider, which only
                // reuses enabled cached views.
                container.setEnabled(false);
                notifyRemoveSpread();
            }

            @Override
            public void onCustomMediation() {
                L.debug(TAG, "Custom mediation received.");
            }

            @Override
            public void onAdFailureWithSignal(ErrorCause errorCause, int... signals) {
                L.info(TAG, "Adtech interstitial couldn't load, removing spread for " + spread);
                L.error(TAG, "Error with signals. Reason: " + errorCause);
                container.setEnabled(false);
                notifyRemoveSpread();
            }

            // Sent through LocalBroadcastManager, so only receivers registered in this app for the
            // action get the spread to drop.
            private void notifyRemoveSpread() {
                final Intent intent = new Intent();
                intent.setAction("com.velrotor.reader.action.REMOVE_SPREAD");
                intent.putExtra("spread", spread);
                LocalBroadcastManager.getInstance(Application.getAppContext()).sendBroadcast(intent);
            }
        };
    }
}
