/*
 * Turns one kiosk tab's content into a RecyclerView card list and binds each card through per-type
 * helpers. The constructor finds the featured teaser, sorts the teasers, derives the section names
 * and creates the helpers before buildItems runs, because both the item list and the category
 * helper read that state. The items list is the single source for positions and view types.
 * filterBySection, showRssOnly and onDemoCardRemoved replace or edit it and then notify the
 * RecyclerView. The refresh methods send the KioskItem itself as a change payload, and the payload
 * overload of onBindViewHolder turns that into a light helper refresh instead of a full bind.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.device.yearclass.YearClass;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.Teaser;
import com.velrotor.reader.model.network.GetTeaserContent;
import com.velrotor.reader.ui.RssCardHelper;
import com.velrotor.reader.ui.YoutubeContentItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the ordered list of kiosk cards for one tab from teasers, YouTube items, RSS items and
 * the configured web view URLs. Each KioskItem's index points into the source list for its card
 * type. The demo card calls back through onDemoCardRemoved when it should go.
 */
public class KioskPhoneContentAdapter extends RecyclerView.Adapter<ViewHolder> implements DemoCardHelper.RemoveDemoCallback {

    private static final String TAG = KioskPhoneContentAdapter.class.getSimpleName();

    /**
     * Each value serves as both a KioskItem type and the RecyclerView view type, so the values
     * must stay distinct.
     */
    private static final int CARD_TYPE_COVER = 1;
    private static final int CARD_TYPE_ARTICLE_TEASER_FULL_IMAGE = 2;
    private static final int CARD_TYPE_WEB_VIEW = 3;
    private static final int CARD_TYPE_YOUTUBE = 4;
    private static final int CARD_TYPE_RSS_FULL_IMAGE = 5;
    private static final int CARD_TYPE_RSS_TEXT_ONLY = 6;
    private static final int CARD_TYPE_ARTICLE_TEASER_LEFT_IMAGE = 7;
    private static final int CARD_TYPE_DEMO = 8;
    private static final int CARD_TYPE_RSS_LEFT_IMAGE = 9;
    private static final int CARD_TYPE_COVER_AND_SECTIONS = 10;
    private static final int CARD_TYPE_CATEGORY_LIST_CARD = 11;
    private static final int CARD_TYPE_COVER_IMAGE_VERTICAL = 13;
    private static final int CARD_TYPE_COVER_IMAGE_HORIZONTAL = 14;
    private static final int CARD_TYPE_RSS_LIST_CARD = 15;

    protected final BaseActivity activity;
    protected final Resources resources;
    protected final List<Teaser> teasers;
    protected final List<FullRSS> rssItems;
    protected final String[] webViewUrls;
    /**
     * Pixel height of a card, read once from a dimension resource; the entry animation starts each
     * card 1.5 times this distance below its place.
     */
    protected final int cardViewHeight;
    protected final boolean sectionsUnderCover;
    protected final OnListCollapsedListener listCollapsedListener;
    protected final RssCardHelper rssCardHelper;
    private final CategoryListCardHelper categoryListCardHelper;
    private final RssListCardHelper rssListCardHelper;
    /**
     * Highest adapter position that has played the slide-in animation. Because it starts at 3,
     * positions 0 to 3 never animate and the first four cards appear in place.
     */
    protected int lastAnimatedPosition = 3;
    /**
     * Current card list. getItemCount, getItemViewType and both bind methods read it;
     * filterBySection and showRssOnly replace it wholesale.
     */
    protected List<KioskItem> items;
    protected Provisional provisional;
    protected Provisional demoProvisional;
    protected boolean isFirstTab;
    protected LayoutInflater inflater;
    protected List<YoutubeContentItem> youtubeItems;
    protected List<String> sectionNames;
    /**
     * First teaser flagged as featured, in the order the caller passed them. When set, a cover
     * image card takes the place of the plain cover card.
     */
    protected Teaser featuredTeaser = null;
    /**
     * Binds the cover, section and teaser cards. It receives the same teasers list object the
     * constructor has just sorted, so teaser indices refer to the sorted order.
     */
    protected KioskContentFactory contentFactory;

