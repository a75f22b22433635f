/*
 * Stand-in for the Adtech SDK's ad view (the Adtech SDK, an ad service, is not served here). No
 * ad is fetched: a load shows a plain panel with the alias and reports to the callback on the main
 * thread, success, or failure (no ad) for an alias that the ad service has been told has no ad.
 */
package com.adtech.mobilesdk.publisher.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class BaseAdtechContainer extends RelativeLayout {

    private static final Set<String> aliasesWithoutAds = new HashSet<>();

    private AdtechAdConfiguration configuration;
    private AdtechInterstitialViewCallback callback;
    private boolean viewable;
    private boolean stopped;
    private int loads;

    public BaseAdtechContainer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 243, 224));
    }

    /**
     * The aliases that the ad service has no ad for from now on (none unless a test says so).
     */
    public static synchronized void setAliasesWithoutAds(String... aliases) {
        aliasesWithoutAds.clear();
        aliasesWithoutAds.addAll(Arrays.asList(aliases));
    }

    private static synchronized boolean hasAd(String alias) {
        return !aliasesWithoutAds.contains(alias);
    }

    public void setAdConfiguration(AdtechAdConfiguration configuration) {
        this.configuration = configuration;
    }

    public AdtechAdConfiguration getAdConfiguration() {
        return configuration;
    }

    public void setViewCallback(AdtechInterstitialViewCallback callback) {
        this.callback = callback;
    }

    public void setHardwareAccelerationEnabledForCurrentAd(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    public void load() {
        loads++;
        stopped = false;
        final String alias = configuration != null && configuration.getAlias() != null ? configuration.getAlias() : "";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null || stopped) {
                    return;
                }
                if (!hasAd(alias)) {
                    callback.onAdFailure(ErrorCause.NO_AD);
                } else {
                    removeAllViews();
                    TextView label = new TextView(getContext());
                    label.setText("Ad: " + alias);
                    label.setTextColor(Color.rgb(62, 39, 35));
                    label.setGravity(Gravity.CENTER);
                    addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    callback.onAdSuccess();
                }
            }
        });
    }

    public int getLoadCount() {
        return loads;
    }

    public void setViewable(boolean viewable) {
        this.viewable = viewable;
    }

    public boolean isViewable() {
        return viewable;
    }

    public void stop() {
        stopped = true;
    }
}
