package com.e1c.g5.datalayer;

import com._1c.dmf.sql.SqlIdentifier;
import com.e1c.g5.datalayer.misc.ShortName;
import com.e1c.g5.datalayer.views.ITableView;
import com.e1c.g5.datalayer.views.ITableView.Field;
import com.e1c.g5.datalayer.views.ITableView.Index;
import com.e1c.g5.treesql.execution.ITreeSqlConnection;
import com.e1c.g5.treesql.execution.cache.ITreeSqlCache;
import com.e1c.g5rt.datalayer.database.DatabaseDataSource;
import com.e1c.g5rt.datalayer.database.DatabaseIntrospection;
import com.e1c.g5rt.datalayer.database.IDatabaseConnectionInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

/**
 * Stand-in for the data layer of 1C's platform over JDBC: a view is a table of the same name,
 * its fields are the table's columns, its key fields the primary key.
 */
public class JdbcG5DataLayer implements IG5DataLayer {

    @Override
    public ITreeSqlConnection createConnection(
        IDatabaseConnectionInfo info,
        TreeSqlConnectionDerivativeDependencies dependencies,
        ITreeSqlCache cache
    ) {
        try {
            return new JdbcTreeSqlConnection(new DatabaseDataSource(info).getConnection());
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getDatabaseType(IDatabaseConnectionInfo info) {
        return info.getJdbcUrl().split(":")[1];
    }

    @Override
    public void simpleMigrate(IDatabaseConnectionInfo info, List<ITableView> from, List<ITableView> to) {
        simpleMigrate(info, from, to, Map.of());
    }

    /**
     * Each {@code to} table is matched with the {@code from} table of its old name. A matched table that
     * the database holds is renamed, its columns renamed, added or dropped, its rows kept; an unmatched one
     * is created unless the database holds it. A {@code from} table that nothing matches is dropped.
     */
    @Override
    public void simpleMigrate(
        IDatabaseConnectionInfo info,
        List<ITableView> from,
        List<ITableView> to,
        Map<String, String> renames
    ) {
        DatabaseDataSource dataSource = new DatabaseDataSource(info);
        DatabaseIntrospection introspection = dataSource.getIntrospection();
        Map<String, ITableView> unmatched = new LinkedHashMap<>();
        from.forEach(view -> unmatched.put(view.name(), view));

        try (Connection connection = dataSource.getConnection(); Statement sql = connection.createStatement()) {
            for (ITableView view : to) {
                ITableView old = unmatched.remove(renames.getOrDefault(view.name(), view.name()));
                if (old == null) {
                    if (!introspection.tableExists(SqlIdentifier.name(view.name()))) {
                        create(sql, view);
                    }
                } else if (introspection.tableExists(SqlIdentifier.name(old.name()))) {
                    alter(sql, old, view, renames);
                }
            }
            for (ITableView view : unmatched.values()) {
                if (introspection.tableExists(SqlIdentifier.name(view.name()))) {
                    sql.execute("DROP TABLE " + quote(view.name()));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void create(Statement sql, ITableView view) throws SQLException {
        StringJoiner columns = new StringJoiner(", ", "CREATE TABLE " + quote(view.name()) + " (", ")");
        view.columns().forEach(field -> columns.add(definition(field)));
        if (!view.keyFields().isEmpty()) {
            StringJoiner keys = new StringJoiner(", ", "PRIMARY KEY (", ")");
            view.keyFields().forEach(field -> keys.add(quote(field.name().getNamePlain())));
            columns.add(keys.toString());
        }
        sql.execute(columns.toString());
        createIndices(sql, view);
    }

    private static void alter(Statement sql, ITableView old, ITableView view, Map<String, String> renames)
        throws SQLException {
        for (Index index : old.indices()) {
            sql.execute("DROP INDEX IF EXISTS " + indexName(old, index));
        }
        String table = quote(view.name());
        if (!old.name().equals(view.name())) {
            sql.execute("ALTER TABLE " + quote(old.name()) + " RENAME TO " + table);
        }
        Set<String> oldColumns = new LinkedHashSet<>();
        old.columns().forEach(field -> oldColumns.add(field.name().getNamePlain()));
        for (Field field : view.columns()) {
            String name = field.name().getNamePlain();
            String oldName = renames.getOrDefault(view.name() + "." + name, name);
            if (!oldColumns.remove(oldName)) {
                sql.execute("ALTER TABLE " + table + " ADD COLUMN " + definition(field));
            } else if (!oldName.equals(name)) {
                sql.execute("ALTER TABLE " + table + " ALTER COLUMN " + quote(oldName) + " RENAME TO " + quote(name));
            }
        }
        for (String column : oldColumns) {
            sql.execute("ALTER TABLE " + table + " DROP COLUMN " + quote(column));
        }
        createIndices(sql, view);
    }

    private static void createIndices(Statement sql, ITableView view) throws SQLException {
        for (Index index : view.indices()) {
            StringJoiner columns = new StringJoiner(", ", " (", ")");
            for (ShortName column : index.columns()) {
                columns.add(quote(column.getNamePlain()));
            }
            sql.execute("CREATE INDEX " + indexName(view, index) + " ON " + quote(view.name()) + columns);
        }
    }

    /**
     * Index names are the database's, not a table's: the table's name makes them its own.
     */
    private static String indexName(ITableView view, Index index) {
        return quote(view.name() + "_" + index.name());
    }

    private static String definition(Field field) {
        String column = quote(field.name().getNamePlain()) + " " + field.type();
        if (field.defaultValue() == null) {
            return column;
        }
        return column + " DEFAULT " + (field.defaultValue() instanceof String value
            ? "'" + value.replace("'", "''") + "'"
            : field.defaultValue());
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }
}
