package com.e1c.g5.treesql.execution.cache;

/**
 * Stand-in for the provider of 1C's platform that hands out a cache for each database type;
 * the caches here hold nothing, so that one serves every type and the size bounds nothing.
 */
public final class TreeSqlCacheForStorageProvider {

    public TreeSqlCacheForStorageProvider(int size) {
    }

    public ITreeSqlCache get(String databaseType) {
        return FakeTreeSqlCache.INSTANCE;
    }
}
