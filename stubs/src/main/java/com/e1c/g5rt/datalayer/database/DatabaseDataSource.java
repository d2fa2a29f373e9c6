package com.e1c.g5rt.datalayer.database;

import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.operators.CreateTableOperator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the data source of 1C's platform: the database that a JDBC URL names.
 */
public class DatabaseDataSource {

    private final IDatabaseConnectionInfo info;

    public DatabaseDataSource(IDatabaseConnectionInfo info) {
        this.info = info;
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(info.getJdbcUrl());
    }

    /**
     * Reads the tables of the database and their columns from its own catalogue.
     */
    public DatabaseIntrospection getIntrospection() {
        Map<String, List<CreateTableOperator.Column>> tables = new LinkedHashMap<>();
        try (Connection connection = getConnection();
            Statement statement = connection.createStatement();
            ResultSet columns = statement.executeQuery(
                "SELECT TABLE_NAME, COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
                    + " WHERE TABLE_SCHEMA = CURRENT_SCHEMA ORDER BY TABLE_NAME, ORDINAL_POSITION")) {
            while (columns.next()) {
                tables.computeIfAbsent(columns.getString(1), name -> new ArrayList<>())
                    .add(new CreateTableOperator.Column(SqlIdentifier.name(columns.getString(2))));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        List<CreateTableOperator> operators = new ArrayList<>();
        tables.forEach((name, columns) -> operators.add(new CreateTableOperator(SqlIdentifier.name(name), columns)));
        return new DatabaseIntrospection(operators);
    }
}
