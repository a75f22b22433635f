/*
 * Builds and binds the card list for one kiosk tab in a RecyclerView. The constructor reads config
 * and resources, creates the KioskContentFactory and RSS helper, and then calls buildItems.
 * buildItems interleaves cover, demo, web view, video, RSS and teaser entries into KioskItem
 * records, each holding a view type and an index into its source list. createCardViewHolder maps
 * each type to a layout and holder class, and bindCard passes the holder to the factory or to a
 * per-type helper. filterBySection and showRssItems replace the items list and redraw it, while
 * the refresh methods send a KioskItem payload so read cards are only updated.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.facebook.device.yearclass.YearClass;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.config.JSONHelper;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.Teaser;
import com.velrotor.reader.model.network.GetTeaserContent;
import com.velrotor.reader.ui.RssCardHelper;
import com.velrotor.reader.ui.YoutubeContentItem;
import com.velrotor.reader.utilities.AppConfig;
import com.velrotor.reader.utilities.UserConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class KioskContentAdapter extends RecyclerView.Adapter implements DemoCardHelper.RemoveDemoCallback {

    private static final String TAG = KioskContentAdapter.class.getSimpleName();
    protected final BaseActivity activity;
    /**
     * Evaluated as a field initializer, so it runs before the constructor body and is available to
     * every step there.
     */
    protected final JSONObject config = AppConfig.getConfig().forKey(UserConfig.getCurrentKey());
    protected final Resources resources;
    protected final RssCardHelper rssCardHelper;
    protected final List<FullRSS> rssItems;
    protected final List<Teaser> teasers;
    protected final String[] webViews;
    protected final boolean showSectionsUnderCover;
    protected final int cardHeight;
    protected LayoutInflater layoutInflater;
    protected KioskContentFactory factory;
    protected List<KioskItem> items;
    protected int lastAnimatedPosition = 3; // start at > 2 to prevent the first items from being animated
    protected Provisional provisional;
    protected List<String> sectionNames = new ArrayList<>();
    protected boolean isFirstKioskTab;
    protected Provisional demoProvisional;
    protected List<YoutubeContentItem> youtubeItems;

    public KioskContentAdapter(BaseActivity activity, Provisional provisional, List<Teaser> teasers, List<YoutubeContentItem> youtubeItems, List<FullRSS> rssItems, boolean isFirstKioskTab, Provisional demoProvisional) {
        this.activity = activity;
        resources = Application.getAppResources();
        layoutInflater = LayoutInflater.from(this.activity);
        this.provisional = provisional;
        this.isFirstKioskTab = isFirstKioskTab;
        this.teasers = teasers;
        this.rssItems = rssItems;
        this.youtubeItems = youtubeItems;
        cardHeight = resources.getDimensionPixelSize(R.dimen.kiosk_card_view_height);
        this.demoProvisional = demoProvisional;

        // A value in the config for the current key overrides the resource default.
        showSectionsUnderCover = config.optBoolean("show_sections_under_cover_card", resources.getBoolean(R.bool.show_sections_under_cover_card));
        // Web view URLs come from the config array when the key exists, otherwise from resources;
        // bindCard reads them by KioskItem index.
        if (config.has("web_views")) {
            webViews = JSONHelper.toStringArray(config.optJSONArray("web_views"));
        } else {
            webViews = resources.getStringArray(R.array.kiosk_web_views);
        }

        // With null teasers sectionNames stays the empty list it was initialised to, so
        // getSectionNames does not return null.
        if (this.teasers != null) {
            sectionNames = GetTeaserContent.getSectionNames(this.teasers);
        }

        factory = new KioskContentFactory(activity, provisional, teasers);
        rssCardHelper = createRssHelper();

        // Runs last because buildItems reads webViews, the source lists, provisional and
        // resources, all of which are assigned above.
        items = buildItems();
    }

    /**
     * One entry in the adapter list: type is the view type code used by createCardViewHolder and
     * bindCard, index points into the list for that type (-1 for cover and demo cards), and
     * fullSpan makes the card cover every column of the staggered grid.
     */
    protected static class KioskItem {
        public int type;
        public int index;
        public boolean fullSpan = false;

        public KioskItem(int t) {
            type = t;
        }

        public KioskItem(int t, int i) {
            this(t);
            index = i;
        }

        public KioskItem(int t, int i, boolean fs) {
            this(t, i);
            fullSpan = fs;
        }

    }

    public List<String> getSectionNames() {
        return sectionNames;
    }

    /**
     * cardId starts at 1 and only grows, and each of the four blocks runs only once cardId has
     * reached its priority, so a type with a larger priority number first appears after earlier
     * blocks have raised cardId. Example with web view and video at 1, RSS at 1 and article at 3:
     * the first pass moves cardId 1→2→3→4, so all four blocks run and every later pass adds one
     * card of each type that still has entries.
     */
    protected List buildItems() {
        int cardId = 1;

        final int cardPriorityWebView = resources.getInteger(R.integer.card_priority_webview);
        final int cardPriorityYoutube = resources.getInteger(R.integer.card_priority_youtube);
        final int cardPriorityRss = resources.getInteger(R.integer.card_priority_rss);
        final int cardPriorityArticle = resources.getInteger(R.integer.card_priority_article_teaser);

        int countYoutube = youtubeItems != null ? youtubeItems.size() : 0;
        int countTeasers = teasers != null ? teasers.size() : 0;
        int countRss     = rssItems  != null ? rssItems.size()  : 0;
        int countWebView = webViews  != null ? webViews.length  : 0;

        List<KioskItem> dataItems = new ArrayList<>();
        int idx_articleTeasers = 0;
        int idx_rssTeasers = 0;
        int idx_webViews = 0;
        int idx_youtubeTeasers = 0;

        if(provisional != null) {
            int type = getCoverCardType();
            dataItems.add(new KioskItem(type,-1, false));
        }

        // The demo card appears only while the preference flag is unset; onDemoCardRemoved sets
        // it.
        boolean showDemoCard = demoProvisional != null && !ReaderPreferenceUtilities.getBoolean("has_demo_catalog_been_downloaded", false);
        if(isFirstKioskTab && showDemoCard){
            // demo issue card
            dataItems.add(new KioskItem(8,-1, false));
        }

        // When web views are limited to the first tab, other tabs still advance the web view index
        // below but add no card, so the loop can finish.
        final boolean useFirstKioskTabForWebView = (!resources.getBoolean(R.bool.kiosk_web_view_only_in_first_kiosk_tab) || isFirstKioskTab);

        // Keeps going while any source still has entries; a source that runs out is skipped but
        // still raises cardId.
        while(   idx_articleTeasers<countTeasers
              || idx_rssTeasers<countRss
              || idx_webViews<countWebView
              || idx_youtubeTeasers<countYoutube ){

            // Once reached, this block raises cardId on every pass, whether or not a card was
            // added.
            if(cardId>=cardPriorityWebView) {
                if(idx_webViews<countWebView) {
                    if(useFirstKioskTabForWebView)
                        idx_webViews = addWebViewItem(idx_webViews, dataItems);
                    else
                        idx_webViews++;

                }
                cardId++;
            }

            if(cardId>=cardPriorityYoutube) {
                if (idx_youtubeTeasers < countYoutube) {
                    // youtube card
                    dataItems.add(new KioskItem(4, idx_youtubeTeasers++));
                }
                cardId++;
            }

            if(cardId>=cardPriorityRss) {
                if (idx_rssTeasers < countRss) {
                    idx_rssTeasers = addRssItem(idx_rssTeasers, dataItems);
                }
                cardId++;
            }

            if(cardId>=cardPriorityArticle) {
                if (idx_articleTeasers < countTeasers) {
                    idx_articleTeasers = addTeaserItem(idx_articleTeasers, dataItems);
                }
                cardId++;
            }

        }
        return dataItems;
    }

    protected int addTeaserItem(int idx_articleTeaser, List<KioskItem> items){
        Teaser t = teasers.get(idx_articleTeaser);
        // text only
        int type = 11;
        // A wide or square image takes precedence over a tall one, so a teaser with both gets the
        // top-image card.
        if(t.getWideImage()!=null || t.getSquareImage()!=null) {
            // top image
            type = 2;
        }
        else if(t.getTallImage()!=null) {
            // left image
            type = 7;
        }
        // Post-increment stores the current index and returns the next one for the caller's
        // counter.
        items.add(new KioskItem(type, idx_articleTeaser++));
        return idx_articleTeaser;
    }


    protected int addRssItem(int idx_rss, List<KioskItem> items){
        // Same pattern as addTeaserItem: the card type comes from the RSS image, and the returned
        // value is the next index.
        int type = getRssCardType(rssItems.get(idx_rss));
        items.add(new KioskItem(type, idx_rss++));
        return idx_rss;
    }

    /**
     * Get card-type based on the rss size
     */
    protected int getRssCardType(FullRSS r) {
        // top image
        int type = 5;
        // An empty or missing image URL gives the text-only card, without looking at the image
        // size.
        if(r.getImageUrl()==null||r.getImageUrl().length()==0) {
            // text only
            type = 6;
        }
        else {
            FullRSS.ImageSize size = r.getImageSize();
            // Left image only for known sizes that are not clearly landscape: 100×100 gives 100 <
            // 110, so type 9; 200×100 gives 200 < 110 false, so it stays top image (5); a zero
            // width or height also stays 5.
            if( size.width > 0 && size.height > 0 && size.width < size.height * 1.1f ) {
                // left image
                type = 9;
            }
        }
        return type;
    }

    protected int addWebViewItem(int idx_webView, List<KioskItem> items) {
        // web view card
        items.add(new KioskItem(3, idx_webView++, resources.getBoolean(R.bool.kiosk_web_view_full_span)));
        return idx_webView;
    }

    @Override
    public void onDemoCardRemoved() {
        // Removes the first demo card, if the list shows one, redraws the whole list and sets the
        // flag, so later buildItems calls leave the demo card out.
        int firstDemoCardIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            if(items.get(i).type == 8){
                firstDemoCardIndex = i;
                break;
            }
        }
        if (firstDemoCardIndex >= 0) {
            items.remove(firstDemoCardIndex);
        }
        notifyDataSetChanged();
        ReaderPreferenceUtilities.putBoolean("has_demo_catalog_been_downloaded", true);
    }

    public void refreshTeaserCards() {
        // Passing the KioskItem as payload makes onBindViewHolder take the partial-update path in
        // bindCardWithPayloads instead of a full rebind; only cards whose teaser is already read
        // are notified.
        for (int j = 0; j < getItemCount(); j++) {
            KioskItem item = items.get(j);
            if (isTeaserItem(item)) {
                // The bound check skips items whose index no longer fits the teaser list.
                Teaser t = (item.index < teasers.size()) ? teasers.get(item.index) : null;
                if (t != null) {
                    if (t.isArticleRead()) {
                        notifyItemChanged(j, item);
                    }
                }
            }
        }
    }

    public void refreshRssCards() {
        for (int j = 0; j < getItemCount(); j++) {
            KioskItem item = items.get(j);
            if (isRssItem(item)) {
                // Same partial-update path as refreshTeaserCards, for RSS cards whose item is
                // read.
                FullRSS rss = (item.index < rssItems.size()) ? rssItems.get(item.index) : null;
                if (rss != null) {
                    if (rss.isRead()) {
                        notifyItemChanged(j, item);
                    }
                }
            }
        }
    }

    /**
     * A known section replaces the list with teaser cards of that category only, each keeping its
     * index into the full teaser list; null or an unknown name (the menu's "all" entry passes
     * null) rebuilds the full mixed list.
     */
    public void filterBySection(String section) {
        if (sectionNames.indexOf(section) >= 0) {
            items = new ArrayList<>();
            for (int i = 0; i < teasers.size(); i++) {
                if (teasers.get(i).getCategory().equals(section)) {
                    addTeaserItem(i, items);
                }
            }
        } else {
            items = buildItems();
        }
        notifyDataSetChanged();
    }

    public void showRssItems() {
        // Replaces the list with one card per RSS item, dropping cover, demo, web, video and
        // teaser cards until the next rebuild.
        items = new ArrayList<>(rssItems.size());
        for (int i = 0; i < rssItems.size(); i++) {
            addRssItem(i, items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end report the top-image teaser type.
        return position < items.size() ? items.get(position).type : 2;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCard((ViewHolder) holder, position);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindCardWithPayloads((ViewHolder) holder, position, payloads);
    }

    /**
     * Types 2, 7 and 11 share TeaserCardViewHolder and 5, 6 and 9 share RssCardViewHolder,
     * differing only in layout; 1 and 10 both use FrontPageCardViewHolder, so bindCard can treat
     * each group alike.
     */
    public ViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        int layoutId;
        switch (viewType) {
            case 1:
                layoutId = R.layout.kiosk_frontpage_place_holder_item_frontpage_only;
                holder = new FrontPageCardViewHolder(layoutInflater.inflate(layoutId, parent, false));
                break;
            case 2:
                layoutId = R.layout.kiosk_teaser_top_image;
                holder = new TeaserCardViewHolder(layoutInflater.inflate(layoutId, parent, false));
                break;
            case 11:
                layoutId = R.layout.kiosk_teaser_text_only;
                holder = new TeaserCardViewHolder(layoutInflater.inflate(layoutId, parent, false));
                break;
            case 3:
                layoutId = R.layout.kiosk_webview;
                holder = new WebCardViewHolder(layoutInflater.inflate(layoutId, parent, false));
                break;
            case 4:
                layoutId = R.layout.kiosk_youtube;
                holder = new VideoCardViewHolder(layoutInflater.inflate(layoutId, parent, false));
                break;
            case 5:
                layoutId = R.layout.kiosk_rss_top_image;
                holder = new RssCardViewHolder(layoutInflater.inflate(layoutId, parent, false));
                break;
            case 6:
                layoutId = R.layout.kiosk_rss_text_only;
                holder = new RssCardViewHolder(layoutInflater.inflate(layoutId, parent, false));
                break;
            case 7:
                layoutId = R.layout.kiosk_teaser_left_image;
                holder = new TeaserCardViewHolder(layoutInflater.inflate(layoutId, parent, false));
                break;
            case 8:
                layoutId = R.layout.demo_issue_card;
                holder = new DemoCardViewHolder(layoutInflater.inflate(layoutId, parent, false));
                break;
            case 9:
                layoutId = R.layout.kiosk_rss_left_image;
                holder = new RssCardViewHolder(layoutInflater.inflate(layoutId, parent, false));
                break;
            case 10:
                layoutId = R.layout.kiosk_frontpage_place_holder_item_frontpage_and_sections;
                holder = new FrontPageCardViewHolder(layoutInflater.inflate(layoutId, parent, false));
                break;
            default:
                holder = new ViewHolder(null);
                break;
        }

        return (ViewHolder) holder;
    }

    /**
     * Example: with sections enabled and three front pages the cover is type 10, which bindCard
     * also fills with sections; with one front page or sections disabled it is type 1.
     */
    protected int getCoverCardType() {
        // front page only, or front page with sections
        return !showSectionsUnderCover || provisional.getFrontPages().length <= 1
                ? 1
                : 10;
    }

    public void bindCardWithPayloads(ViewHolder holder, int position, List<Object> payloads) {
        // A payload comes from refreshTeaserCards or refreshRssCards and updates the existing
        // card; with no payload the card is bound in full.
        if (payloads.size() > 0) {
            KioskItem item = (KioskItem)payloads.get(0);
            if (item != null) {
                if (isTeaserItem(item)) {
                    factory.updateTeaserCard(item.index, (TeaserCardViewHolder) holder);
                } else if (isRssItem(item)) {
                    rssCardHelper.update(rssItems.get(item.index), (RssCardViewHolder) holder);
                }
            }
        } else {
            bindCard(holder, position);
        }
    }

    public void bindCard(ViewHolder holder, int position) {
        // The item is looked up by the holder's adapter position rather than the position
        // argument.
        KioskItem item = items.get(holder.getAdapterPosition());
        if (item.type == 1) {
            factory.bindFrontPage((FrontPageCardViewHolder)holder);
        } else if (item.type == 10) {
            factory.bindFrontPage((FrontPageCardViewHolder)holder);
            factory.bindSections((FrontPageCardViewHolder)holder);
        } else if (item.type == 8){
            // The adapter passes itself as the callback, so the demo helper can trigger
            // onDemoCardRemoved.
            createDemoHelper().bind(((DemoCardViewHolder)holder), this, demoProvisional);
        } else if (item.type == 3) {
            String url = webViews[item.index];
            createWebViewHelper().bind(url, (WebCardViewHolder)holder);
        } else if (item.type == 4) {
            createYouTubeHelper().bind(youtubeItems.get(item.index), (VideoCardViewHolder)holder);
        } else if (isTeaserItem(item)) {
            factory.bindTeaserCard(item.index, (TeaserCardViewHolder) holder);
        } else if (isRssItem(item)) {
            rssCardHelper.bind(rssItems.get(item.index), rssItems, provisional, (RssCardViewHolder) holder, true);
        }
        // Full span is set after binding and only ever switched on here, never back off.
        if (item.fullSpan) {
            setFullSpan(holder);
        }

        // Animation
        if (YearClass.get(Application.getAppContext()) > 2011) {
            // Positions 0 to 3 are never animated because the counter starts at 3; position 4 and
            // later slide up from 1.5 card heights once, and as the counter only rises, scrolling
            // back up binds without animation.
            if (holder.getAdapterPosition() > lastAnimatedPosition) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(holder.itemView, "translationY", cardHeight * 1.5f, 0);
                animator.setDuration(400);
                animator.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                animator.start();
                lastAnimatedPosition = holder.getAdapterPosition();
            } else {
                // A recycled holder may still carry a translation from an earlier animation, so it
                // is reset to 0.
                holder.itemView.clearAnimation();
                ViewCompat.setTranslationY(holder.itemView, 0);
            }
        }
    }

    // rss card types: top image, left image, text only
    protected boolean isRssItem(KioskItem item) {
        return item.type == 5
                || item.type == 9
                || item.type == 6;
    }

    // article teaser card types: top image, left image, text only
    protected boolean isTeaserItem(KioskItem item) {
        return item.type == 2
                || item.type == 7
                || item.type == 11;
    }

    /**
     * The create methods are overridable hooks; the other three build a new helper on each
     * bindCard call, while the RSS helper is created once in the constructor.
     */
    protected RssCardHelper createRssHelper() {
        return new RssCardHelper(activity);
    }

    protected YouTubeCardHelper createYouTubeHelper() {
        return new YouTubeCardHelper(activity);
    }

    protected DemoCardHelper createDemoHelper() {
        return new DemoCardHelper(activity);
    }

    protected WebViewCardHelper createWebViewHelper() {
        return new WebViewCardHelper(activity);
    }

    protected void setFullSpan(ViewHolder holder) {
        // The cast requires the RecyclerView to use a StaggeredGridLayoutManager, as
        // KioskContentFragment sets up.
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        lp.setFullSpan(true);
    }

}