    public KioskPhoneContentAdapter(BaseActivity activity,
                                    Provisional provisional,
                                    List<Teaser> teasers,
                                    List<YoutubeContentItem> youtubeItems,
                                    List<FullRSS> rss,
                                    boolean isFirstTab,
                                    Provisional demoProvisional,
                                    boolean sectionsUnderCover,
                                    OnListCollapsedListener listCollapsedListener) {

        this.activity = activity;
        this.resources = Application.getAppResources();
        this.inflater = LayoutInflater.from(this.activity);
        this.provisional = provisional;
        this.isFirstTab = isFirstTab;
        this.teasers = teasers;
        this.rssItems = rss;
        this.youtubeItems = youtubeItems;
        // Web view URLs are fixed by a resource array; a web view card's index selects its URL
        // from here.
        this.webViewUrls = this.resources.getStringArray(R.array.kiosk_web_views);
        this.cardViewHeight = this.resources.getDimensionPixelSize(R.dimen.kiosk_card_view_height);
        this.demoProvisional = demoProvisional;
        this.sectionsUnderCover = sectionsUnderCover;
        this.listCollapsedListener = listCollapsedListener;

        // The featured teaser is picked before sorting, so it is the first featured one in the
        // caller's order, not in page order.
        if(this.teasers != null) {
            if(this.teasers.size() > 0) {
                for (Teaser teaser : this.teasers) {
                    if(teaser.isFeatured()) {
                        this.featuredTeaser = teaser;
                        break;
                    }
                }
            }
            // Sorts the caller's list in place. The section names, the content factory and the
            // category helper all work from this sorted list.
            Collections.sort(this.teasers, new Teaser.PageAndPriorityComparator());
            this.sectionNames = GetTeaserContent.getSectionNames(this.teasers);
        }

        // The helpers are created after sectionNames is known because createCategoryHelper passes
        // it on. buildItems runs last because it reads featuredTeaser and sectionNames. The create
        // methods are overridable and run from this constructor, so an override runs before a
        // subclass's own field initialisers.
        this.contentFactory = new KioskContentFactory(this.activity, provisional, teasers);
        this.rssCardHelper = createRssHelper();
        this.categoryListCardHelper = createCategoryHelper();
        this.rssListCardHelper = createRssListHelper();
        this.items = buildItems();
    }

    public List<String> getSectionNames() {
        return this.sectionNames;
    }

