package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.model.content.Provisional;

/**
 * A kiosk tab with a provisional's content; told when its tab is selected or selected again.
 */
public interface IKioskContentFragment extends KioskFragment {

    void onTabSelected();

    void onTabReselected();

    Provisional getProvisional();
}
