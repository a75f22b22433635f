/*
 * Shows one kiosk tab as a vertical RecyclerView of cards. onCreate reads the content from the
 * argument bundle, and onCreateView sets up the list and progress bar and then calls loadContent.
 * loadContent fetches the provisional's teasers in the background, then builds the adapter and
 * hides the progress bar. The section filter menu is enabled only when the adapter reports more
 * than one section, and its entries call back into the adapter to filter the cards. Scroll offsets
 * go to the host, which onAttach requires to implement KioskFragment.OnScrolledListener, and a
 * collapsing list card scrolls the list back to its section.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.Teaser;
import com.velrotor.reader.model.network.GetTeaserContent;
import com.velrotor.reader.ui.YoutubeContentItem;
import com.velrotor.reader.utilities.L;

import java.util.ArrayList;
import java.util.List;

public class KioskPhoneContentFragment extends Fragment implements IKioskContentFragment, NotifyKioskContent {

    private static final String TAG = KioskPhoneContentFragment.class.getSimpleName();

    protected ArrayList<YoutubeContentItem> youtubeItems;
    protected ArrayList<FullRSS> rssItems;
    protected Provisional provisional;
    protected Provisional demoProvisional;
    protected RecyclerView recyclerView;
    protected KioskFragment.OnScrolledListener scrollListener;
    protected String title;
    protected ProgressBar progressBar;
    private KioskPhoneContentAdapter adapter;
    /**
     * Tab position from the arguments, -1 when absent; it is sent with every scroll report.
     */
    private int position;
    private LinearLayoutManager layoutManager;
    protected boolean isFirstTab = false;
    private boolean sectionsUnderCover;

    public static KioskPhoneContentFragment newInstance(Bundle arguments) {
        KioskPhoneContentFragment newContentFragment = new KioskPhoneContentFragment();
        newContentFragment.setArguments(arguments);
        return newContentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All content comes from the argument bundle given to newInstance. Only the title comes
        // back from saved state, where onSaveInstanceState stores it.
        this.provisional = (Provisional) getArguments().getSerializable("provisional_id_content");
        demoProvisional = (Provisional) getArguments().getSerializable("demo_provisional_id_content");
        this.rssItems = (ArrayList<FullRSS>) getArguments().getSerializable("rss_items");
        this.youtubeItems = (ArrayList<YoutubeContentItem>) getArguments().getSerializable("youtube_items");
        isFirstTab = getArguments().getBoolean("is_first_kiosk_tab");
        sectionsUnderCover = getArguments().getBoolean("sections_under_cover_card");
        position = getArguments().getInt("position", -1);

        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.debug(TAG, "Called onDestroy with provisional " + provisional);
        // Hands the destroyed fragment to the application's reference watcher, then detaches the
        // adapter from the list.
        Application.getRefWatcher(getActivity()).watch(this);
        recyclerView.setAdapter(null);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * INVISIBLE keeps the bar's space in the layout, which GONE would not.
     */
    public void setProgressVisible(boolean visible) {
        int visibility;
        if (visible) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE;
        }
        this.progressBar.setVisibility(visibility);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        L.debug(TAG, "Called onCreateView with provisional " + provisional);

        View rootView = inflater.inflate(R.layout.kiosk_phone_content_fragment, container, false);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.kiosk_content_progress_bar);
        // The bar stays visible until loadContent has built the adapter.
        setProgressVisible(true);

        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.kiosk_content_recycler_view);
        this.recyclerView.setWillNotDraw(false);
        this.recyclerView.setHasFixedSize(false);

        this.layoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setLayoutManager(this.layoutManager);

        // The scroll listener is attached before content loads; onScrolled reports nothing until
        // the list has a first child.
        attachScrollListener();

        loadContent();

        return rootView;
    }

    /**
     * With a provisional, teasers load through GetTeaserContent on the thread pool executor, so
     * this fetch does not queue behind other AsyncTasks on the default serial executor.
     * onPostExecute runs on the main thread, where the adapter is built and the bar is hidden.
     * Without a provisional, the adapter is built at once with no teasers, so no cover or section
     * cards appear.
     */
    protected void loadContent() {
        if (this.provisional != null) {
            new GetTeaserContent(this.provisional.getCustomer(), this.provisional.getCatalogId()) {

                @Override
                protected void onPostExecute(Object result) {
                    List<Teaser> teasers = (List<Teaser>) result;

                    super.onPostExecute(teasers);
                    showTeasers(teasers);
                    setProgressVisible(false);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            showTeasers(null);
            setProgressVisible(false);
        }
    }

    /**
     * createAdapter returns null when the fragment has no activity; the list then stays empty and
     * no menu is requested. The adapter is assigned before the menu is enabled, so
     * onCreateOptionsMenu finds it.
     */
    private void showTeasers(List<Teaser> teasers) {
        this.adapter = createAdapter(teasers);

        if(this.adapter != null) {

            final List<String> sectionNames = this.adapter.getSectionNames();
            final boolean showFilterMenu = (sectionNames != null && sectionNames.size() > 1);
            setHasOptionsMenu(showFilterMenu);

            this.recyclerView.setAdapter(this.adapter);
        }
    }

    /**
     * Overridable. The listener passed to the adapter scrolls to a section's card when that
     * section's list collapses.
     */
    protected KioskPhoneContentAdapter createAdapter(List<Teaser> teasers) {
        final BaseActivity activity = (BaseActivity) getActivity();
        if( activity != null) {
            return new KioskPhoneContentAdapter(
                    activity,
                    this.provisional,
                    teasers,
                    this.youtubeItems,
                    this.rssItems,
                    this.isFirstTab,
                    this.demoProvisional,
                    this.sectionsUnderCover,
                    new OnListCollapsedListener() {
                        @Override
                        public void onCollapsed(String sectionName) {
                            scrollToSection(sectionName);
                        }
                    }
            );
        } else {
            return null;
        }
    }

    /**
     * Does nothing when no card matches the name.
     */
    private void scrollToSection(String sectionName) {
        int position = this.adapter.positionOfSection(sectionName);
        if (position > -1) {
            this.layoutManager.scrollToPosition(position);
        }
    }

    private void attachScrollListener() {
        if (this.recyclerView != null) {
            this.recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView v, int newState) {

                }

                @Override
                public void onScrolled(RecyclerView v, int dx, int dy) {
                    // Nothing is reported while the list has no child views. The offset is the
                    // RecyclerView's computed total vertical scroll in pixels, sent along with the
                    // tab position and this step's dy.
                    if (KioskPhoneContentFragment.this.recyclerView.getChildAt(0) != null) {
                        int yOffset = KioskPhoneContentFragment.this.recyclerView.computeVerticalScrollOffset();
                        KioskPhoneContentFragment.this.scrollListener.onScrolled(position, yOffset, dy);
                    }
                }
            });
        }
    }

    /**
     * Does nothing before the view exists, and only logs when the fragment is not added.
     * stopScroll ends any running fling first so it cannot move the list after the jump.
     */
    public void scrollToTop() {

        if (this.recyclerView != null) {
            if (isAdded()) {
                L.info(TAG, "Fragment " + title + " scrolling to top");
                this.recyclerView.stopScroll();
                if (this.layoutManager != null) {
                    this.layoutManager.scrollToPosition(0);
                }

                // Repeat the scroll after a short delay
                this.recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (KioskPhoneContentFragment.this.layoutManager != null) {
                            KioskPhoneContentFragment.this.layoutManager.scrollToPosition(0);
                        }
                    }
                }, 100);
            } else {
                L.warn(TAG, "Fragment " + title + " is not added");
            }
        }
    }

    /**
     * Selecting and reselecting the tab both return the list to the top.
     */
    @Override
    public void onTabReselected() {
        scrollToTop();
    }

    @Override
    public void onTabSelected() {
        scrollToTop();
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public Provisional getProvisional() {
        return this.provisional;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", this.title);
    }

    /**
     * Forwards to the list's current adapter; nothing happens before the view exists or before an
     * adapter is set.
     */
    @Override
    public void refreshTeaserCards() {
        if (this.recyclerView != null) {
            KioskPhoneContentAdapter adapter = (com.velrotor.reader.ui.kioskcontent.KioskPhoneContentAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.refreshTeaserCards();
            }
        }
    }

    @Override
    public void refreshRssCards() {
        if (this.recyclerView != null) {
            KioskPhoneContentAdapter adapter = (com.velrotor.reader.ui.kioskcontent.KioskPhoneContentAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.refreshRssCards();
            }
        }
    }

    /**
     * Builds the filter submenu only when the menu has no visible items yet. All entries share
     * group 1: id 100 is All, and 101 is RSS, added only when there are RSS items. Every section
     * uses id 0 with its name as the title.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        if (!menu.hasVisibleItems()) {

            inflater.inflate(R.menu.kiosk_menu, menu);

            MenuItem menuItem = menu.findItem(R.id.menu_filter);
            SubMenu subMenu = menuItem.getSubMenu();
            subMenu.add(1, 100, 0, Application.getAppResources().getString(R.string.all));

            if (this.rssItems != null && this.rssItems.size() > 0) {
                subMenu.add(1, 101, 0, Application.getAppResources().getString(R.string.rss));
            }

            for (String sectionName : this.adapter.getSectionNames()) {
                subMenu.add(1, 0, 0, sectionName);
            }
        }
    }

    /**
     * Group 1 entries are handled here and reported as consumed; any other item returns false.
     * Section entries are matched by title, so a title must equal its name in sectionNames. All
     * passes null, which filterBySection treats as a request for the full list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem selectedItem) {

        boolean isCategoryFilter = false;

        if (selectedItem.getGroupId() == 1) {
            isCategoryFilter = true;
            if (selectedItem.getItemId() == 100) {
                this.adapter.filterBySection(null);
            } else if (selectedItem.getItemId() == 101) {
                this.adapter.showRssOnly();
            } else {
                this.adapter.filterBySection(selectedItem.getTitle().toString());
            }
        }

        return isCategoryFilter;
    }


    /**
     * Fails with a ClassCastException naming the context when the host does not implement
     * OnScrolledListener; onScrolled calls the listener without a null check.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.scrollListener = (KioskFragment.OnScrolledListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnScrolledListener");
        }
    }

}
