package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotor.reader.R;

/**
 * An article teaser card: title, blurb and, in the image layouts, the image.
 */
public class TeaserCardViewHolder extends ViewHolder {

    public final TextView title;
    public final TextView blurb;
    public final ImageView image;

    public TeaserCardViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.card_title);
        blurb = (TextView) itemView.findViewById(R.id.card_text);
        image = (ImageView) itemView.findViewById(R.id.card_image);
    }
}
