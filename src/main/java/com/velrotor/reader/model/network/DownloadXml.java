/*
 * Fetches the content file at xmlUrl, pull-parses it into articles, sections and categories, and
 * inserts them for the catalog found by customer and id. When articlesOnly is set, the parsed
 * sections and categories are dropped and the stored ones are passed to insertContent instead.
 * While parsing, the current article's fields live in local variables that a start article tag
 * resets and an end article tag turns into an Article.
 */
package com.velrotor.reader.model.network;

import android.content.Context;
import android.util.Xml;

import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.Category;
import com.velrotor.reader.model.content.Image;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.image.Utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Downloads a catalog's content file and stores its articles (with images), sections and
 * categories:
 * {@code <catalog><section number title first_page/><category name/><article id page priority
 * category external_id section><title/><text/><image url width height/></article></catalog>}.
 */
public class DownloadXml {

    private final Context context;
    private final String customer;
    private final int catalogId;
    private final String xmlUrl;
    private final long catalogRowId;
    private final boolean articlesOnly;

    /**
     * catalogRowId becomes each article's catalog reference, while customer and catalogId are used
     * to look the catalog up.
     */
    public DownloadXml(Context context, String customer, int catalogId, String xmlUrl, long catalogRowId, boolean articlesOnly) {
        this.context = context;
        this.customer = customer;
        this.catalogId = catalogId;
        this.xmlUrl = xmlUrl;
        this.catalogRowId = catalogRowId;
        this.articlesOnly = articlesOnly;
    }

    /**
     * Returns the stored articles.
     */
    public List<Article> download() throws IOException {
        Response response = null;
        try {
            response = URLHelper.fetchUrl(xmlUrl);
            // The whole body is read into a string before parsing begins.
            String xml = response.body().string();
            List<Article> articles = new ArrayList<>();
            List<Section> sections = new ArrayList<>();
            List<Category> categories = new ArrayList<>();
            parse(xml, articles, sections, categories);
            DatabaseHelper database = DatabaseHelper.getInstance(context);
            // The catalog must already be stored; otherwise nothing is inserted and the
            // IOException names the missing customer/catalog pair.
            Catalog catalog = database.getCatalog(customer, catalogId);
            if (catalog == null) {
                throw new IOException("No catalog " + customer + "/" + catalogId);
            }
            database.insertContent(catalog, articles, articlesOnly ? database.getSections(catalog) : sections,
                    articlesOnly ? database.getCategories(catalog, null) : categories);
            return articles;
        } finally {
            Utils.closeQuietly(response);
        }
    }

    private void parse(String xml, List<Article> articles, List<Section> sections, List<Category> categories) throws IOException {
        // All images share this relative directory, e.g. customer shop and catalog 7 give
        // shop/7/images.
        String directory = customer + "/" + catalogId + "/images";
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // Fields of the article being read; they keep their values across tags until the next
            // article start tag resets them.
            String id = null, category = null, externalId = null, title = null, text = null;
            int page = 0, priority = 0, section = 0;
            List<Image> images = new ArrayList<>();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // getName is null for text events, and the literal-first comparisons below treat
                // that as no match.
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("section".equals(name)) {
                        sections.add(new Section(intAttribute(parser, "number"), parser.getAttributeValue(null, "title"),
                                intAttribute(parser, "first_page")));
                    } else if ("category".equals(name)) {
                        categories.add(new Category(parser.getAttributeValue(null, "name")));
                    } else if ("article".equals(name)) {
                        id = parser.getAttributeValue(null, "id");
                        page = intAttribute(parser, "page");
                        priority = intAttribute(parser, "priority");
                        section = intAttribute(parser, "section");
                        category = parser.getAttributeValue(null, "category");
                        externalId = parser.getAttributeValue(null, "external_id");
                        // Title, text and images are reset for each article so one without them
                        // does not inherit the previous article's values; the other fields are
                        // reassigned from attributes anyway.
                        title = text = null;
                        images = new ArrayList<>();
                    } else if ("title".equals(name)) {
                        // nextText reads the element's text and leaves the parser on its end tag,
                        // so the loop's next call moves past it.
                        title = parser.nextText();
                    } else if ("text".equals(name)) {
                        text = parser.nextText();
                    } else if ("image".equals(name)) {
                        // An image outside any article joins a list that the next article start
                        // tag discards.
                        images.add(new Image(parser.getAttributeValue(null, "url"), directory, intAttribute(parser, "width"),
                                intAttribute(parser, "height")));
                    }
                } else if (event == XmlPullParser.END_TAG && "article".equals(name)) {
                    // Built at the end tag, so the title, text and images inside the article are
                    // all in place; attributes missing from the start tag give null strings or 0
                    // numbers.
                    Article article = new Article(catalogRowId, id, page, priority, title, text, category, externalId, section);
                    article.images.addAll(images);
                    articles.add(article);
                }
            }
        } catch (XmlPullParserException e) {
            // Parse errors surface as IOException, the only checked exception that download
            // declares.
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * A missing attribute is null, which parseInt rejects like any non-number, so both yield 0;
     * e.g. page="12" gives 12 and page="x" gives 0.
     */
    private static int intAttribute(XmlPullParser parser, String name) {
        try {
            return Integer.parseInt(parser.getAttributeValue(null, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
