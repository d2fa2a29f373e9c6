package com.e1c.g5.datalayer.misc;

/**
 * Stand-in for the class of 1C's platform: the short name of a field.
 */
public final class ShortName {

    private final String name;

    public ShortName(String name) {
        this.name = name;
    }

    public String getNamePlain() {
        return name;
    }
}
