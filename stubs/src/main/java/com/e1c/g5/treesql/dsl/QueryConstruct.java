package com.e1c.g5.treesql.dsl;

import com.e1c.g5.datalayer.misc.ShortName;
import com.e1c.g5.treesql.ast.statements.Statement;
import com.e1c.g5.treesql.ast.statements.UpdateStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

/**
 * Stand-in for the TreeSQL construction of 1C's platform: builds each statement as SQL
 * over the quoted names of tables and fields, with its values bound to parameters.
 */
public final class QueryConstruct {

    private QueryConstruct() {
    }

    /**
     * A field that a query names.
     */
    public record Field(String name) {

        public FieldValue eq(Object value) {
            return new FieldValue(name, value);
        }
    }

    /**
     * A field and its value: a condition of equality, or an assignment.
     */
    public record FieldValue(String field, Object value) {
    }

    public static Field field(String name) {
        return new Field(name);
    }

    public static Field field(ShortName name) {
        return new Field(name.getNamePlain());
    }

    public static FieldValue fieldValue(ShortName name, Object value) {
        return new FieldValue(name.getNamePlain(), value);
    }

    public static String from(String table) {
        return table;
    }

    public static String into(String table) {
        return table;
    }

    public static String target(String table) {
        return table;
    }

    public static FieldValue where(FieldValue condition) {
        return condition;
    }

    public static List<ShortName> columns(List<ShortName> columns) {
        return columns;
    }

    public static List<ShortName> columns(ShortName... columns) {
        return List.of(columns);
    }

    public static List<Object> constants(List<Object> values) {
        return values;
    }

    public static List<Object> values(Object... values) {
        return List.of(values);
    }

    public static List<FieldValue> set(List<FieldValue> values) {
        return values;
    }

    public static Statement selectQuery(SelectList select, String from) {
        return selectQuery(select, from, null);
    }

    public static Statement selectQuery(SelectList select, String from, FieldValue where) {
        StringJoiner fields = new StringJoiner(", ");
        select.fields().forEach(field -> fields.add(quote(field.name())));
        List<Object> parameters = new ArrayList<>();
        return new Statement("SELECT " + fields + " FROM " + quote(from) + condition(where, parameters), parameters);
    }

    public static Statement insert(String into, List<ShortName> columns, List<Object> values) {
        StringJoiner names = new StringJoiner(", ");
        StringJoiner marks = new StringJoiner(", ");
        columns.forEach(column -> {
            names.add(quote(column.getNamePlain()));
            marks.add("?");
        });
        return new Statement(
            "INSERT INTO " + quote(into) + " (" + names + ") VALUES (" + marks + ")", new ArrayList<>(values));
    }

    public static UpdateStatement update(String target, List<FieldValue> set, FieldValue where) {
        StringJoiner assignments = new StringJoiner(", ");
        List<Object> parameters = new ArrayList<>();
        for (FieldValue value : set) {
            assignments.add(quote(value.field()) + " = ?");
            parameters.add(value.value());
        }
        return new UpdateStatement(
            "UPDATE " + quote(target) + " SET " + assignments + condition(where, parameters), parameters);
    }

    /**
     * Deletes the rows that meet the condition; with no condition, every row.
     */
    public static Statement delete(String table, FieldValue where) {
        List<Object> parameters = new ArrayList<>();
        return new Statement("DELETE FROM " + quote(table) + condition(where, parameters), parameters);
    }

    private static String condition(FieldValue where, List<Object> parameters) {
        if (where == null) {
            return "";
        }
        parameters.add(where.value());
        return " WHERE " + quote(where.field()) + " = ?";
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }
}
