/*
 * Binds the featured teaser into the cover card: its title, its image loaded through Glide, and a
 * tap that opens the provisional at the teaser's page. bind expects a non-null teaser.
 */
package com.velrotor.reader.ui;

import android.view.View;

import com.bumptech.glide.Glide;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.Teaser;
import com.velrotor.reader.ui.kioskcontent.CoverImageCardViewHolder;

/**
 * Binds the featured teaser as the cover card; tapping it opens the publication at its page.
 */
public class CoverImageCardHelper {

    private final BaseActivity activity;
    private final Provisional provisional;

    public CoverImageCardHelper(BaseActivity activity, Provisional provisional) {
        this.activity = activity;
        this.provisional = provisional;
    }

    public void bind(final Teaser teaser, CoverImageCardViewHolder holder) {
        // teaser is dereferenced without a null check, so callers must pass a real teaser.
        holder.title.setText(teaser.getTitle());
        Glide.with(activity).load(teaser.getImage()).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens with the same arguments as an article teaser tap, so both kinds of card
                // land on the teaser's page the same way.
                activity.openProvisional(provisional, null, false, teaser.getPage());
            }
        });
    }
}