    /**
     * Returns a new card list without touching this.items; callers assign the result. The list
     * holds an optional cover card, then the demo card on the first tab, then web view, YouTube,
     * RSS and section cards interleaved by the priority loop.
     */
    protected List<KioskItem> buildItems() {

        // Priorities come from integer resources and set how far the loop's counter must climb
        // before each card type first appears.
        final int webViewPriority = resources.getInteger(R.integer.card_priority_webview);
        final int youtubePriority = resources.getInteger(R.integer.card_priority_youtube);
        final int rssPriority = resources.getInteger(R.integer.card_priority_rss);
        final int articlePriority = resources.getInteger(R.integer.card_priority_article_teaser);

        int countYouTube = 0;
        int countSections = 0;
        int countRss = 0;
        int countWebViews = 0;

        if(this.youtubeItems != null) {
            countYouTube = this.youtubeItems.size();
        }
        if(this.sectionNames != null) {
            countSections = this.sectionNames.size();
        }
        // All RSS items share a single list card, so RSS counts as at most one entry whatever the
        // feed size.
        if(this.rssItems != null && this.rssItems.size() > 0) {
            countRss = 1;
        }
        if(this.webViewUrls != null) {
            countWebViews = webViewUrls.length;
        }

        List<KioskItem> items = new ArrayList<>();
        boolean showDemo = false;

        if (this.featuredTeaser != null) {
            // The image counts as vertical only when its height exceeds its width by more than 20
            // percent. At 1300x1000, 1300 is greater than 1200, giving a vertical cover. At
            // 1200x1000 the height is not greater, so it gets the horizontal layout.
            if (this.featuredTeaser.getImageHeight() > this.featuredTeaser.getImageWidth() * 1.2f) {
                items.add(new KioskItem(CARD_TYPE_COVER_IMAGE_VERTICAL, 0));
            } else {
                items.add(new KioskItem(CARD_TYPE_COVER_IMAGE_HORIZONTAL, 0));
            }
        } else {
            if (this.provisional != null) {
                 // An index of -1 marks a card with no source item; the cover binds from the
                 // content factory's own data.
                 items.add(new KioskItem( CARD_TYPE_COVER, -1, false ));
            }
        }

        if (this.demoProvisional != null) {
            // Stays hidden for good once onDemoCardRemoved has stored this preference.
            if (!ReaderPreferenceUtilities.getBoolean("has_demo_catalog_been_downloaded", false)) {
                showDemo = true;
            }
        }

        // The demo card is added only on the first tab and only while the preference is unset, and
        // it goes directly after the cover card.
        if (this.isFirstTab && showDemo) {
            items.add(new KioskItem( CARD_TYPE_DEMO, -1, false ));
        }

        // When web views are limited to the first tab, other tabs still step through the URLs in
        // the loop but add no cards, so the loop's end condition is still reached.
        boolean skipWebViews = this.resources.getBoolean(R.bool.kiosk_web_view_only_in_first_kiosk_tab) && !this.isFirstTab;

        int youtubeIndex = 0;
        int rssIndex = 0;
        int sectionIndex = 0;
        int webViewIndex = 0;
        // priorityCount starts at 1 and rises by one each time a block whose threshold has been
        // reached runs, even if that type has no items left. With webView 1, YouTube 2, RSS 3 and
        // article 4, the first pass fires all four blocks in that order. With article 1, webView
        // 2, YouTube 3 and RSS 4, the first pass adds only a section card and raises the count to
        // 2, and from the second pass on all four fire. A priority therefore only delays a type's
        // first card; afterwards each pass adds at most one card per type, in fixed order.
        int priorityCount = 1;

        // Runs until every source is used up; each index moves forward only when its block fires.
        while (youtubeIndex < countYouTube || rssIndex < countRss || sectionIndex < countSections || webViewIndex < countWebViews) {

            if( priorityCount >= webViewPriority) {
                if(webViewIndex < countWebViews) {
                    if(skipWebViews) {
                        webViewIndex++;
                    } else {
                        webViewIndex = addWebViewItem(webViewIndex, items);
                    }
                }
                priorityCount++;
            }

            if( priorityCount >= youtubePriority) {

                if(youtubeIndex < countYouTube) {
                    items.add(new KioskItem(CARD_TYPE_YOUTUBE, youtubeIndex++));
                }
                priorityCount++;
            }

            if (priorityCount >= rssPriority) {
                if (rssIndex < countRss) {
                    items.add(new KioskItem(CARD_TYPE_RSS_LIST_CARD, rssIndex++));
                }
                priorityCount++;
            }

            if( priorityCount >= articlePriority) {

                if(sectionIndex < countSections) {
                    // A tab with exactly one section shows its list card already expanded.
                    boolean expanded = this.sectionNames.size() == 1;
                    sectionIndex = addCategoryItem(sectionIndex, items, expanded);
                }
                priorityCount++;
            }
        }
        return items;
    }

    /**
     * Appends a non-full-span section list card and returns the next section index for the caller
     * to store.
     */
    protected int addCategoryItem(int sectionIndex, List<KioskItem> items, boolean expanded) {
        items.add(new KioskItem(CARD_TYPE_CATEGORY_LIST_CARD, sectionIndex++, false, expanded));
        return sectionIndex;
    }

