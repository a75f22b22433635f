package com.velrotor.reader.ui;

import android.support.v7.widget.RecyclerView;

import com.velrotor.reader.ui.kioskcontent.KioskContentAdapter;

/**
 * Reaches the tablet kiosk list's filter, as the section menu does.
 */
final class KioskContentAdapterAccess {

    private KioskContentAdapterAccess() {
    }

    static void filter(RecyclerView list, String section) {
        ((KioskContentAdapter) list.getAdapter()).filterBySection(section);
    }
}
