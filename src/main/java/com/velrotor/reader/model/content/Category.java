package com.velrotor.reader.model.content;

import java.io.Serializable;

/**
 * An article category of a catalog.
 */
public class Category implements Serializable {

    private final String name;

    public Category(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
