/*
 * Sets up a card with a header and a nested vertical list of RSS items. bind writes the RSS string
 * into the header and makes a tap on the header expand the list. It then gives the holder's
 * RecyclerView a new layout manager, a divider and a new RssListAdapter built on this helper's
 * list. refresh redraws whatever adapter the holder has.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.view.DividerItemDecoration;

import java.util.List;

public class RssListCardHelper {

    private final List<FullRSS> rssItems;
    private LinearLayoutManager layoutManager;
    private final Provisional provisional;
    private BaseActivity activity;

    public RssListCardHelper(BaseActivity activity, Provisional provisional, List<FullRSS> rssItems){
        this.activity = activity;
        this.provisional = provisional;
        this.rssItems = rssItems;
    }

    public void bind(final CategoryListCardViewHolder holder, final boolean expanded, OnListCollapsedListener listener) {
        String title = Application.getAppResources().getString(R.string.rss);

        // The header is hidden when the RSS string resource is empty.
        if(!TextUtils.isEmpty(title)){
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(title);
            holder.header.setBackgroundColor(Application.getAppResources().getColor(R.color.breaking_news));
        }else{
            holder.header.setVisibility(View.GONE);
        }

        holder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RssListAdapter listAdapter = (RssListAdapter)holder.recyclerView.getAdapter();
                // The header can only expand the list, and it checks the expanded value passed to
                // bind, not the adapter's current state.
                if (listAdapter != null && expanded == false) {
                    listAdapter.toggleExpanded();
                }
            }
        });

        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.addItemDecoration(new DividerItemDecoration(Application.getAppContext(), LinearLayoutManager.VERTICAL));
        // The adapter gets the same list instance, not a copy, so refresh() can show changes made
        // to rssItems.
        holder.recyclerView.setAdapter(new RssListAdapter(activity, this.provisional, this.rssItems, expanded, listener));
    }

    public void refresh(CategoryListCardViewHolder holder){
        // bind must already have set an adapter on this holder, or getAdapter returns null here.
        holder.recyclerView.getAdapter().notifyDataSetChanged();
    }

}
