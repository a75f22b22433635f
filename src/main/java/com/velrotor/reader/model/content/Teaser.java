/*
 * Immutable teaser for one article on a catalog page. It is carried between components as a
 * Parcelable, turned into ContentValues for storage and sorted by its two comparators. The image
 * accessors classify the picture as tall, wide or square from its stored dimensions and return the
 * URL only when the shape matches, returning null otherwise.
 */
package com.velrotor.reader.model.content;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.fragments.helper.article.ArticleStatusHelper;
import com.velrotor.reader.utilities.StringHelper;

import java.io.Serializable;
import java.util.Comparator;

public class Teaser implements Parcelable, Container, Serializable {
	private static final String TAG = Teaser.class.getSimpleName();

    public final String customer;
	private final String folder;
    private final int catalog;
    private final int page;
    private final String refId;
    private final String title;
    private final String blurb;
    private final String externalId;
    private final String image;
    private final int version;
    private final String published;
    private final int imageWidth;
    private final int imageHeight;
    private final int priority;
    private final String category;
    private final String sectionName;
    private final int sectionNumber;
    /**
     * Tolerance for the tall and wide checks: one side must exceed the other by more than 10
     * percent.
     */
    private final float ratio = 1.10f;

    public Teaser(String customer, int catalog, int page, String refId, String folder, String title, String blurb, String externalId,
            String image, int version, String published, int imageWidth, int imageHeight, int priority, String category,
            String sectionName, int sectionNumber) {
        this.customer = customer;
        this.catalog = catalog;
        this.page = page;
        this.refId = refId;
        this.folder = folder;
        this.title = title;
        this.blurb = blurb;
        this.externalId = externalId;
        this.image = image;
        this.version = version;
        this.published = published;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.priority = priority;
        this.category = category;
        this.sectionName = sectionName;
        this.sectionNumber = sectionNumber;
    }

    @Override
    public String getType() {
        return "teasers";
    }

    @Override
    public ContentValues toContentValues() {
        // Keys are snake_case names for every constructor field, so a new field needs a key here
        // as well as in the Parcel code.
        ContentValues cv = new ContentValues();
        cv.put("customer", customer);
        cv.put("catalog", catalog);
        cv.put("page", page);
        cv.put("refid", refId);
        cv.put("folder", folder);
        cv.put("title", title);
        cv.put("blurb", blurb);
        cv.put("external_id", externalId);
        cv.put("image", image);
        cv.put("version", version);
        cv.put("published", published);
        cv.put("image_width", imageWidth);
        cv.put("image_height", imageHeight);
        cv.put("priority", priority);
        cv.put("category", category);
        cv.put("section_name", sectionName);
        cv.put("section_number", sectionNumber);
        return cv;
    }

    public String getCustomer() {
        return customer;
    }

    public int getCatalog() {
        return catalog;
    }

    public int getPage() {
        return page;
    }

    public String getRefId() {
        return refId;
    }

    public String getTitle() {
        // The title passes through StringHelper.clean on every read, while the raw value is what
        // gets stored and parceled.
        return StringHelper.clean(title);
    }

    public String getBlurb() {
        return blurb;
    }

    public String getImage() {
        return image;
    }

    public int getVersion() {
        return version;
    }

    public String getPublished() {
        return published;
    }

    public String getPublishedDate() {
        // Keeps the text before the first space, dropping any time part; with no space, or a space
        // at the very start, the whole value is returned.
        String fullDate = getPublished();
        int position = fullDate.indexOf(' ');
        if(position > 0)
            return getPublished().substring(0,position);
        return fullDate;
    }

    public boolean hasImage() {
        // An empty image string means the teaser has no picture.
        return image.length() > 0;
    }

    
    
    public int getImageWidth() {
        return imageWidth;
    }

    
    public int getImageHeight() {
        return imageHeight;
    }

    public int getPriority() {
        return priority;
    }

    public String getCategory() {
        return category;
    }

