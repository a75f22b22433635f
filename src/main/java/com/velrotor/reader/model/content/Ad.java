/*
 * An immutable serializable value for one ad: its id, name, target and type, set once by the
 * constructor and read through getters.
 */
package com.velrotor.reader.model.content;

import java.io.Serializable;

/**
 * An ad shown in the reader.
 */
public class Ad implements Serializable {

    private final String id;
    private final String name;
    private final String target;
    private final AdTypes type;

    public Ad(String id, String name, String target, AdTypes type) {
        this.id = id;
        this.name = name;
        this.target = target;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTarget() {
        return target;
    }

    public AdTypes getType() {
        return type;
    }
}
