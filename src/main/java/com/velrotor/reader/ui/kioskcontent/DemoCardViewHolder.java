/*
 * Finds the demo card's four views by id once, when the holder is created; DemoCardHelper then
 * sets the cover and title and gives each button its click listener.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotor.reader.R;

/**
 * The demo issue card: its cover, title and the download and remove buttons.
 */
public class DemoCardViewHolder extends ViewHolder {

    public final ImageView image;
    public final TextView title;
    public final Button downloadButton;
    public final Button removeButton;

    public DemoCardViewHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.card_image);
        title = (TextView) itemView.findViewById(R.id.card_title);
        // Both buttons must exist in the layout, because the binding code sets a listener on each
        // one without a null check.
        downloadButton = (Button) itemView.findViewById(R.id.demo_download_button);
        removeButton = (Button) itemView.findViewById(R.id.demo_remove_button);
    }
}
