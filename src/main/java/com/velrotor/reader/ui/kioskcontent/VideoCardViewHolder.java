/*
 * Looks up the video card's thumbnail and title views once, when the holder is created, for
 * YouTubeCardHelper to fill and make tappable.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotor.reader.R;

/**
 * A YouTube video card: thumbnail and title.
 */
public class VideoCardViewHolder extends ViewHolder {

    public final ImageView image;
    public final TextView title;

    public VideoCardViewHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.card_image);
        title = (TextView) itemView.findViewById(R.id.card_title);
    }
}
