/*
 * Immutable pair of a country code and its display name, set once in the constructor and only read
 * afterwards.
 */
package com.lenovo.lsf.lenovoid.ui.widget;

/**
 * A country to register from: its code and its name.
 */
public class LocationInfo {
    private final String id;
    private final String name;

    public LocationInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
