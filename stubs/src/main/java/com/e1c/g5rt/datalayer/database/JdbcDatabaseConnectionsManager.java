package com.e1c.g5rt.datalayer.database;

/**
 * Stand-in for the connections manager of 1C's platform, over JDBC.
 */
public class JdbcDatabaseConnectionsManager implements IDatabaseConnectionsManager {

    @Override
    public DatabaseDataSource getDataSource(IDatabaseConnectionInfo info) {
        return new DatabaseDataSource(info);
    }
}
