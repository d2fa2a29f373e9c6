package com.e1c.g5.treesql.execution;

/**
 * Stand-in for the rows that a TreeSQL query of 1C's platform reads; they are read in full, and hold nothing open.
 */
public interface ITreeSqlRowSet extends Iterable<ITreeSqlRow>, AutoCloseable {

    @Override
    default void close() {
    }
}
