/*
 * Binds one provisional, fixed at construction, to a cover card. The same helper can bind any
 * number of holders, and each of them shows that provisional's date and cover.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;

import com.bumptech.glide.Glide;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.model.content.Provisional;

/**
 * Binds the cover card: the provisional's cover and date; tapping it opens the publication at its
 * first page.
 */
public class FrontPageCardHelper {

    private final BaseActivity activity;
    private final Provisional provisional;

    public FrontPageCardHelper(BaseActivity activity, Provisional provisional) {
        this.activity = activity;
        this.provisional = provisional;
    }

    public void bind(FrontPageCardViewHolder holder, boolean hasTeasers) {
        holder.title.setText(provisional.getFormattedDate());
        // The view's proportions come from the provisional's own width and height, not from the
        // image that Glide loads.
        holder.image.setAspectRatioFromSize(provisional.getWidth(), provisional.getHeight());
        Glide.with(activity).load(provisional.getCoverUrl()).into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openProvisional(provisional, null, false, 1);
            }
        });
    }
}
