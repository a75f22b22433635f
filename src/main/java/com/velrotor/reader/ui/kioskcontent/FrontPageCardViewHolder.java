package com.velrotor.reader.ui.kioskcontent;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.velrotor.reader.view.AspectImageView;

import com.velrotor.reader.R;

/**
 * The cover card of a provisional: the cover, its date and, in the sections layout, the section strip.
 */
public class FrontPageCardViewHolder extends ViewHolder {

    public final AspectImageView image;
    public final TextView title;
    public final RecyclerView recyclerView;

    public FrontPageCardViewHolder(View itemView) {
        super(itemView);
        image = (AspectImageView) itemView.findViewById(R.id.front_page_image);
        title = (TextView) itemView.findViewById(R.id.card_title);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.sections_recycler_view);
    }
}
