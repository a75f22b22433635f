package com.velrotor.reader.ui.kioskcontent;

/**
 * A kiosk tab that shows read state, told to refresh its teaser and RSS cards.
 */
public interface NotifyKioskContent {

    void refreshTeaserCards();

    void refreshRssCards();
}
