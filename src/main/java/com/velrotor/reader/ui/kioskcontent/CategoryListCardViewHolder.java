package com.velrotor.reader.ui.kioskcontent;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velrotor.reader.R;

/**
 * A list card: its header and the list of teasers or RSS items.
 */
public class CategoryListCardViewHolder extends ViewHolder {

    public final TextView header;
    public final RecyclerView recyclerView;

    public CategoryListCardViewHolder(View itemView) {
        super(itemView);
        header = (TextView) itemView.findViewById(R.id.card_header);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.card_recycler_view);
    }
}
