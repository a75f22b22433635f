/*
 * Backs a pager with one page per feed item in the given list, which the adapter keeps by
 * reference. Each page is a new RssDetailFragment built from the item at that position, and the
 * page title is that item's title.
 */
package com.velrotor.reader.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.velrotor.reader.fragments.RssDetailFragment;
import com.velrotor.reader.model.content.FullRSS;

import java.util.List;

public class RssPagerAdapter extends RegisteringFragmentStatePagerAdapter {

    private static final String TAG = RssPagerAdapter.class.getSimpleName();
    private final List<FullRSS> rssItems;

    public RssPagerAdapter(FragmentManager fm, List<FullRSS> rssItems) {
        super(fm);
        this.rssItems = rssItems;
    }

    @Override
    public int getCount() {
        return rssItems.size();
    }

    @Override
    public Fragment getItem(int position) {
        return RssDetailFragment.newInstance(rssItems.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return rssItems.get(position).getTitle();
    }

}
