/*
 * Fills one RSS card from a FullRSS item and wires its tap. The helper's only state is the
 * activity, which it uses to load the image and to start screens. bind sets the text, the
 * description's visibility and the image, installs the click handler, then ends with update, which
 * a caller can also run alone to redraw the read state without rebinding.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds an RSS item: title, description (where asked for), image and read state; tapping it opens
 * the RSS reader at the item, or the item's link where the resources ask for that.
 */
public class RssCardHelper {

    private final BaseActivity activity;

    public RssCardHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public void bind(final FullRSS rss, final List<FullRSS> items, Provisional provisional, RssCardViewHolder holder, boolean showDescription) {
        holder.title.setText(rss.getTitle());
        holder.description.setText(rss.getDescription());
        holder.description.setVisibility(showDescription ? View.VISIBLE : View.GONE);
        // Skipped when the layout has no image view or the item has no image url.
        if (holder.image != null && rss.getImageUrl() != null) {
            Glide.with(activity).load(rss.getImageUrl()).into(holder.image);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link branch wins only when the item has a url and the resource flag is set;
                // otherwise the tap falls through to the RSS reader.
                if (rss.getUrl() != null && Application.getAppResources().getBoolean(R.bool.rss_cards_in_kiosk_opens_link)) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rss.getUrl())));
                    return;
                }
                Intent intent = new Intent(activity, RssActivity.class);
                // The list is copied into an ArrayList so it can go in as a Serializable extra;
                // indexOf gives the position of the first item equal to rss.
                intent.putExtra(RssActivity.EXTRA_ITEMS, new ArrayList<>(items));
                intent.putExtra(RssActivity.EXTRA_POSITION, items.indexOf(rss));
                activity.startActivity(intent);
            }
        });
        update(rss, holder);
    }

    /**
     * Shows whether the item has been read.
     */
    public void update(FullRSS rss, RssCardViewHolder holder) {
        holder.title.setAlpha(rss.isRead() ? 0.5f : 1f);
    }
}
