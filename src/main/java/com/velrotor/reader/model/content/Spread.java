/*
 * Holds one reader spread as a type plus left and right page numbers, and can travel between
 * Android components as a Parcelable. Equality and hashing both use the type and the two page
 * numbers, so spreads with the same values are interchangeable in hashed collections.
 */
package com.velrotor.reader.model.content;

import android.os.Parcel;
import android.os.Parcelable;

public class Spread implements Parcelable {
    public String type = "page";
    public Pages pages;

    public Spread() {
        this.pages = new Pages();
    }

    public Spread(String type, int left, int right) {
        this.type = type;
        this.pages = new Pages();
        pages.left = left;
        pages.right = right;    
    }


    /**
     * Reads type, left and right in the order writeToParcel writes them; changing one order
     * without the other corrupts the spread.
     */
    public Spread(Parcel in) {
        this.pages = new Pages();
        this.type = in.readString();
        this.pages.left = in.readInt();
        this.pages.right = in.readInt();
    }


    public static final Parcelable.Creator<Spread> CREATOR = 
        new Parcelable.Creator<Spread>() {
        public Spread createFromParcel(Parcel in) {
            return new Spread(in);
        }
        public Spread[] newArray(int size) {
            return new Spread[size];
        }
    };


    /**
     * Outside interstitials, each side with a positive page number counts once: left 0 and right 5
     * give 1, and left 4 and right 5 give 2.
     */
    public int getPageCount() {
        // An interstitial always counts as a single page
        int count = 1;
        if (!"interstitial".equals(type)) {
            count = 0;
            if (pages.left > 0) {
                count++;        
            }
            if (pages.right > 0) {
                count++;        
            }        
        } 
        return count;
    }

    public int hashValue() {
        return hashCode();
    }

    @Override
    public String toString() {
        return type + ": " + pages.left + ", " + pages.right;
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, so equal spreads always get equal hashes.
        int hash = type.hashCode();
        hash = hash * 31 + pages.left;
        hash = hash * 31 + pages.right;
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Spread spread = (Spread) o;

        if (!pages.equals(spread.pages)) {
            return false;
        }
        if (!type.equals(spread.type)) {
            return false;
        }

        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must stay in step with the Parcel constructor.
        out.writeString(type);
        out.writeInt(pages.left);
        out.writeInt(pages.right);
    }

    /**
     * The left and right page numbers of a spread; 0 where a side has no page.
     */
    public static class Pages {
        public int left;
        public int right;

        @Override
        public boolean equals(Object o) {
            return o instanceof Pages && ((Pages) o).left == left && ((Pages) o).right == right;
        }

        @Override
        public int hashCode() {
            return left * 31 + right;
        }
    }
}