    /**
     * A teaser of at least the featured priority leads the phone kiosk as its cover.
     */
    public boolean isFeatured() {
        return priority >= Application.getAppResources().getInteger(R.integer.featured_teaser_priority);
    }

    public String getSectionName() {
        // Falls back to a resource string formatted with the section number when no section name
        // was given.
        return !TextUtils.isEmpty(sectionName) ? sectionName : Application.getAppResources().getString(R.string.section_name, sectionNumber);
    }

    public String getTallImage() {
        // Tall when the height exceeds the width by more than the ratio: 100x120 qualifies because
        // 110 < 120, while 100x110 does not.
        return (imageWidth * ratio < imageHeight) ? image : null;
    }

    public String getWideImage() {
        // Mirror of getTallImage: 200x100 is wide because 110 < 200.
        return (imageHeight * ratio < imageWidth) ? image : null;
    }
    
    public String getSquareImage() {
        // The band from 0.9090909 to 1.1 is 1/1.1 to 1.1, so 100x110 counts as square at exactly
        // 1.1 while being neither tall nor wide. A zero width gives an infinite or NaN ratio, and
        // therefore null.
        float ratio = (float) imageHeight / (float) imageWidth;
        return (ratio <= 1.1f && ratio >= 0.9090909f) ? image : null;
    }

    public boolean isArticleRead() {
        // Read status is looked up by catalog and reference id, so the page number plays no part.
        return ArticleStatusHelper.isRead(getCatalog(), getRefId());
    }
    
    public static class PageAndPriorityComparator implements Comparator<Teaser>{

        @Override
        public int compare(Teaser lhs, Teaser rhs) {
            return compareByPageAndPriority(lhs, rhs);
        }

        /**
         * Orders by ascending page, then by descending priority within a page: pages 2 and 3 give
         * -1, so page 2 comes first. A null on either side compares as equal.
         */
        public int compareByPageAndPriority(Teaser teaser1, Teaser teaser2){
            int result = 0;
            if (teaser1 != null && teaser2 != null){
                if (teaser1.getPage() != teaser2.getPage()) {
                    result = teaser1.getPage() - teaser2.getPage();
                } else {
                    result =teaser2.getPriority() - teaser1.getPriority();
                }
            }
            return result;
        }
    }

    public static class PriorityComparator implements Comparator<Teaser>{

        @Override
        public int compare(Teaser lhs, Teaser rhs) {
            return compareByPriority(lhs, rhs);
        }

        /**
         * Higher priority comes first: priorities 5 and 2 give 2 - 5 = -3, so the teaser with 5
         * sorts ahead.
         */
        public int compareByPriority(Teaser teaser1, Teaser teaser2){
            int result = 0;
            if (teaser1 != null && teaser2 != null){
                result = teaser2.getPriority() - teaser1.getPriority();
            }
            return result;
        }
    }





    private Teaser(Parcel in){
        // Reads the fields in exactly the sequence that writeToParcel writes them and hands them
        // to the public constructor.
        this(in.readString(), in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
            in.readString(), in.readInt(), in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readString(),
            in.readString(), in.readInt());
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // In the order that the Parcel constructor reads.
        dest.writeString(customer);
        dest.writeInt(catalog);
        dest.writeInt(page);
        dest.writeString(refId);
        dest.writeString(folder);
        dest.writeString(title);
        dest.writeString(blurb);
        dest.writeString(externalId);
        dest.writeString(image);
        dest.writeInt(version);
        dest.writeString(published);
        dest.writeInt(imageWidth);
        dest.writeInt(imageHeight);
        dest.writeInt(priority);
        dest.writeString(category);
        dest.writeString(sectionName);
        dest.writeInt(sectionNumber);
    }


    public static final Parcelable.Creator<Teaser> CREATOR = new Parcelable.Creator<Teaser>() {
        public Teaser createFromParcel(Parcel in) {
            return new Teaser(in);
        }
    
        public Teaser[] newArray(int size) {
            return new Teaser[size];
        }
    };
}
