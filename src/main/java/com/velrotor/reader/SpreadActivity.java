package com.velrotor.reader;

/**
 * The reader of a downloaded catalog's spreads.
 */
public class SpreadActivity extends BaseActivity {
}
