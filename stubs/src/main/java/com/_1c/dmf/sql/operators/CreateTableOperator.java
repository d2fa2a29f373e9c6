package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.SqlIdentifier;

import java.util.List;

/**
 * Stand-in for the class of 1C's platform that describes a table: its name and its columns.
 */
public final class CreateTableOperator {

    private final SqlIdentifier tableName;
    private final List<Column> columns;

    public CreateTableOperator(SqlIdentifier tableName, List<Column> columns) {
        this.tableName = tableName;
        this.columns = columns;
    }

    public SqlIdentifier getTableName() {
        return tableName;
    }

    public List<Column> getColumns() {
        return columns;
    }

    /**
     * A column of the table.
     */
    public static final class Column {

        private final SqlIdentifier name;

        public Column(SqlIdentifier name) {
            this.name = name;
        }

        public SqlIdentifier getName() {
            return name;
        }
    }
}
