/*
 * Fills a kiosk teaser card's views from a Teaser and wires a tap to open the publication at that
 * teaser's page. One helper serves every card of one provisional, and compact is shared state that
 * applies from the next bind onward. bind sets all views and ends with update, which callers can
 * also run alone to refresh the read dimming without rebinding the card.
 */
package com.velrotor.reader.ui;

import android.view.View;

import com.bumptech.glide.Glide;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.Teaser;
import com.velrotor.reader.ui.kioskcontent.TeaserCardViewHolder;

/**
 * Binds an article teaser: title, blurb (left out when compact), image and read state; tapping it
 * opens the publication at the teaser's page.
 */
public class ArticleTeaserCardHelper {

    private final BaseActivity activity;
    private final Provisional provisional;
    private boolean compact;

    public ArticleTeaserCardHelper(BaseActivity activity, Provisional provisional) {
        this.activity = activity;
        this.provisional = provisional;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void bind(final Teaser teaser, TeaserCardViewHolder holder) {
        if (teaser == null) {
            return;
        }
        holder.title.setText(teaser.getTitle());
        holder.blurb.setText(teaser.getBlurb());
        // The blurb is hidden when the card is compact or the blurb is null or empty, and shown
        // otherwise.
        holder.blurb.setVisibility(compact || teaser.getBlurb() == null || teaser.getBlurb().isEmpty() ? View.GONE : View.VISIBLE);
        // holder.image may be null, so it is checked before Glide loads into it.
        if (holder.image != null && teaser.hasImage()) {
            Glide.with(activity).load(teaser.getImage()).into(holder.image);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openProvisional(provisional, null, false, teaser.getPage());
            }
        });
        update(teaser, holder);
    }

    /**
     * Shows whether the teaser's article has been read.
     */
    public void update(Teaser teaser, TeaserCardViewHolder holder) {
        if (teaser != null) {
            // Read articles are drawn at half opacity; unread ones are set back to full, so a
            // reused holder does not keep an earlier card's dimming.
            holder.title.setAlpha(teaser.isArticleRead() ? 0.5f : 1f);
        }
    }
}
