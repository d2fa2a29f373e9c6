package com.e1c.g5.datalayer;

import com.e1c.g5.treesql.ast.statements.Statement;
import com.e1c.g5.treesql.execution.ITreeSqlConnection;
import com.e1c.g5.treesql.execution.ITreeSqlRow;
import com.e1c.g5.treesql.execution.ITreeSqlRowSet;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the TreeSQL connection of 1C's platform: runs the statements' SQL through JDBC.
 */
final class JdbcTreeSqlConnection implements ITreeSqlConnection {

    private final Connection connection;

    JdbcTreeSqlConnection(Connection connection) {
        this.connection = connection;
    }

    @Override
    public ITreeSqlRowSet executeQuery(Statement query) {
        List<ITreeSqlRow> rows = new ArrayList<>();
        try (PreparedStatement statement = prepare(query); ResultSet resultSet = statement.executeQuery()) {
            ResultSetMetaData metaData = resultSet.getMetaData();
            while (resultSet.next()) {
                Map<String, Object> row = new HashMap<>();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    Object value = resultSet.getObject(i);
                    row.put(metaData.getColumnLabel(i), value instanceof Clob ? resultSet.getString(i) : value);
                }
                rows.add(row::get);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return rows::iterator;
    }

    @Override
    public void executeDml(Statement dml) {
        try (PreparedStatement statement = prepare(dml)) {
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void executeDmlBatch(List<? extends Statement> statements) {
        statements.forEach(this::executeDml);
    }

    @Override
    public void beginTransaction() {
        try {
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void commit() {
        try {
            connection.commit();
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private PreparedStatement prepare(Statement query) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(query.getSql());
        for (int i = 0; i < query.getParameters().size(); i++) {
            statement.setObject(i + 1, query.getParameters().get(i));
        }
        return statement;
    }
}
