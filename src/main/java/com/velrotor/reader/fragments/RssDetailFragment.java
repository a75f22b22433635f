/*
 * Shows one feed item in a WebView and handles taps and text zoom for it. The item comes from the
 * fragment arguments in onCreate. onCreateView builds the WebView hidden behind a progress bar
 * until the first page finishes, then loads the content. Reading is tracked as started and stopped
 * from both the lifecycle and the pager's visibility hint, each only when the other condition also
 * holds. A single tap closes the activity unless a link was handed to another app since the last
 * resume. The text zoom is kept in one preference that every item uses.
 */
package com.velrotor.reader.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.ui.ShareDialog;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.storage.Storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RssDetailFragment extends Fragment implements View.OnTouchListener {

    private static final String TAG = RssDetailFragment.class.getSimpleName();

    /**
     * The content rss.
     */
    private FullRSS rss;

    /**
     * Stays set from onCreateView until onDestroy; getWebView hides it while no view exists.
     */
    private WebView webView;

    private ProgressBar progressBar;

    private GestureDetector gestureDetector;

    /**
     * Was webView for fragment created?
     */
    private boolean viewCreated;
    /**
     * Set when a link is handed to another app, so a tap does not also close the article. Cleared
     * again in onResume().
     */
    private boolean linkOpened;

    public static RssDetailFragment newInstance(FullRSS rssItem) {
        RssDetailFragment rssDetailFragment = new RssDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra_rss_item", rssItem);
        rssDetailFragment.setArguments(args);
        return rssDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Feeds the WebView's touch events to WebViewGestureListener, so only a confirmed single
        // tap acts.
        gestureDetector = new GestureDetector(Application.getAppContext(), new WebViewGestureListener());
        final View view = inflater.inflate(R.layout.rss_detail_layout, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        webView = (WebView) view.findViewById(R.id.web_view);
        // Hidden so that shouldOverrideUrlLoading can tell redirects during the first load from
        // tapped links; onPageFinished shows it again.
        webView.setVisibility(View.GONE);
        webView.setOnTouchListener(this);
        // Must be set before loadContent below, which fetches the view through getWebView and does
        // nothing while this is false.
        viewCreated = true;
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        applyStoredTextZoom();
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // webView is set to null in onDestroy(), so it is checked before use.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Until the page has finished it is still loading, so a URL asked for then is a
                // redirect of the article and is loaded here; later ones are links tapped.
                if (view.getVisibility() != View.VISIBLE) {
                    return false;
                }
                linkOpened = true;
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(browserIntent);
                return true;
            }

        });

        if (L.isLoggingEnabled()) {
            // Replaces the plain chrome client set above; returning true marks each console
            // message as handled.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage cmsg) {
                    L.info(TAG, cmsg.message() + " -- From line " +
                            cmsg.lineNumber() + " of " +
                            cmsg.sourceId());
                    return true;
                }
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Application.isDebugMode()) {
            // This static setting applies to every WebView in the process, not just this one.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (Application.isDebugMode()) {
            webView.clearCache(true);
        }

        loadContent();
        return view;
    }

    protected void closeActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Closes through the activity's onBackPressed, so any back handling the activity has
            // still runs.
            activity.onBackPressed();
        }
    }

    public void shareArticle() {
        ShareDialog dialog = new ShareDialog();
        dialog.show(getActivity(), rss);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, before onCreateView calls loadContent, which needs rss.
        rss = (FullRSS) getArguments().getSerializable("extra_rss_item");
    }

    /**
     * Prefers the stored copy. Offline it is loaded with its images stripped; online it is loaded
     * by file URL. Without a stored copy the remote URL is loaded, or for an item without a link
     * its title and description. Does nothing while getWebView() returns null.
     */
    public synchronized void loadContent() {
        String filename = rss.getLocalFileName();
        WebView webView = getWebView();

        if (webView != null) {
            if (Storage.getInstance().exists(filename)) {
                File file = Storage.getInstance().getFile(filename);
                if (!NetworksUtility.isConnected()) {
                    loadLocalHtml(file);
                } else {
                    L.info(TAG, "Loading local RSS url " + file.getAbsolutePath());
                    webView.loadUrl("file://" + file.getAbsolutePath());
                }
            } else if (rss.getUrl() != null) {
                L.info(TAG, "Loading RSS url " + rss.getUrl());
                webView.loadUrl(rss.getUrl());
            } else {
                // An item without a link shows what it has.
                webView.loadDataWithBaseURL("", "<h1>" + TextUtils.htmlEncode(rss.getTitle()) + "</h1>" + rss.getDescription(),
                        Application.getAppResources().getString(R.string.text_html), org.apache.commons.io.Charsets.UTF_8.name(), null);
            }
        }
    }

    // Shows the stored page with its images removed
    private void loadLocalHtml(File file) {
        try {
            FileInputStream stream = new FileInputStream(file);
            byte[] buffer;
            buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();

            String html = new String(buffer);

            Pattern pattern = Pattern.compile("<img[^>]+>", Pattern.DOTALL);
            Matcher matcher = pattern.matcher(html);

            StringBuffer finalBuffer = new StringBuffer();

            // Each img tag is replaced by nothing while the text between matches is copied, and
            // appendTail adds what follows the last match, so "a<img src=x>b" becomes "ab".
            while (matcher.find()) {
                matcher.appendReplacement(finalBuffer, "");
            }
            matcher.appendTail(finalBuffer);

            // Goes through getWebView, which loadContent has already checked is non-null before
            // calling this.
            getWebView().loadDataWithBaseURL("",
                    finalBuffer.toString(),
                    Application.getAppResources().getString(R.string.text_html),
                    org.apache.commons.io.Charsets.UTF_8.name(),
                    null);

        } catch (IOException e) {
            // An unreadable file is logged and nothing is loaded.
            L.error(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tracking stops only for the page the user was seeing, matching onResume, which starts it
        // under the same hint.
        if (getUserVisibleHint()) {
            TrackingUtilities.getInstance().stopRss(rss);
        }
        webView.onPause();
    }

    @Override
    public void onResume() {
        linkOpened = false;
        if (getUserVisibleHint()) {
            rss.markRead();
            TrackingUtilities.getInstance().startRss(rss);
        }
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // From here getWebView returns null until a new view is built, so loadContent calls do
        // nothing.
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        Application.getRegistry(getActivity()).unregister(this);
        super.onDestroy();
    }

    public WebView getWebView() {
        return viewCreated ? webView : null;
    }

    public boolean goBackInWebView() {
        // Returns false when the WebView has no back history, leaving back handling to the caller.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch on the WebView passes through the detector, and returning true consumes the
        // event so the WebView does not handle it.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // While the fragment is not resumed, onResume and onPause do the tracking, so the hint
        // alone changes nothing here.
        if (isVisibleToUser && isResumed()) {
            rss.markRead();
            TrackingUtilities.getInstance().startRss(rss);
        } else if (isResumed()) {
            TrackingUtilities.getInstance().stopRss(rss);
        }
        // the zoom chosen on another page since this one was built
        if (isVisibleToUser && webView != null) {
            applyStoredTextZoom();
        }
    }

    /**
     * The stored text zoom, or the page's own when none is stored.
     */
    private void applyStoredTextZoom() {
        // Needs webView to be assigned, which is why onCreateView calls this only after finding
        // the view.
        WebSettings webSettings = webView.getSettings();
        webSettings.setTextZoom(ReaderPreferenceUtilities.getInt("com.velrotor.areader.web.view.text.zoom_value", webSettings.getTextZoom()));
    }

    public void changeTextZoom(int value) {
        int textZoom = 50;
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            // Clamps the current zoom plus value to 50 through 200: 100 and 15 give 115, 40 and
            // -10 give 50, and 190 and 20 give 200.
            if (webSettings.getTextZoom() + value >= 50) {
                if (webSettings.getTextZoom() + value < 200) {
                    textZoom = webSettings.getTextZoom() + value;
                } else {
                    textZoom = 200;
                }
            }
            webSettings.setTextZoom(textZoom);
        } else {
            // Without a WebView the value itself is stored, unclamped, and applyStoredTextZoom
            // later applies it as the zoom.
            textZoom = value;
        }
        // Every item reads this one stored zoom, and other pages pick it up when they become
        // visible.
        ReaderPreferenceUtilities.putInt("com.velrotor.areader.web.view.text.zoom_value", textZoom);
    }

    /**
     * An inner class, so it reads linkOpened and calls closeActivity on its own fragment.
     */
    class WebViewGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            // Closes only if no link was opened since onResume() and the resource flag allows it.
            // Returning true marks the tap as handled either way.
            if (!linkOpened && Application.getAppResources().getBoolean(R.bool.close_article_on_tap)) {
                closeActivity();
            }
            return true;
        }
    }

}
