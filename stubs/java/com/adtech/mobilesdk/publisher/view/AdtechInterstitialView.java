/*
 * Stand-in for the Adtech SDK's interstitial view (the Adtech SDK, an ad service, is not served
 * here); see BaseAdtechContainer.
 */
package com.adtech.mobilesdk.publisher.view;

import android.content.Context;

public class AdtechInterstitialView extends BaseAdtechContainer {

    public AdtechInterstitialView(Context context) {
        super(context);
    }
}
