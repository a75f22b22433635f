package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotor.reader.R;

/**
 * An RSS item card: title, description and, in the image layouts, the image.
 */
public class RssCardViewHolder extends ViewHolder {

    public final TextView title;
    public final TextView description;
    public final ImageView image;

    public RssCardViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.card_title);
        description = (TextView) itemView.findViewById(R.id.card_text);
        image = (ImageView) itemView.findViewById(R.id.card_image);
    }
}
