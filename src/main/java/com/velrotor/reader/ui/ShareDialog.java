package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.Intent;

import com.velrotor.reader.R;
import com.velrotor.reader.model.content.FullRSS;

/**
 * Shares an RSS item: a chooser of the apps that take its title and url as text.
 */
public class ShareDialog {

    public void show(Activity activity, FullRSS rss) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, rss.getTitle());
        share.putExtra(Intent.EXTRA_TEXT, rss.getTitle() + "\n" + rss.getUrl());
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share)));
    }
}
