package com.velrotor.reader.ui.kioskcontent;

/**
 * Told when a list card is collapsed, with the name of its section.
 */
public interface OnListCollapsedListener {

    void onCollapsed(String sectionName);
}
