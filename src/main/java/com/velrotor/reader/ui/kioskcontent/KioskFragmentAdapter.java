/*
 * Abstract pager adapter for kiosk tabs built on RegisteringFragmentStatePagerAdapter; subclasses
 * supply the provisionals shown, select a page by position, and reload or refresh the pages.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.support.v4.app.FragmentManager;

import com.velrotor.reader.adapters.RegisteringFragmentStatePagerAdapter;
import com.velrotor.reader.model.content.Provisional;

import java.util.List;

public abstract class KioskFragmentAdapter extends RegisteringFragmentStatePagerAdapter {

    public KioskFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract List<Provisional> getProvisionals();

    public abstract void selectPage(int position);

    public abstract void reloadPages();

    public abstract void refreshPages();

}
