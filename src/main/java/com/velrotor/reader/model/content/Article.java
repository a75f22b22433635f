/*
 * Holds one article of a catalog in final fields, plus an image list that can be changed.
 * toContentValues maps it to a row of the articles table by column name, using the owning
 * catalog's row id as catalog_id. Two comparators order articles for display: by page and then
 * higher priority first, or by priority alone.
 */
package com.velrotor.reader.model.content;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An article of a catalog, as its content file gives it.
 */
public class Article implements Container, Serializable {

    /**
     * The owning Catalog's database row id (Catalog.getId), not its catalog number; it is written
     * as catalog_id.
     */
    private final long catalogRowId;
    private final String id;
    private final int pageNumber;
    private final int priority;
    private final String title;
    private final String text;
    private final String category;
    private final String externalId;
    private final int section;
    /**
     * Public and filled after construction; toContentValues leaves it out.
     */
    public List<Image> images = new ArrayList<>();

    public Article(long catalogRowId, String id, int pageNumber, int priority, String title, String text,
            String category, String externalId, int section) {
        this.catalogRowId = catalogRowId;
        this.id = id;
        this.pageNumber = pageNumber;
        this.priority = priority;
        this.title = title;
        this.text = text;
        this.category = category;
        this.externalId = externalId;
        this.section = section;
    }

    public String getId() {
        return id;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPriority() {
        return priority;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The article's text as HTML.
     */
    public String getText() {
        return text;
    }

    public String getCategory() {
        return category;
    }

    public String getExternalId() {
        return externalId;
    }

    public int getSection() {
        return section;
    }

    public List<Image> getImages() {
        return images;
    }

    @Override
    public String getType() {
        return "articles";
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("catalog_id", catalogRowId);
        values.put("refid", id);
        values.put("page", pageNumber);
        values.put("priority", priority);
        values.put("title", title);
        values.put("text", text);
        values.put("category", category);
        values.put("external_id", externalId);
        values.put("section", section);
        return values;
    }

    /**
     * By page, then the higher priority first.
     */
    public static class PageAndPriorityComparator implements Comparator<Article> {
        @Override
        public int compare(Article a1, Article a2) {
            // Example: pages 3 and 5 give a negative result, so page 3 comes first. On the same
            // page, priorities 2 and 7 give 5, so the priority 7 article comes first.
            return a1.pageNumber != a2.pageNumber ? a1.pageNumber - a2.pageNumber : a2.priority - a1.priority;
        }
    }

    /**
     * The higher priority first.
     */
    public static class PriorityComparator implements Comparator<Article> {
        @Override
        public int compare(Article a1, Article a2) {
            // Equal priorities compare as 0, so a stable sort such as Collections.sort keeps their
            // earlier order.
            return a2.priority - a1.priority;
        }
    }
}
