package com.e1c.g5.datalayer.views.construction;

import com.e1c.g5.datalayer.misc.ShortName;
import com.e1c.g5.datalayer.types.misc.ShortNameUtil;
import com.e1c.g5.datalayer.views.ITableView.Field;
import com.e1c.g5.datalayer.views.ITableView.Index;

import java.util.List;

/**
 * Stand-in for the class of 1C's platform that builds the parts of a view.
 */
public final class Views {

    private Views() {
    }

    public static List<Field> keyFields(Field... fields) {
        return List.of(fields);
    }

    public static List<Field> fields(Field... fields) {
        return List.of(fields);
    }

    public static List<Index> indices(Index... indices) {
        return List.of(indices);
    }

    public static Index index(String name, ShortName... columns) {
        return new Index(name, List.of(columns));
    }

    /**
     * A string of up to the given number of characters; 0 stands for an unbounded one.
     */
    public static String string(int length) {
        return length == 0 ? "CHARACTER LARGE OBJECT" : "CHARACTER VARYING(" + length + ")";
    }

    public static String number(int digits) {
        return "NUMERIC(" + digits + ")";
    }

    public static ShortName sysName(String name) {
        return ShortNameUtil.sysEnName(name);
    }

    public static ShortName name(ShortName name) {
        return name;
    }

    public static Object defaultValue(Object value) {
        return value;
    }
}
