/*
 * The launcher's kiosk screen. It loads the latest provisionals, the RSS and YouTube items and a
 * demo issue in one background task, then shows one ViewPager tab per provisional, optionally
 * after a titles grid tab. The task collects into its own fields and copies them into the activity
 * only in onPostExecute on the main thread, so the adapter never sees half-filled lists. Until
 * then loaded is false and the adapter reports no pages. Tab selection and list scrolling are
 * forwarded to the fragments the adapter has registered, and returning to the screen refreshes the
 * cards' read state.
 */
package com.velrotor.reader.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ValidateUser;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.utilities.AppConfig;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.User;
import com.velrotor.reader.utilities.UserConfig;
import com.velrotor.reader.ui.kioskcontent.IKioskContentFragment;
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment;
import com.velrotor.reader.ui.kioskcontent.KioskFragment;
import com.velrotor.reader.ui.kioskcontent.KioskFragmentAdapter;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment;
import com.velrotor.reader.ui.kioskcontent.KioskPhoneContentFragment;
import com.velrotor.reader.ui.kioskcontent.KioskTitleFragment;
import com.velrotor.reader.ui.kioskcontent.NotifyKioskContent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher screen: the kiosk. Loads the latest provisionals of the user's titles, the RSS
 * and YouTube items and the demo issue from the content server and shows a tab for each
 * provisional (after the titles grid where the configuration or resources ask for it).
 */
public class KioskActivity extends BaseActivity implements KioskFragment.OnScrolledListener {

    private static final String tag = KioskActivity.class.getSimpleName();

