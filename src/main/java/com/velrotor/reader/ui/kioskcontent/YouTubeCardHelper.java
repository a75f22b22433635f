package com.velrotor.reader.ui.kioskcontent;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bumptech.glide.Glide;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.ui.YoutubeContentItem;

/**
 * Binds a YouTube card: thumbnail and title; tapping it plays the video in the viewer the device
 * has for it.
 */
public class YouTubeCardHelper {

    private final BaseActivity activity;

    public YouTubeCardHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public void bind(final YoutubeContentItem item, VideoCardViewHolder holder) {
        holder.title.setText(item.getTitle());
        Glide.with(activity).load(item.getThumbnailUrl()).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getVideoUrl())));
            }
        });
    }
}
