/*
 * Shows one kiosk tab: it reads the provisional, demo provisional, RSS and video lists from its
 * arguments, then loads teasers for the provisional in a background task and builds a
 * KioskContentAdapter from them. Until the adapter is set, a progress bar stays visible. Scroll
 * events go to the host activity as OnScrolledListener, together with the tab position, and tab
 * selection scrolls to the top and can ask a KioskActivity to load the cover image. When there is
 * more than one section, an options menu filters the adapter by section or switches it to RSS
 * only.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.YoutubeContentItem;
import com.velrotor.reader.utilities.L;

import java.util.ArrayList;
import java.util.List;

public class KioskContentFragment extends Fragment implements IKioskContentFragment, NotifyKioskContent {

    private static final String TAG = KioskContentFragment.class.getSimpleName();

    protected KioskFragment.OnScrolledListener scrollListener;
    private KioskContentAdapter adapter;
    private int position;
    protected String title;
    protected Provisional provisional;
    protected Provisional demoProvisional;
    protected ArrayList<FullRSS> rssItems;
    protected ArrayList<YoutubeContentItem> youtubeItems;
    protected boolean isFirstKioskTab = false;
    protected ProgressBar progressBar;
    protected RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private boolean loadCoverImageOnSelection;

    public static KioskContentFragment newInstance(Bundle arguments) {
        KioskContentFragment fragment = new KioskContentFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every value comes from the arguments bundle given to newInstance; position defaults to
        // -1 when absent.
        provisional = (Provisional) getArguments().getSerializable("provisional_id_content");
        demoProvisional = (Provisional) getArguments().getSerializable("demo_provisional_id_content");
        rssItems = (ArrayList) getArguments().getSerializable("rss_items");
        youtubeItems = (ArrayList) getArguments().getSerializable("youtube_items");
        isFirstKioskTab = getArguments().getBoolean("is_first_kiosk_tab");
        loadCoverImageOnSelection = getArguments().getBoolean("extra_load_cover_image_on_tab_selection");
        position = getArguments().getInt("position", -1);

        // The title is not in the arguments; it comes only from setTitle or from the saved state
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.debug(TAG, "Called onDestroy with provisional " + provisional);
        // Hands this fragment to the application's ref watcher, then detaches the adapter from the
        // RecyclerView.
        Application.getRefWatcher(getActivity()).watch(this);
        recyclerView.setAdapter(null);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.debug(TAG, "Called onCreateView with provisional " + provisional);
        View view = inflater.inflate(R.layout.kiosk_content_fragment, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.kiosk_content_progress_bar);
        // The bar stays visible until setupAdapter has run, either after the teaser task or at
        // once when there is no provisional.
        setProgressVisible(true);

        recyclerView = (RecyclerView)view.findViewById(R.id.kiosk_content_recycler_view);
        recyclerView.setWillNotDraw(false);
        recyclerView.setHasFixedSize(true);
        int count = Application.getAppResources().getInteger(R.integer.kiosk_content_span_count);
        // The column count comes from resources; setFullSpan in the adapter depends on this being
        // a StaggeredGridLayoutManager.
        layoutManager = new StaggeredGridLayoutManager(count, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        setupScrollListener();

        loadTeasers();
        return view;
    }

    protected void loadTeasers() {
        if (provisional != null) {
            // Fetches teasers on the thread pool; onPostExecute runs on the main thread and casts
            // the result to a teaser list.
            new GetTeaserContent(provisional.getCustomer(), provisional.getCatalogId()) {
                @Override
                protected void onPostExecute(Object o) {
                    List<Teaser> teasers = (List<Teaser>) o;
                    handleTeasers(teasers);
                }

                protected void handleTeasers(List<Teaser> teasers) {
                    // Calls the task's own onPostExecute with the teasers before the adapter is
                    // built.
                    super.onPostExecute(teasers);
                    setupAdapter(teasers);
                    setProgressVisible(false);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Without a provisional the adapter gets null teasers, so it has no cover card, no
            // teaser cards and no sections.
            setupAdapter(null);
            setProgressVisible(false);
        }
    }

    private void setupAdapter(List<Teaser> teasers) {
        this.adapter = createAdapter(teasers);
        if (adapter != null) {
            // The filter menu needs more than one section and the resource flag; with one section
            // or none there is nothing to choose between.
            boolean hasSections = adapter.getSectionNames().size() > 1;
            boolean showFilterMenu = hasSections && Application.getAppResources().getBoolean(R.bool.show_article_category_filter);
            setHasOptionsMenu(showFilterMenu);
            recyclerView.setAdapter(adapter);
        }
    }

    protected KioskContentAdapter createAdapter(List<Teaser> teasers) {
        BaseActivity activity = (BaseActivity) getActivity();
        // When the fragment is no longer attached, no adapter is created and setupAdapter leaves
        // the list empty.
        if (activity != null) {
            return new KioskContentAdapter(activity, provisional, teasers, youtubeItems, rssItems, isFirstKioskTab, demoProvisional);
        }
        return null;
    }

    private void setupScrollListener() {
        if (recyclerView != null) {
            RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // NOP
                }
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Offset is reported as Integer.MAX_VALUE unless the first column starts at
                    // position 0, has no visible item, or reports a negative position; only then
                    // is the real vertical scroll offset computed.
                    int offset = Integer.MAX_VALUE;
                    int[] firstPositions = layoutManager.findFirstVisibleItemPositions(null);
                    if (firstPositions.length <= 0 || firstPositions[0] <= 0) {
                        offset = KioskContentFragment.this.recyclerView.computeVerticalScrollOffset();
                    }
                    // The tab's pager position is sent with each scroll event, so the listener can
                    // tell which tab scrolled.
                    KioskContentFragment.this.scrollListener.onScrolled(position, offset, dy);
                }
            };
            recyclerView.setOnScrollListener(scrollListener);
        }
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            if (isAdded()) {
                L.info(TAG, "Fragment " + title + " scrolling to top");
                recyclerView.stopScroll();
                if (layoutManager != null) {
                    // Jumps to the top now and again 100 ms later through a runnable posted to the
                    // RecyclerView, so a position change after the first jump is overridden.
                    layoutManager.scrollToPosition(0);
                }
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (layoutManager != null) {
                            layoutManager.scrollToPosition(0);
                        }
                    }
                }, 100);
            } else {
                L.warn(TAG, "Fragment " + title + " is not added");
            }
        }
    }

    @Override
    public void onTabSelected() {
        scrollToTop();
        selectDefaultSection();
    }

    /**
     * Load section cover image for current provisional when user selects {@link KioskContentFragment} tab
     */
    protected void selectDefaultSection() {
        // Loads the cover only when the arguments asked for it, a provisional exists, and the host
        // is a KioskActivity.
        if (loadCoverImageOnSelection) {
            if (provisional != null) {
                String coverUrl = provisional.getCoverUrl();
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    if (activity instanceof KioskActivity) {
                        ((KioskActivity)activity).loadCoverImage(coverUrl);
                    }
                }
            }
        }
    }

    @Override
    public void onTabReselected() {
        scrollToTop();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Provisional getProvisional() {
        return provisional;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
    }

    @Override
    public void refreshTeaserCards() {
        if (recyclerView != null) {
            // Reads the adapter from the RecyclerView, so nothing happens before setupAdapter has
            // attached one or after onDestroy has cleared it.
            KioskContentAdapter adapter = (KioskContentAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.refreshTeaserCards();
            }
        }
    }

    @Override
    public void refreshRssCards() {
        if (recyclerView != null) {
            KioskContentAdapter adapter = (KioskContentAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.refreshRssCards();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates only into a menu with no visible items, so a menu that already has entries does
        // not get a second set.
        if (!menu.hasVisibleItems()){
            inflater.inflate(R.menu.kiosk_menu, menu);
            SubMenu subMenu = menu.findItem(R.id.menu_filter).getSubMenu();
            Resources res = Application.getAppResources();
            // Group 1 marks the filter entries: id 100 is "all", 101 is RSS (added only when RSS
            // items exist), and sections get no id, so onOptionsItemSelected recognises them by
            // title.
            subMenu.add(1, 100, 0, res.getString(R.string.all));
            if (rssItems != null && rssItems.size() > 0) {
                subMenu.add(1, 101, 0, res.getString(R.string.rss));
            }
            for (String section : adapter.getSectionNames()) {
                subMenu.add(1, Menu.NONE, Menu.NONE, section);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getGroupId() == 1) {
            if (item.getItemId() == 100) {
                // Null tells filterBySection to rebuild the full card list.
                adapter.filterBySection(null);
            } else if (item.getItemId() == 101) {
                adapter.showRssItems();
            } else {
                // A section title that matches no known section also makes filterBySection rebuild
                // the full list.
                String section = item.getTitle().toString();
                adapter.filterBySection(section);
            }
            handled = true;
        }
        return handled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement OnScrolledListener; otherwise attaching fails with a
            // ClassCastException naming the context.
            scrollListener = (KioskFragment.OnScrolledListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnScrolledListener");
        }
    }

}
