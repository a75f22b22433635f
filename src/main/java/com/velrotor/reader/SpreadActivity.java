/*
 * Builds the spreads for the catalog's page count and orientation, inserts ad spreads after the
 * pages the ad provider names, and pages through them with a state pager adapter that makes each
 * fragment from the spreads list. That list is shared by the adapter, SpreadHelper and
 * getCurrentSpread, and a list position is a pager position. After each change the list is passed
 * to SpreadHelper.setSpreads and a fresh adapter is set. The page being read is saved as a page
 * number, not a position, so a recreation in the other orientation finds the spread that holds it.
 */
package com.velrotor.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;

import com.velrotor.reader.adapters.RegisteringFragmentStatePagerAdapter;
import com.velrotor.reader.fragments.AbstractSpreadFragment;
import com.velrotor.reader.fragments.SpreadFragment;
import com.velrotor.reader.fragments.SpreadPageFragment;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.Spread;
import com.velrotor.reader.providers.AdProvider;
import com.velrotor.reader.providers.AdProviderFactory;
import com.velrotor.reader.utilities.DebugPrefsUtil;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.SpreadHelper;
import com.velrotor.reader.utilities.TrackingUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader of a downloaded catalog: pages through its spreads, opened at the asked page, with
 * the ad provider's pages between them. An ad spread whose ad fails is dropped.
 */
public class SpreadActivity extends BaseActivity implements SpreadNavigationInterface {

    /**
     * The same keys BaseActivity.openCatalog uses; EXTRA_PAGE also keys the saved state.
     */
    public static final String EXTRA_CATALOG = "com.velrotor.reader.catalog";
    public static final String EXTRA_PAGE = "com.velrotor.reader.action.PAGE_TO_OPEN_ON_START";
    /**
     * A local broadcast that carries the Spread under "spread" to be dropped.
     */
    public static final String ACTION_REMOVE_SPREAD = "com.velrotor.reader.action.REMOVE_SPREAD";

    private Catalog catalog;
    private final List<Spread> spreads = new ArrayList<>();
    private ViewPager pager;
    private Adapter adapter;
    private AdProvider adProvider;

