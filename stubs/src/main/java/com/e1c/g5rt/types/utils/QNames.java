package com.e1c.g5rt.types.utils;

/**
 * Stand-in for the class of 1C's platform that makes qualified names; a name of the system is kept as it is.
 */
public final class QNames {

    private QNames() {
    }

    public static String inSys(String name) {
        return name;
    }
}
