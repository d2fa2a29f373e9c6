package com.e1c.g5.treesql.execution.cache;

/**
 * Stand-in for the cache of 1C's platform that holds nothing.
 */
public final class FakeTreeSqlCache implements ITreeSqlCache {

    public static final FakeTreeSqlCache INSTANCE = new FakeTreeSqlCache();

    private FakeTreeSqlCache() {
    }
}
