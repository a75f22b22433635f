package com.velrotor.reader.ui.kioskcontent;

import android.view.View;

import com.bumptech.glide.Glide;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.model.content.Provisional;

/**
 * Binds the demo issue card: download opens the demo publication, remove takes the card away.
 * Either way the card is not shown again.
 */
public class DemoCardHelper {

    /**
     * The list that shows the demo card, told to take it away.
     */
    public interface RemoveDemoCallback {
        void onDemoCardRemoved();
    }

    private final BaseActivity activity;

    public DemoCardHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public void bind(DemoCardViewHolder holder, final RemoveDemoCallback callback, final Provisional demo) {
        holder.title.setText(demo.getTitle());
        Glide.with(activity).load(demo.getCoverUrl()).into(holder.image);
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openProvisional(demo, null, true, 1);
                callback.onDemoCardRemoved();
            }
        });
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDemoCardRemoved();
            }
        });
    }
}
