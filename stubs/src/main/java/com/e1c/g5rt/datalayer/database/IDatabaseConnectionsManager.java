package com.e1c.g5rt.datalayer.database;

/**
 * Stand-in for the interface of 1C's platform that hands out the data sources of databases.
 */
public interface IDatabaseConnectionsManager {

    DatabaseDataSource getDataSource(IDatabaseConnectionInfo info);
}
