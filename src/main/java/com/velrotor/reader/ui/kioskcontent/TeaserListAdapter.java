/*
 * Lists a category's article teasers in a card. When collapsed it shows the first teaser and an
 * expand/collapse button; when expanded it shows all teasers. The view types are 1 for a top
 * image, 2 for a left image, 3 for text only and 4 for the button. toggleExpanded flips the state
 * and redraws the list, and collapsing tells the listener the category of the first teaser.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.Teaser;
import com.velrotor.reader.ui.ArticleTeaserCardHelper;

import java.util.List;

public class TeaserListAdapter extends RecyclerView.Adapter {
    private final List<Teaser> teasers;
    private final ArticleTeaserCardHelper cardHelper;
    private final Resources resources;
    private boolean expanded;
    private final boolean showExpandButton;
    private final OnListCollapsedListener collapseListener;

    public TeaserListAdapter(BaseActivity activity, Provisional provisional, List<Teaser> teasers, boolean expanded, OnListCollapsedListener collapseListener) {
        this.teasers = teasers;
        // Two teasers or fewer always start expanded with no button; for example, 5 teasers with
        // expanded false show one teaser and the button. showExpandButton never changes after
        // this.
        this.expanded = this.teasers.size() <= 2 || expanded;
        this.showExpandButton = this.teasers.size() > 2 && !expanded;

        this.resources = Application.getAppResources();
        this.cardHelper = new ArticleTeaserCardHelper(activity, provisional);
        // The card helper draws full-size cards rather than compact ones.
        this.cardHelper.setCompact(false);
        this.collapseListener = collapseListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        switch (viewType){
            case 1:
                View wideImageLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.teaser_item_top_image, parent, false);
                vh = new TeaserCardViewHolder(wideImageLayout);
                break;
            case 2:
                View tallImageLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.teaser_item_left_image, parent, false);
                vh = new TeaserCardViewHolder(tallImageLayout);
                break;
            case 3:
                View noImageLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.teaser_item_text_only, parent, false);
                vh = new TeaserCardViewHolder(noImageLayout);
                break;
            case 4:
                View buttonLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_expand_collapse_button, parent, false);
                vh = new ListButtonViewHolder(buttonLayout);
                ((ListButtonViewHolder)vh).button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleExpanded();
                        // Trigger collapse callback if we've just collapsed the list
                        if(!expanded && collapseListener != null && teasers.size() > 0){
                            // The size check keeps get(0) from failing on an empty list; the first
                            // teaser's category names the collapsed list.
                            collapseListener.onCollapsed(teasers.get(0).getCategory());
                        }
                    }
                });
                break;
            default:
                vh = new TeaserCardViewHolder(null);
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof TeaserCardViewHolder) {
            cardHelper.bind(teasers.get(position), (TeaserCardViewHolder)holder);
        }

        // The collapsed label passes the total teaser count to the showAllArticles format string.
        if(holder instanceof ListButtonViewHolder){
            ((ListButtonViewHolder)holder).button.setText(expanded ? resources.getString(R.string.collapse) : resources.getString(R.string.showAllArticles, teasers.size()));
        }
    }

    @Override
    public int getItemCount() {
        // For example, 5 teasers give 1 + 1 = 2 rows when collapsed and 5 + 1 = 6 when expanded; 2
        // teasers always give 2 + 0 = 2.
        return (expanded ? teasers.size() : 1) + (showExpandButton ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The button always takes the last position.
        if(showExpandButton && position == getItemCount()-1){
            return 4;
        }

        // The layout depends on which images the teaser has: only a tall image gives type 2, no
        // image gives type 3, and any wide or square image gives type 1.
        Teaser teaser = teasers.get(position);

        // If article only has a tall image return "left image" layout
        if(teaser.getWideImage() == null
            && teaser.getSquareImage() == null
                && teaser.getTallImage() != null) {
            return 2;
        }
        // If article lacks image return "no image" layout
        if(teaser.getWideImage() == null
            && teaser.getSquareImage() == null
                && teaser.getTallImage() == null) {
            return 3;
        }

        return 1;
    }

    void toggleExpanded(){
        expanded = !expanded;
        // notifyDataSetChanged is used because the row count changes between collapsed and
        // expanded.
        notifyDataSetChanged();
    }
}
