package com.e1c.g5rt.datalayer.database;

import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.operators.CreateTableOperator;

import java.util.List;

/**
 * Stand-in for the introspection of 1C's platform: the tables that a database held when it was read.
 */
public class DatabaseIntrospection {

    private final List<CreateTableOperator> tables;

    public DatabaseIntrospection(List<CreateTableOperator> tables) {
        this.tables = tables;
    }

    public List<CreateTableOperator> getTables() {
        return tables;
    }

    public boolean tableExists(SqlIdentifier name) {
        return tables.stream().anyMatch(table -> table.getTableName().equals(name));
    }
}