    /**
     * Whether web view cards span the full row comes from a bool resource, read again for each
     * card.
     */
    protected int addWebViewItem(int webViewIndex, List<KioskItem> items) {
        boolean fullSpan = this.resources.getBoolean(R.bool.kiosk_web_view_full_span);
        items.add(new KioskItem(CARD_TYPE_WEB_VIEW, webViewIndex++, fullSpan));
        return webViewIndex;
    }

    /**
     * Removes the first demo card if there is one. When none is found, i ends at items.size() and
     * nothing is removed. It then redraws the whole list and stores the preference that stops
     * buildItems from adding the demo card again.
     */
    @Override
    public void onDemoCardRemoved() {
        int i = 0;
        for (KioskItem item : this.items) {
            if (item.type == CARD_TYPE_DEMO) {
                break;
            }
            i++;
        }
        if (i < this.items.size()) {
            this.items.remove(i);
        }
        notifyDataSetChanged();
        ReaderPreferenceUtilities.putBoolean("has_demo_catalog_been_downloaded", true);
    }

    /**
     * Requests a partial rebind of teaser cards whose article is now read, and of every section
     * list card. The KioskItem goes along as the payload, so the payload overload of
     * onBindViewHolder takes the refresh route. The index check skips teaser cards whose index is
     * past the end of the teasers list.
     */
    public void refreshTeaserCards() {
        for (int i = 0; i < getItemCount(); i++) {
            KioskItem item = this.items.get(i);
            if (item.type == CARD_TYPE_ARTICLE_TEASER_FULL_IMAGE
                    || item.type == CARD_TYPE_ARTICLE_TEASER_LEFT_IMAGE) {
                Teaser teaser = null;
                if (item.index < this.teasers.size()) {
                    teaser = this.teasers.get(item.index);
                }
                if (teaser != null) {
                    if (teaser.isArticleRead()) {
                        notifyItemChanged(i, item);
                    }
                }
            } else if (item.type == CARD_TYPE_CATEGORY_LIST_CARD) {
                notifyItemChanged(i, item);
            }
        }
    }

    /**
     * Same scheme for RSS: single RSS cards refresh only once read, while the RSS list card
     * refreshes every time.
     */
    public void refreshRssCards() {
        for (int i = 0; i < getItemCount(); i++) {
            KioskItem item = this.items.get(i);
            if (item.type == CARD_TYPE_RSS_FULL_IMAGE
                    || item.type == CARD_TYPE_RSS_LEFT_IMAGE
                    || item.type == CARD_TYPE_RSS_TEXT_ONLY) {
                FullRSS rss = null;
                if (item.index < this.rssItems.size()) {
                    rss = this.rssItems.get(item.index);
                }
                if (rss != null) {
                    if (rss.isRead()) {
                        notifyItemChanged(i, item);
                    }
                }
            } else if (item.type == CARD_TYPE_RSS_LIST_CARD) {
                notifyItemChanged(i, item);
            }
        }
    }

    /**
     * Shows only the named section, as one expanded card. With sections [News, Sport], the name
     * Sport gives a single card with index 1. A name not found, including null or any name when
     * sectionNames is null, rebuilds the full list instead.
     */
    public void filterBySection(String sectionName) {

        int sectionIndex = this.sectionNames != null ? this.sectionNames.indexOf(sectionName) : -1;
        if (sectionIndex >= 0) {
            this.items = new ArrayList<>(1);
            addCategoryItem(sectionIndex, this.items, true);
        } else {
            this.items = buildItems();
        }

        notifyDataSetChanged();
    }

    /**
     * Replaces the list with one expanded RSS list card at index 0, whatever the RSS item count.
     */
    public void showRssOnly() {

        this.items = new ArrayList<>(1);
        this.items.add(new KioskItem(CARD_TYPE_RSS_LIST_CARD, 0, false, true));
        notifyDataSetChanged();
    }

