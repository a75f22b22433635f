package com.velrotor.reader.ui;

import com.velrotor.reader.BaseActivity;

/**
 * The RSS reader: pages through the feed's items.
 */
public class RssActivity extends BaseActivity {

    public static final String EXTRA_ITEMS = "com.velrotor.reader.rss_items";
    public static final String EXTRA_POSITION = "com.velrotor.reader.rss_position";
}
