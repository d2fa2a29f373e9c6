package com.e1c.g5rt.datalayer.database;

/**
 * Stand-in for the interface of 1C's platform that tells which database to connect to.
 */
public interface IDatabaseConnectionInfo {

    String getJdbcUrl();
}
