/*
 * Binds one section of a category list card. The helper keeps the full teaser list and the section
 * names, and each bind picks out that section's teasers and hands them to a fresh
 * TeaserListAdapter. refresh redraws that adapter in place, so bind must have run on the holder
 * first, because refresh calls the adapter without a null check.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.Teaser;
import com.velrotor.reader.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a category list card: the section's name and its teasers, collapsed to the first one
 * until expanded.
 */
public class CategoryListCardHelper {

    private final BaseActivity activity;
    private final Provisional provisional;
    private final List<String> sectionNames;
    private final List<Teaser> teasers;

    public CategoryListCardHelper(BaseActivity activity, Provisional provisional, List<String> sectionNames, List<Teaser> teasers) {
        this.activity = activity;
        this.provisional = provisional;
        this.sectionNames = sectionNames;
        this.teasers = teasers;
    }

    public void bind(int sectionIndex, final CategoryListCardViewHolder holder, final boolean expanded, OnListCollapsedListener listener) {
        String section = sectionNames.get(sectionIndex);
        List<Teaser> sectionTeasers = new ArrayList<>();
        // Keeps the teasers whose category equals the section name, in list order; a null category
        // never matches. Example: sections [News, Sport] with index 1 pick out the Sport teasers.
        for (Teaser teaser : teasers) {
            if (section.equals(teaser.getCategory())) {
                sectionTeasers.add(teaser);
            }
        }
        holder.header.setText(section);
        holder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeaserListAdapter listAdapter = (TeaserListAdapter) holder.recyclerView.getAdapter();
                // expanded is the value captured at bind time, so the header only expands a card
                // that was bound collapsed.
                if (listAdapter != null && !expanded) {
                    listAdapter.toggleExpanded();
                }
            }
        });
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Holders are recycled, so the divider is added only on the first bind; otherwise each
        // rebind would stack another one.
        if (holder.recyclerView.getItemDecorationCount() == 0) {
            holder.recyclerView.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
        }
        holder.recyclerView.setAdapter(new TeaserListAdapter(activity, provisional, sectionTeasers, expanded, listener));
    }

    public void refresh(CategoryListCardViewHolder holder) {
        holder.recyclerView.getAdapter().notifyDataSetChanged();
    }
}
