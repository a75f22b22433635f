/*
 * Gives kiosk pages a title and lets hosts receive scroll events.
 */
package com.velrotor.reader.ui.kioskcontent;

public interface KioskFragment {
    String getTitle();

    interface OnScrolledListener {
        void onScrolled(int position, int offsetY, int deltaY);
    }
}
