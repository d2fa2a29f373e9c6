package com.e1c.g5.datalayer.views.construction;

import com.e1c.g5.datalayer.misc.ShortName;
import com.e1c.g5.datalayer.views.ITableView;
import com.e1c.g5.datalayer.views.ITableView.Field;
import com.e1c.g5.datalayer.views.ITableView.Index;

import java.util.List;

/**
 * Stand-in for the class of 1C's platform that builds the views of the system.
 */
public final class SystemViews {

    private SystemViews() {
    }

    public static ITableView systemView(String name, List<Field> keyFields, List<Field> fields) {
        return systemView(name, keyFields, fields, List.of());
    }

    public static ITableView systemView(String name, List<Field> keyFields, List<Field> fields, List<Index> indices) {
        return new SystemView(name, keyFields, fields, indices);
    }

    public static Field systemField(ShortName name, String type) {
        return systemField(name, type, null);
    }

    public static Field systemField(ShortName name, String type, Object defaultValue) {
        return new Field(name, type, defaultValue);
    }

    public static String integerId() {
        return "INTEGER";
    }

    private record SystemView(String name, List<Field> keyFields, List<Field> fields, List<Index> indices)
        implements ITableView {
    }
}