    private ViewPager pager;
    private TabLayout tabs;
    private ImageView coverImage;
    private TextView emptyView;
    private Adapter adapter;
    /**
     * Final and refilled in place, because the adapter hands out this same list instance through
     * getProvisionals.
     */
    private final List<Provisional> provisionals = new ArrayList<>();
    /**
     * Replaced as a whole after each load; a tab receives whichever list is current when its
     * arguments are built.
     */
    private ArrayList<FullRSS> rssItems = new ArrayList<>();
    private ArrayList<YoutubeContentItem> youtubeItems = new ArrayList<>();
    private Provisional demoProvisional;
    private boolean showTitles;
    /**
     * Gates the adapter's page count, so no tab is made before the first load finishes.
     */
    private boolean loaded;
    /**
     * Skips the first onResume, which follows onCreate before anything has loaded and has no pages
     * to refresh.
     */
    private boolean resumedBefore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kiosk);
        pager = (ViewPager) findViewById(R.id.kiosk_pager);
        tabs = (TabLayout) findViewById(R.id.kiosk_tabs);
        coverImage = (ImageView) findViewById(R.id.kiosk_cover_image);
        emptyView = (TextView) findViewById(R.id.kiosk_empty);
        adapter = new Adapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // added before the pager's own listener, so it runs after it: the selected tab's page
        // has been made by then
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab whose fragment has not been made yet gives null, and instanceof is false
                // for null, so it is skipped.
                Fragment fragment = adapter.getRegisteredFragment(tab.getPosition());
                if (fragment instanceof IKioskContentFragment) {
                    ((IKioskContentFragment) fragment).onTabSelected();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // nothing to do
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Fragment fragment = adapter.getRegisteredFragment(tab.getPosition());
                if (fragment instanceof IKioskContentFragment) {
                    ((IKioskContentFragment) fragment).onTabReselected();
                }
            }
        });
        // Tabs are built from the adapter's count and page titles; with zero pages before loading,
        // no tabs appear until reloadPages notifies the adapter.
        tabs.setupWithViewPager(pager);
        loadKiosk();
        // the stored user's data and id are brought up to date
        if (User.hasAnyCredentials()) {
            // Runs on the same thread pool as the kiosk load, in parallel with it.
            new ValidateUser(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Loads the kiosk's content off the main thread; a part that cannot be had is left out.
     */
    protected void loadKiosk() {
        setLoading(true);
        new AsyncTask<Void, Void, Void>() {
            private final List<Provisional> latest = new ArrayList<>();
            private final ArrayList<FullRSS> rss = new ArrayList<>();
            private final ArrayList<YoutubeContentItem> videos = new ArrayList<>();
            private Provisional demo;
            private boolean titlesTab;

            @Override
            protected Void doInBackground(Void... voids) {
                // the server's configuration decides the titles and tabs of this start
                AppConfig.updateConfigFromServer();
                // Evaluated after the configuration update, so the titles tab follows either the
                // resource flag or a non-empty "titles" navigation item in the freshest
                // configuration.
                titlesTab = Application.getAppResources().getBoolean(R.bool.show_title_grid)
                        || AppConfig.getConfig().getNavigation().getItem("titles").length() > 0;
                // Each fetch has its own try, so a failing provisionals, RSS or YouTube request
                // leaves the other two loaded.
                try {
                    latest.addAll(Provisional.fetchLatest());
                } catch (IOException e) {
                    L.warn(tag, e.getMessage(), e);
                }
                try {
                    rss.addAll(FullRSS.fetchItems());
                } catch (IOException e) {
                    L.warn(tag, e.getMessage(), e);
                }
                try {
                    videos.addAll(YoutubeContentItem.fetchItems());
                } catch (IOException e) {
                    L.warn(tag, e.getMessage(), e);
                }
                String[] titles = UserConfig.getTitles();
                // The demo issue is looked up for the first configured title only; with no titles,
                // demo stays null and tabs receive null for it.
                if (titles.length > 0) {
                    demo = Provisional.fetchDemo(titles[0]);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Clear and addAll keep the list instance the adapter returns, instead of
                // assigning a new one.
                provisionals.clear();
                provisionals.addAll(latest);
                rssItems = rss;
                youtubeItems = videos;
                demoProvisional = demo;
                showTitles = titlesTab;
                loaded = true;
                setLoading(false);
                // Counted after loaded is set, so the count is final: with no provisionals but a
                // titles tab the count is 1 and the empty view stays hidden.
                emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                adapter.reloadPages();
                // copies of the items' pages for reading offline, once the tabs show
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        // storeCopies skips items already stored, so later loads only fetch pages
                        // not saved before.
                        RssActivity.storeCopies(rss);
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from a reader or the RSS screen: show what has been read since.
        if (resumedBefore) {
            // Only fragments already registered and implementing NotifyKioskContent refresh their
            // teaser and RSS cards.
            adapter.refreshPages();
        }
        resumedBefore = true;
    }

    /**
     * Shows a provisional's cover above the tabs.
     */
    public void loadCoverImage(String coverUrl) {
        coverImage.setVisibility(View.VISIBLE);
        Glide.with(this).load(coverUrl).into(coverImage);
    }

    /**
     * The cover above the tabs slides away as the current tab's list scrolls down, and the tabs
     * and the list go up with it.
     */
    @Override
    public void onScrolled(int position, int offsetY, int deltaY) {
        if (position == pager.getCurrentItem() && coverImage.getVisibility() == View.VISIBLE) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) coverImage.getLayoutParams();
            // The cover is pulled up by the scroll offset, capped at its height: height 300 and
            // offset 120 give a margin of -120; offset 500 gives -300, hiding it fully. Only the
            // current tab's scrolling moves it.
            params.topMargin = -Math.min(offsetY, coverImage.getHeight());
            coverImage.setLayoutParams(params);
        }
    }

    private Bundle tabArguments(int position, Provisional provisional) {
        Bundle arguments = new Bundle();
        // The titles tab takes position 0 when shown, so the first provisional tab is at 1 then,
        // and at 0 otherwise.
        boolean firstKioskTab = position == (showTitles ? 1 : 0);
        arguments.putSerializable("provisional_id_content", provisional);
        arguments.putSerializable("demo_provisional_id_content", demoProvisional);
        arguments.putSerializable("rss_items", rssItems);
        arguments.putSerializable("youtube_items", youtubeItems);
        arguments.putBoolean("is_first_kiosk_tab", firstKioskTab);
        arguments.putBoolean("extra_load_cover_image_on_tab_selection", getResources().getBoolean(R.bool.kiosk_load_cover_image_on_tab_selection));
        arguments.putBoolean("sections_under_cover_card", Application.getAppResources().getBoolean(R.bool.show_sections_under_cover_card));
        arguments.putInt("position", position);
        return arguments;
    }

    private class Adapter extends KioskFragmentAdapter {

        Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public List<Provisional> getProvisionals() {
            return provisionals;
        }

        @Override
        public void selectPage(int position) {
            pager.setCurrentItem(position);
        }

        @Override
        public void reloadPages() {
            notifyDataSetChanged();
        }

        @Override
        public void refreshPages() {
            for (int i = 0; i < getCount(); i++) {
                Fragment fragment = getRegisteredFragment(i);
                if (fragment instanceof NotifyKioskContent) {
                    ((NotifyKioskContent) fragment).refreshTeaserCards();
                    ((NotifyKioskContent) fragment).refreshRssCards();
                }
            }
        }

        @Override
        public int getCount() {
            // Provisionals plus one for the titles tab: three provisionals with the titles tab
            // give four pages.
            return loaded ? provisionals.size() + (showTitles ? 1 : 0) : 0;
        }

        @Override
        public Fragment getItem(int position) {
            // With the titles grid shown, position 0 is always the grid, never a provisional.
            if (showTitles && position == 0) {
                Bundle arguments = new Bundle();
                arguments.putStringArray(KioskGridFragment.ARGUMENT_TITLE_NAMES, UserConfig.getTitles());
                return KioskTitleFragment.newInstance(arguments);
            }
            // The titles tab shifts provisionals by one: with it shown, position 2 maps to
            // provisionals[1].
            Provisional provisional = provisionals.get(position - (showTitles ? 1 : 0));
            // Tablets and phones get different fragment classes built from the same arguments and
            // title.
            if (Screen.isTablet()) {
                KioskContentFragment fragment = KioskContentFragment.newInstance(tabArguments(position, provisional));
                fragment.setTitle(provisional.getTitle());
                return fragment;
            }
            KioskPhoneContentFragment fragment = KioskPhoneContentFragment.newInstance(tabArguments(position, provisional));
            fragment.setTitle(provisional.getTitle());
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Must map positions exactly as getItem does, or tab labels would not match their
            // pages.
            if (showTitles && position == 0) {
                return getString(R.string.titles);
            }
            return provisionals.get(position - (showTitles ? 1 : 0)).getTitle();
        }
    }
}
