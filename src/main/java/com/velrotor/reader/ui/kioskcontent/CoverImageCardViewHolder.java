/*
 * Looks up the cover card's image and title views once, when the holder is created, so binding
 * code can set them without searching the layout again.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotor.reader.R;

/**
 * The featured teaser shown as the cover card.
 */
public class CoverImageCardViewHolder extends ViewHolder {

    public final ImageView image;
    public final TextView title;

    public CoverImageCardViewHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.card_image);
        title = (TextView) itemView.findViewById(R.id.card_title);
    }
}