    private final BroadcastReceiver removeSpreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Spread spread = intent.getParcelableExtra("spread");
            // The spread and position are taken before the removal, so the reader stays on the
            // same spread when it survives.
            Spread current = getCurrentSpread();
            int position = pager.getCurrentItem();
            // Removal goes by Spread.equals; a spread that isn't in the list, such as one from a
            // repeated broadcast, changes nothing.
            if (spreads.remove(spread)) {
                // The pages are made anew: a state pager adapter keeps its pages by position, so
                // the shifted spreads would show the pages of others.
                position = spreads.contains(current) ? spreads.indexOf(current) : Math.min(position, spreads.size() - 1);
                SpreadHelper.setSpreads(spreads, position);
                // an empty adapter first, so that the new one is laid out at the position and does
                // not show the first spread before it
                pager.setAdapter(new Adapter(getSupportFragmentManager()) {
                    @Override
                    public int getCount() {
                        return 0;
                    }
                });
                // A fresh adapter, so getItem makes fragments for the new positions.
                adapter = new Adapter(getSupportFragmentManager());
                pager.setAdapter(adapter);
                pager.setCurrentItem(position, false);
            }
        }
    };

    /**
     * The spreads of a publication: one page each in portrait; in landscape the first page alone
     * on the right and then pairs. An ad spread follows the spread of each ad page.
     */
    public static List<Spread> buildSpreads(int pages, boolean landscape, int[] adPages) {
        List<Spread> result = new ArrayList<>();
        if (landscape) {
            // In landscape the first page stands alone on the right, with left 0 meaning no page.
            result.add(new Spread("page", 0, 1));
            for (int left = 2; left <= pages; left += 2) {
                // For example, 5 pages give (0,1), (2,3), (4,5), and 4 pages give (0,1), (2,3),
                // (4,0): with an even count, the last spread's right is 0.
                result.add(new Spread("page", left, left + 1 <= pages ? left + 1 : 0));
            }
        } else {
            for (int page = 1; page <= pages; page++) {
                result.add(new Spread("page", page, 0));
            }
        }
        // Ads are inserted in the given order; one for a page that no spread holds, or for page 0
        // or below, is skipped.
        for (int adPage : adPages) {
            int index = indexOfPage(result, adPage);
            // adPage 0 is excluded because indexOfPage would match it to the empty left slot of
            // the first landscape spread.
            if (adPage > 0 && index >= 0) {
                // after the ads of the spread's earlier pages
                while (index + 1 < result.size() && "interstitial".equals(result.get(index + 1).type)) {
                    index++;
                }
                // For example, landscape with adPages {2,3}: both belong to spread (2,3) at index
                // 1. The ad for 2 goes to index 2, and the ad for 3 skips past it to index 3.
                result.add(index + 1, new Spread("interstitial", adPage, 0));
            }
        }
        return result;
    }

    /**
     * A linear search over page spreads only, returning -1 when none holds the page; callers clamp
     * that to 0, the first spread.
     */
    private static int indexOfPage(List<Spread> spreads, int page) {
        for (int i = 0; i < spreads.size(); i++) {
            Spread spread = spreads.get(i);
            if ("page".equals(spread.type) && (spread.pages.left == page || spread.pages.right == page)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spread);
        catalog = (Catalog) getIntent().getSerializableExtra(EXTRA_CATALOG);
        // recreated (e.g. turned): the page that was being read, in this orientation's spreads
        int page = savedInstanceState != null ? savedInstanceState.getInt(EXTRA_PAGE) : getIntent().getIntExtra(EXTRA_PAGE, 1);
        boolean landscape = Screen.isLandscape();

        // Spreads without ads come first. When an ad provider is made, the list is rebuilt with
        // its ad pages and the start is found again, because the inserted ads shift positions.
        spreads.addAll(buildSpreads(catalog.getPages(), landscape, new int[0]));
        // A page outside the catalog, for example 0, gives -1 and opens at the first spread.
        int start = Math.max(0, indexOfPage(spreads, page));
        SpreadHelper.setSpreads(spreads, start);
        if (DebugPrefsUtil.isAdProviderMatch(this, "ADTECH")) {
            adProvider = AdProviderFactory.getAdtechProvider(this, catalog);
        }
        if (adProvider != null) {
            spreads.clear();
            spreads.addAll(buildSpreads(catalog.getPages(), landscape, adProvider.getAdPages()));
            start = Math.max(0, indexOfPage(spreads, page));
            SpreadHelper.setSpreads(spreads, start);
        }

        pager = (ViewPager) findViewById(R.id.spread_pager);
        adapter = new Adapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // false jumps straight to the start, without a scroll animation.
        pager.setCurrentItem(start, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps SpreadHelper's current index in step with swipes.
                SpreadHelper.setCurrent(position);
            }
        });
        // Unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(removeSpreadReceiver, new IntentFilter(ACTION_REMOVE_SPREAD));
    }

    /**
     * The fragment manager has restored the pages of the old spreads: they go before they are
     * shown, and the page that was being read shows in this orientation's spreads.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        FragmentTransaction oldPages = getSupportFragmentManager().beginTransaction();
        // Fragments restored for the old spreads and positions would show the wrong pages, so
        // every spread fragment is removed.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AbstractSpreadFragment) {
                oldPages.remove(fragment);
            }
        }
        // Synchronous, so the removals are done before the new adapter asks for fragments.
        oldPages.commitNow();
        // Looked up again in the spreads that onCreate built for this orientation.
        int start = Math.max(0, indexOfPage(spreads, savedInstanceState.getInt(EXTRA_PAGE)));
        adapter = new Adapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(start, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Spread current = getCurrentSpread();
        // An ad spread's left is its ad page, so it saves that page number. The first landscape
        // spread has left 0, so its right page (1) is saved.
        outState.putInt(EXTRA_PAGE, current.pages.left > 0 ? current.pages.left : current.pages.right);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with closePublication in onStop, so each visible stretch is reported as one
        // opening.
        TrackingUtilities.getInstance().openPublication(catalog);
    }

    @Override
    protected void onStop() {
        TrackingUtilities.getInstance().closePublication(catalog);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(removeSpreadReceiver);
        // The ad provider exists only when one was made in onCreate.
        if (adProvider != null) {
            adProvider.unload();
        }
        super.onDestroy();
    }

    public List<Spread> getSpreads() {
        return spreads;
    }

    @Override
    public boolean hasPage(int pageIndex) {
        // Valid page numbers are 1 to the catalog's page count.
        return pageIndex >= 1 && pageIndex <= catalog.getPages();
    }

    @Override
    public Spread getCurrentSpread() {
        // The current spread is the list entry at the pager's position.
        return spreads.get(pager.getCurrentItem());
    }

    private class Adapter extends RegisteringFragmentStatePagerAdapter {

        Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Spread spread = spreads.get(position);
            // Ad spreads become ad fragments only with a provider; otherwise every spread is shown
            // as a page fragment.
            if ("interstitial".equals(spread.type) && adProvider != null) {
                return adProvider.getAdFragment(spread.hashCode(), spread);
            }
            return SpreadPageFragment.newInstance(spread.hashCode(), spread, catalog);
        }

        @Override
        public int getCount() {
            return spreads.size();
        }
    }
}
