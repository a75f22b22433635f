package com.velrotor.reader.model.content;

import java.io.Serializable;

/**
 * A section of a catalog: its number, title and the page it starts on.
 */
public class Section implements Serializable {

    private final int number;
    private final String title;
    private final int firstPage;

    public Section(int number, String title, int firstPage) {
        this.number = number;
        this.title = title;
        this.firstPage = firstPage;
    }

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public int getFirstPage() {
        return firstPage;
    }
}
