package com.e1c.g5.datalayer.types.misc;

import com.e1c.g5.datalayer.misc.ShortName;

/**
 * Stand-in for the class of 1C's platform that makes short names.
 */
public final class ShortNameUtil {

    private ShortNameUtil() {
    }

    public static ShortName sysEnName(String name) {
        return new ShortName(name);
    }
}
