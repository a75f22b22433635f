package com.velrotor.reader.ui.kioskcontent;

import android.webkit.WebViewClient;

import com.velrotor.reader.BaseActivity;

/**
 * Binds a web page card: the page at the url, loaded in the card.
 */
public class WebViewCardHelper {

    private final BaseActivity activity;

    public WebViewCardHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public void bind(String url, WebCardViewHolder holder) {
        holder.webView.setWebViewClient(new WebViewClient());
        holder.webView.getSettings().setJavaScriptEnabled(true);
        if (!url.equals(holder.webView.getTag())) {
            holder.webView.setTag(url);
            holder.webView.loadUrl(url);
        }
    }
}
