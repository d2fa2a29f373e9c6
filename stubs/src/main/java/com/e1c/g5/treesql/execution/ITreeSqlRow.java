package com.e1c.g5.treesql.execution;

/**
 * Stand-in for a row that a TreeSQL query of 1C's platform reads: its values by field name.
 */
public interface ITreeSqlRow {

    Object get(String field);

    default Number getNumber(String field) {
        return (Number) get(field);
    }
}
