package com.velrotor.reader.providers;

import android.support.v4.app.Fragment;

import com.velrotor.reader.model.content.Spread;

/**
 * An ad module of the reader: the pages after which an ad spread is shown, and its page.
 */
public interface AdProvider {

    int[] getAdPages();

    Fragment getAdFragment(int position, Spread spread);

    void unload();
}
