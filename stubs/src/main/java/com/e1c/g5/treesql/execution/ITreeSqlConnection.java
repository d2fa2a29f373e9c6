package com.e1c.g5.treesql.execution;

import com.e1c.g5.treesql.ast.statements.Statement;

/**
 * Stand-in for the TreeSQL connection of 1C's platform: each statement stands by itself,
 * but for those between beginTransaction() and commit(), which make one transaction.
 */
public interface ITreeSqlConnection extends ITreeSqlExecutor, AutoCloseable {

    ITreeSqlRowSet executeQuery(Statement query);

    void executeDml(Statement statement);

    void beginTransaction();

    void commit();

    @Override
    void close();
}
