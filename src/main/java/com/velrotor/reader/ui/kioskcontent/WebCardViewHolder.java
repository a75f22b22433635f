/*
 * Looks up the card's WebView once, when the holder is created, for WebViewCardHelper to load
 * pages into.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.webkit.WebView;

import com.velrotor.reader.R;

/**
 * A web page card.
 */
public class WebCardViewHolder extends ViewHolder {

    public final WebView webView;

    public WebCardViewHolder(View itemView) {
        super(itemView);
        webView = (WebView) itemView.findViewById(R.id.card_web_view);
    }
}
