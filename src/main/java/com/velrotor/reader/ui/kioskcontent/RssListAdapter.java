/*
 * Lists RSS items inside a card, with an optional expand/collapse button at the end and a "more"
 * button that opens RssActivity. When collapsed it shows one item; when expanded it shows every
 * item, but only up to pageSize. The view types are 1 for an image on top, 2 for an image on the
 * left, 3 for text only, 4 for the expand/collapse button and 5 for the more button. getItemCount
 * and getItemViewType both work from the flags expanded, showMoreButton and showExpandButton, and
 * toggleExpanded changes those flags and redraws the list.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.ui.RssActivity;
import com.velrotor.reader.ui.RssCardHelper;

import java.util.List;

public class RssListAdapter extends RecyclerView.Adapter {
    private final Provisional provisional;
    private final List<FullRSS> items;
    private final BaseActivity activity;

    private final RssCardHelper cardHelper;
    private final Resources resources;
    private boolean expanded;
    private boolean showMoreButton;
    private final boolean showExpandButton;
    private final OnListCollapsedListener collapseListener;

    /**
     * The most items an expanded list shows; any beyond this are reached through the more button.
     */
    private final int pageSize = 20;

    public RssListAdapter(BaseActivity activity, Provisional provisional, List<FullRSS> items, boolean expanded, OnListCollapsedListener collapseListener) {
        this.activity = activity;
        this.resources = activity.getResources();

        this.provisional = provisional;
        this.items = items;
        // A list of two items or fewer always starts expanded and never gets an expand button;
        // showExpandButton is fixed here, so it stays the same after toggling.
        this.expanded = this.items.size() <= 2 || expanded;
        this.showExpandButton = this.items.size() > 2 && !expanded;
        // The more button appears only while the list is expanded and has more than pageSize
        // items, e.g. 25 items.
        this.showMoreButton = this.items.size() > pageSize && expanded;
        this.collapseListener = collapseListener;
        this.cardHelper = new RssCardHelper(this.activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        switch (viewType){
            case 1:
                View rssLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.rss_item, parent, false);
                vh = new RssCardViewHolder(rssLayout);
                break;
            case 2:
                View rssLeftImageLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.rss_item_left_image, parent, false);
                vh = new RssCardViewHolder(rssLeftImageLayout);
                break;
            case 3:
                View rssNoImageLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.rss_item_text_only, parent, false);
                vh = new RssCardViewHolder(rssNoImageLayout);
                break;
            case 4:
                View expandCollapseButtonLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_expand_collapse_button, parent, false);
                vh = new ListButtonViewHolder(expandCollapseButtonLayout);
                ((ListButtonViewHolder)vh).button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggling comes first, so the check below sees the new state and fires
                        // only when the list has just collapsed.
                        toggleExpanded();
                        // Trigger collapse callback if we've just collapsed the list
                        if(!expanded && collapseListener != null){
                            // The RSS string resource is passed to the listener as the name of the
                            // collapsed list.
                            collapseListener.onCollapsed(Application.getAppResources().getString(R.string.rss));
                        }
                    }
                });
                break;
            case 5:
                View moreButtonLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_more_items_button, parent, false);
                vh = new ListButtonViewHolder(moreButtonLayout);
                ((ListButtonViewHolder)vh).button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The more button opens RssActivity with no extras.
                        Intent listIntent = new Intent(activity, RssActivity.class);
                        activity.startActivity(listIntent);
                    }
                });
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof RssCardViewHolder) {
            // The card helper gets the whole list along with the item at this position.
            cardHelper.bind(items.get(position), items, provisional, (RssCardViewHolder)holder, false);
        }

        if(holder instanceof ListButtonViewHolder){
            // Only the expand/collapse button gets its label set here; the more button keeps the
            // text from its layout.
            if(getItemViewType(position)==4) { // Expand/collapse
                ((ListButtonViewHolder)holder).button.setText(expanded ? resources.getString(R.string.collapse) : resources.getString(R.string.show_all_news));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A collapsed list starts at one item. For example, 25 items that started collapsed give 1
        // + 1 = 2 rows; once expanded they give 20 + 1 (more) + 1 (expand) = 22.
        int count = 1;

        if(expanded){
            if(items.size() > pageSize){
                count = pageSize;

                if(showMoreButton){
                    count += 1;
                }
            }else{
                count = items.size();
            }
        }

        if(showExpandButton){
            count += 1;
        }

        return count;
    }

    @Override // Used as a way to figure out which layout we should inflate in onCreateViewHolder
    public int getItemViewType(int position) {

        // Expand/collapse button is the last item
        if(showExpandButton && position == getItemCount()-1){
            return 4;
        }

        // More button comes right before the expand/collapse button, if any
        if(showMoreButton && position == getItemCount() - (showExpandButton ? 2 : 1)){
            return 5;
        }

        FullRSS item = items.get(position);

        // If article lacks image return "no image" layout
        if(item.getImageUrl() == null || (item.getImageUrl().length() <= 0)) {
            return 3;
        }

        return layoutTypeFor(item);
    }

    protected int layoutTypeFor(FullRSS item) {
        FullRSS.ImageSize size = item.getImageSize();
        // An image whose width is less than 1.1 times its height picks the left-image layout:
        // 100x100 gives 100 < 110, so type 2; 120x100 gives type 1; a width or height of 0 also
        // gives type 1.
        if (size.width > 0 && size.height > 0 && size.width < (size.height * 1.1F)) {
            return 2;
        }

        return 1;
    }

    void toggleExpanded(){
        expanded = !expanded;
        // showMoreButton is recalculated because it depends on the new expanded state, and
        // notifyDataSetChanged is used because the row count changes.
        showMoreButton = items.size() > pageSize && expanded;
        notifyDataSetChanged();
    }

}
