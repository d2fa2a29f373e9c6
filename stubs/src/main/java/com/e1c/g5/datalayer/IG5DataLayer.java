package com.e1c.g5.datalayer;

import com.e1c.g5.datalayer.views.ITableView;
import com.e1c.g5.treesql.execution.ITreeSqlConnection;
import com.e1c.g5.treesql.execution.cache.ITreeSqlCache;
import com.e1c.g5rt.datalayer.database.IDatabaseConnectionInfo;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the data layer of 1C's platform: connections to a database and the migration of its tables.
 */
public interface IG5DataLayer {

    ITreeSqlConnection createConnection(
        IDatabaseConnectionInfo info,
        TreeSqlConnectionDerivativeDependencies dependencies,
        ITreeSqlCache cache
    );

    String getDatabaseType(IDatabaseConnectionInfo info);

    void simpleMigrate(IDatabaseConnectionInfo info, List<ITableView> from, List<ITableView> to);

    /**
     * Brings the database from the tables of {@code from} to those of {@code to}. {@code renames} maps
     * the name of a {@code to} table to its old name, and "TABLE.field" of a {@code to} table
     * to the old column's name; other names stay as they are.
     */
    void simpleMigrate(
        IDatabaseConnectionInfo info,
        List<ITableView> from,
        List<ITableView> to,
        Map<String, String> renames
    );
}