    /**
     * Positions past the end of the list fall back to the full-image teaser type.
     */
    @Override
    public int getItemViewType(int position) {
        return position < this.items.size()
                ? this.items.get(position).type
                : CARD_TYPE_ARTICLE_TEASER_FULL_IMAGE;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }


    /**
     * Maps each view type to its layout and holder. Category and RSS list cards share one layout
     * and holder class and differ only in how they are bound. A type that matches no case falls
     * through to a ViewHolder built with a null view.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View layout;

        switch (viewType) {

            //  Cover
            case CARD_TYPE_COVER:
                layout = this.inflater.inflate(R.layout.kiosk_phone_frontpage_place_holder_item_frontpage_only, parent, false);
                return new FrontPageCardViewHolder(layout);

            // Cover & Sections
            case CARD_TYPE_COVER_AND_SECTIONS:
                layout = this.inflater.inflate(R.layout.kiosk_frontpage_place_holder_item_frontpage_and_sections, parent, false);
                return new FrontPageCardViewHolder(layout);

            // Youtube
            case CARD_TYPE_YOUTUBE:
                layout = this.inflater.inflate(R.layout.kiosk_youtube, parent, false);
                return new VideoCardViewHolder(layout);

            // RSS Feed
            case CARD_TYPE_RSS_FULL_IMAGE:
                layout = this.inflater.inflate(R.layout.kiosk_rss_top_image, parent, false);
                return new RssCardViewHolder(layout);

            case CARD_TYPE_RSS_LEFT_IMAGE:
                layout = this.inflater.inflate(R.layout.kiosk_rss_left_image, parent, false);
                return new RssCardViewHolder(layout);

            case CARD_TYPE_RSS_TEXT_ONLY:
                layout = this.inflater.inflate(R.layout.kiosk_rss_text_only, parent, false);
                return new RssCardViewHolder(layout);

            // Article teaser
            case CARD_TYPE_ARTICLE_TEASER_FULL_IMAGE:
                layout = this.inflater.inflate(R.layout.kiosk_teaser_top_image, parent, false);
                return new TeaserCardViewHolder(layout);

            case CARD_TYPE_ARTICLE_TEASER_LEFT_IMAGE:
                layout = this.inflater.inflate(R.layout.kiosk_teaser_left_image, parent, false);
                return new TeaserCardViewHolder(layout);

            // Demo card
            case CARD_TYPE_DEMO:
                layout = this.inflater.inflate(R.layout.demo_issue_card, parent, false);
                return new DemoCardViewHolder(layout);

            // WebView
            case CARD_TYPE_WEB_VIEW:
                layout = this.inflater.inflate(R.layout.kiosk_webview, parent, false);
                return new WebCardViewHolder(layout);

            case CARD_TYPE_CATEGORY_LIST_CARD:
            case CARD_TYPE_RSS_LIST_CARD:
                layout = this.inflater.inflate(R.layout.category_list_card, parent, false);
                return new CategoryListCardViewHolder(layout);

            // Cover image vertical
            case CARD_TYPE_COVER_IMAGE_VERTICAL:
                layout = this.inflater.inflate(R.layout.cover_image_overlay, parent, false);
                return new CoverImageCardViewHolder(layout);

            // Cover image horizontal
            case CARD_TYPE_COVER_IMAGE_HORIZONTAL:
                layout = this.inflater.inflate(R.layout.cover_image_top_bottom, parent, false);
                return new CoverImageCardViewHolder(layout);
        }

        return new ViewHolder(null);
    }

    /**
     * Only the first payload is read, and it must be a KioskItem, as the refresh methods send. A
     * null item, or a type with no refresh route, leaves the holder unchanged. An empty payload
     * list means a full bind.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        if ( payloads.size() > 0) {
            KioskItem item = (KioskItem) payloads.get(0);
            if (item != null) {
                if (item.type == CARD_TYPE_CATEGORY_LIST_CARD) {
                    categoryListCardHelper.refresh((CategoryListCardViewHolder) holder);
                } else if (item.type == CARD_TYPE_RSS_LIST_CARD) {
                    rssListCardHelper.refresh((CategoryListCardViewHolder) holder);
                } else if (item.type == CARD_TYPE_ARTICLE_TEASER_FULL_IMAGE
                        || item.type == CARD_TYPE_ARTICLE_TEASER_LEFT_IMAGE) {
                    contentFactory.updateTeaserCard(item.index, (TeaserCardViewHolder) holder);
                } else if (item.type == CARD_TYPE_RSS_FULL_IMAGE
                        || item.type == CARD_TYPE_RSS_LEFT_IMAGE
                        || item.type == CARD_TYPE_RSS_TEXT_ONLY) {
                    rssCardHelper.update(rssItems.get(item.index), (RssCardViewHolder) holder);
                }
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    /**
     * Reads the item at the holder's current adapter position, binds it through the helper for its
     * type, and then applies full span and the entry animation.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        KioskItem item = this.items.get(holder.getAdapterPosition());

        if (item.type == CARD_TYPE_COVER) {

            contentFactory.bindFrontPage((FrontPageCardViewHolder) holder);

        } else if ( item.type == CARD_TYPE_COVER_AND_SECTIONS) {

            contentFactory.bindFrontPage((FrontPageCardViewHolder) holder);
            contentFactory.bindSections((FrontPageCardViewHolder) holder);

        } else if ( item.type == CARD_TYPE_DEMO) {

            // A new helper is made on every bind. The adapter itself is passed as the callback for
            // onDemoCardRemoved.
            final DemoCardHelper demoCardHelper = createDemoHelper();
            demoCardHelper.bind((DemoCardViewHolder) holder, this, demoProvisional);

        } else if ( item.type == CARD_TYPE_WEB_VIEW) {

            // buildItems set item.index to this card's position in webViewUrls.
            final String webViewUrl = this.webViewUrls[item.index];
            final WebViewCardHelper webViewHelper = createWebViewHelper();
            webViewHelper.bind(webViewUrl, (WebCardViewHolder) holder);

        } else if ( item.type == CARD_TYPE_YOUTUBE) {

            final YouTubeCardHelper youTubeHelper = createYouTubeHelper();
            youTubeHelper.bind(this.youtubeItems.get(item.index), (VideoCardViewHolder) holder );

        } else if ( item.type == CARD_TYPE_ARTICLE_TEASER_FULL_IMAGE
                || item.type == CARD_TYPE_ARTICLE_TEASER_LEFT_IMAGE) {

            contentFactory.bindTeaserCard(item.index, (TeaserCardViewHolder) holder);

        } else if (item.type == CARD_TYPE_RSS_FULL_IMAGE
                || item.type == CARD_TYPE_RSS_LEFT_IMAGE
                || item.type == CARD_TYPE_RSS_TEXT_ONLY) {

            rssCardHelper.bind(rssItems.get(item.index), rssItems, this.provisional, (RssCardViewHolder) holder, true);

        } else if (item.type == CARD_TYPE_CATEGORY_LIST_CARD) {

            CategoryListCardViewHolder categoryListCardViewHolder = (CategoryListCardViewHolder) holder;
            categoryListCardHelper.bind(
                    item.index,
                    categoryListCardViewHolder,
                    item.expanded,
                    this.listCollapsedListener);

        } else if (item.type == CARD_TYPE_RSS_LIST_CARD) {

            CategoryListCardViewHolder categoryListCardViewHolder = (CategoryListCardViewHolder) holder;
            // The shared list layout gets the rss string as its header before the RSS list helper
            // binds the rest.
            categoryListCardViewHolder.header.setText(this.resources.getString(R.string.rss));
            rssListCardHelper.bind(categoryListCardViewHolder, item.expanded, this.listCollapsedListener);
        } else if (item.type == CARD_TYPE_COVER_IMAGE_VERTICAL
                || item.type == CARD_TYPE_COVER_IMAGE_HORIZONTAL) {

            contentFactory.bindCoverImage(this.featuredTeaser, (CoverImageCardViewHolder) holder);

        }

        // Only items created with fullSpan set to true change their layout params here; in
        // buildItems that can only be web view cards.
        if (item.fullSpan) {
            setFullSpan(holder);
        }

        // The entry animation runs only when the device year class is above 2011. A card at a
        // position past lastAnimatedPosition slides up from 1.5 card heights below its place over
        // 400 ms, so a 200 px card starts 300 px down. That position then becomes the new mark, so
        // each position animates only the first time it is reached while moving down. Other binds
        // clear any animation and reset the translation so a recycled view does not stay offset.
        if (YearClass.get(Application.getAppContext()) > 2011) {
            if (holder.getAdapterPosition() > this.lastAnimatedPosition) {
                ObjectAnimator animation = ObjectAnimator.ofFloat(holder.itemView, "translationY", this.cardViewHeight * 1.5f, 0);
                animation.setDuration(400);
                animation.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                animation.start();
                this.lastAnimatedPosition = holder.getAdapterPosition();
            } else {
                holder.itemView.clearAnimation();
                ViewCompat.setTranslationY(holder.itemView, 0f);
            }
        }
    }

    /**
     * Returns the position of the first card for the given section, or of the RSS list card when
     * the name equals the rss string, and -1 when no card matches. The fragment uses it to scroll
     * back after a list card collapses.
     */
    public int positionOfSection(String sectionName) {
        int i = 0;
        for (KioskItem item : this.items) {
            if (item.type == CARD_TYPE_CATEGORY_LIST_CARD
                    && this.sectionNames.indexOf(sectionName) == item.index) {
                return i;
            } else if (item.type == CARD_TYPE_RSS_LIST_CARD
                    && sectionName.equals(Application.getAppResources().getString(R.string.rss))) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Factory for the RSS card helper; it is called once from the constructor and is overridable.
     */
    protected RssCardHelper createRssHelper() {
        return new RssCardHelper(this.activity);
    }

    /**
     * The YouTube, demo and web view helpers are created anew by onBindViewHolder on each bind of
     * their card, unlike the three helpers made once in the constructor.
     */
    protected YouTubeCardHelper createYouTubeHelper() {
        return new YouTubeCardHelper(this.activity);
    }

    protected DemoCardHelper createDemoHelper() {
        return new DemoCardHelper(this.activity);
    }

    protected WebViewCardHelper createWebViewHelper() {
        return new WebViewCardHelper(this.activity);
    }

    protected CategoryListCardHelper createCategoryHelper() {
        return new CategoryListCardHelper(this.activity, this.provisional, this.sectionNames, this.teasers);
    }

    protected RssListCardHelper createRssListHelper() {
        return new RssListCardHelper(this.activity, this.provisional, this.rssItems);
    }

    /**
     * The cast requires the item view's layout params to be
     * StaggeredGridLayoutManager.LayoutParams, so this only works under that layout manager.
     */
    protected void setFullSpan(ViewHolder holder) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.setFullSpan(true);
    }

    /**
     * One card in the list. It holds the view type and the index into that type's source (0 when
     * not given, -1 for cards without a source item). It also holds whether the card spans every
     * column and whether a list card starts expanded.
     */
    protected static class KioskItem {

        public int type;
        public int index;
        public boolean fullSpan = false;
        public boolean expanded = false;

        public KioskItem(int type) {
            this.type = type;
        }

        public KioskItem(int type, int index) {
            this(type);
            this.index = index;
        }

        public KioskItem(int type, int index, boolean fullSpan) {
            this(type, index);
            this.fullSpan = fullSpan;
        }

        public KioskItem(int type, int index, boolean fullSpan, boolean expanded) {
            this(type, index, fullSpan);
            this.expanded = expanded;
        }
    }
}
