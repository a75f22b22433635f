package com.velrotor.reader.model.content;

/**
 * Where an ad is shown.
 */
public enum AdTypes {
    INTERSTITIAL, SPLASH, SPLASH_PHONE, SPLASH_TABLET, PUBLICATIONSPLASH
}
