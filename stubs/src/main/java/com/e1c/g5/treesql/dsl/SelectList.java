package com.e1c.g5.treesql.dsl;

import com.e1c.g5.treesql.dsl.QueryConstruct.Field;

import java.util.List;

/**
 * Stand-in for the select list of 1C's platform's TreeSQL: the fields that a query reads.
 */
public record SelectList(List<Field> fields) {

    public static SelectList select(Field... fields) {
        return new SelectList(List.of(fields));
    }
}
