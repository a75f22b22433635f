/*
 * Stand-in for the Adtech SDK's view callback (the Adtech SDK, an ad service, is not served here).
 */
package com.adtech.mobilesdk.publisher.view;

import com.adtech.mobilesdk.publisher.ErrorCause;

public interface AdtechInterstitialViewCallback {

    void onAdSuccess();

    void onAdSuccessWithSignal(int... signals);

    void onAdLeave();

    void onAdFailure(ErrorCause errorCause);

    void onCustomMediation();

    void onAdFailureWithSignal(ErrorCause errorCause, int... signals);
}
