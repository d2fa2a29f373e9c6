package com.e1c.g5.treesql.execution.cache;

/**
 * Stand-in for the cache of 1C's platform that a TreeSQL connection is given.
 */
public interface ITreeSqlCache {
}
