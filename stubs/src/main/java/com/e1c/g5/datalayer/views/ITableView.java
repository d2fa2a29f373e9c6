package com.e1c.g5.datalayer.views;

import com.e1c.g5.datalayer.misc.ShortName;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the interface of 1C's platform: a view is a table named as the view,
 * with a column named as each of its fields.
 */
public interface ITableView {

    String name();

    List<Field> keyFields();

    List<Field> fields();

    List<Index> indices();

    default List<Field> columns() {
        List<Field> columns = new ArrayList<>(keyFields());
        columns.addAll(fields());
        return columns;
    }

    /**
     * A field: its name, its SQL type and its default value, or null.
     */
    record Field(ShortName name, String type, Object defaultValue) {
    }

    /**
     * An index on the columns of a view.
     */
    record Index(String name, List<ShortName> columns) {
    }
}
