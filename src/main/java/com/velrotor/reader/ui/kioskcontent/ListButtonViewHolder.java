package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.Button;

import com.velrotor.reader.R;

/**
 * The expand, collapse or more button at the end of a list card.
 */
public class ListButtonViewHolder extends ViewHolder {

    public final Button button;

    public ListButtonViewHolder(View itemView) {
        super(itemView);
        button = (Button) itemView.findViewById(R.id.list_button);
    }
}
