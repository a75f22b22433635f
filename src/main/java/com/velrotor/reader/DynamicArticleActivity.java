package com.velrotor.reader;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velrotor.reader.fragments.helper.article.ArticleStatusHelper;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.storage.HtmlCache;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Shows a downloaded catalog's articles, each rendered through the article template of the
 * catalog's template package ({{title}}, {{category}} and {{text}} filled in). The rendered page is
 * cached; the articles shown are marked read, and the reading of the first is reported while the
 * screen shows. Without a template package an error is shown.
 */
public class DynamicArticleActivity extends DynamicActivity {

    private static final String tag = DynamicArticleActivity.class.getSimpleName();

    private WebView webView;
    private TextView message;
    /** The article read at the top of the page, once the articles show. */
    private Article reading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_article);
        webView = (WebView) findViewById(R.id.dynamic_web_view);
        message = (TextView) findViewById(R.id.dynamic_message);
        loadData();
    }

    @Override
    protected void onDataLoaded(boolean loaded) {
        String html = loaded ? render() : null;
        if (html == null) {
            message.setText(R.string.dynamic_articles_unavailable);
            message.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            return;
        }
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        Catalog catalog = retainFragment.getCatalog();
        for (Article article : retainFragment.getArticles()) {
            ArticleStatusHelper.markRead(catalog.getCatalogId(), article.getId());
        }
        if (!retainFragment.getArticles().isEmpty()) {
            reading = retainFragment.getArticles().get(0);
            TrackingUtilities.getInstance().startArticleReading(catalog, reading);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (reading != null) {
            TrackingUtilities.getInstance().startArticleReading(retainFragment.getCatalog(), reading);
        }
    }

    @Override
    protected void onStop() {
        if (reading != null) {
            TrackingUtilities.getInstance().stopArticleReading(retainFragment.getCatalog(), reading);
        }
        super.onStop();
    }

    /**
     * The catalog's articles through the template, from the cache when rendered before; null
     * when the package has no article template.
     */
    private String render() {
        Catalog catalog = retainFragment.getCatalog();
        HtmlCache.HtmlCacheParams params = new HtmlCache.HtmlCacheParams(this, "dynamic_article_html");
        HtmlCache cache = new HtmlCache(params);
        String key = catalog.getCustomer() + "/" + catalog.getCatalogId() + "/" + catalog.getVersion();
        String html = cache.get(key);
        if (html != null) {
            return html;
        }
        File template = retainFragment.getTemplateManifest().getTemplateFile("article");
        try {
            String page = FileUtils.readFileToString(template, "UTF-8");
            int start = page.indexOf("<body>") + "<body>".length();
            int end = page.indexOf("</body>");
            StringBuilder body = new StringBuilder();
            for (Article article : retainFragment.getArticles()) {
                body.append("<article>")
                        .append(page.substring(start, end)
                                .replace("{{title}}", article.getTitle() != null ? article.getTitle() : "")
                                .replace("{{category}}", article.getCategory() != null ? article.getCategory() : "")
                                .replace("{{text}}", article.getText() != null ? article.getText() : ""))
                        .append("</article>");
            }
            html = page.substring(0, start) + body + page.substring(end);
        } catch (IOException | RuntimeException e) {
            L.error(tag, e.getMessage(), e);
            return null;
        }
        cache.put(key, html);
        cache.close();
        return html;
    }
}
