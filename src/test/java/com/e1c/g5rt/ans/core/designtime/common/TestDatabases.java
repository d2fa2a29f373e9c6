/*
 * Shared fixtures for the storage tests: one data layer and one connections manager for every
 * test, a fresh in-memory H2 database on each call, and helpers that write and read rows by a
 * view's columns. Each helper opens its own connection through connect and closes it before
 * returning, so a test never holds a connection between steps.
 */
package com.e1c.g5rt.ans.core.designtime.common;

import static com.e1c.g5.treesql.dsl.QueryConstruct.columns;
import static com.e1c.g5.treesql.dsl.QueryConstruct.constants;
import static com.e1c.g5.treesql.dsl.QueryConstruct.field;
import static com.e1c.g5.treesql.dsl.QueryConstruct.from;
import static com.e1c.g5.treesql.dsl.QueryConstruct.insert;
import static com.e1c.g5.treesql.dsl.QueryConstruct.into;
import static com.e1c.g5.treesql.dsl.QueryConstruct.selectQuery;
import static com.e1c.g5.treesql.dsl.SelectList.select;

import com.e1c.g5.datalayer.IG5DataLayer;
import com.e1c.g5.datalayer.JdbcG5DataLayer;
import com.e1c.g5.datalayer.StandaloneDerivativeDependenciesCreator;
import com.e1c.g5.datalayer.misc.ShortName;
import com.e1c.g5.datalayer.views.ITableView;
import com.e1c.g5.treesql.dsl.QueryConstruct;
import com.e1c.g5.treesql.execution.ITreeSqlConnection;
import com.e1c.g5.treesql.execution.ITreeSqlRow;
import com.e1c.g5.treesql.execution.cache.FakeTreeSqlCache;
import com.e1c.g5rt.datalayer.database.IDatabaseConnectionInfo;
import com.e1c.g5rt.datalayer.database.IDatabaseConnectionsManager;
import com.e1c.g5rt.datalayer.database.JdbcDatabaseConnectionsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The host's part in the tests: the data layer, a new in-memory database for each test, and rows by the views.
 */
final class TestDatabases {

    static final IG5DataLayer DATA_LAYER = new JdbcG5DataLayer();
    static final IDatabaseConnectionsManager CONNECTIONS = new JdbcDatabaseConnectionsManager();

    private TestDatabases() {
    }

    static IDatabaseConnectionInfo newDatabase() {
        // The random UUID gives each call a database that no other test sees. DB_CLOSE_DELAY=-1
        // keeps an in-memory H2 database alive after its last connection closes, which every
        // helper here does; without it the tables would vanish between calls.
        String url = "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1";
        return () -> url;
    }

    static AnalyticsStorage newStorage() {
        IDatabaseConnectionInfo info = newDatabase();
        // Brings the database to the current version before wrapping it, so each test starts on
        // the full schema.
        AnalyticsStorageCreator.createStorage(DATA_LAYER, info);
        return new AnalyticsStorage(DATA_LAYER, CONNECTIONS, info);
    }

    static int version(IDatabaseConnectionInfo info) {
        return AnalyticsStorageCreator.getCurrentVersion(DATA_LAYER, CONNECTIONS, info);
    }

    /**
     * Inserts a row into the view's table: the value of each column by its name.
     */
    static void insertRow(IDatabaseConnectionInfo info, ITableView view, Map<String, Object> values) {
        List<ShortName> fields = new ArrayList<>();
        List<Object> row = new ArrayList<>();
        // columns() lists the key fields and then the other fields. A column missing from values
        // gets null, so the map may also hold keys for columns this view lacks, as LEGACY_VALUES
        // does.
        for (ITableView.Field field : view.columns()) {
            fields.add(field.name());
            row.add(values.get(field.name().getNamePlain()));
        }
        try (ITreeSqlConnection connection = connect(info, view)) {
            // Names and values are added in the same loop, so the columns and the constants line
            // up by position.
            connection.executeDml(insert(into(view.name()), columns(fields), constants(row)));
        }
    }

    static List<Map<String, Object>> rows(IDatabaseConnectionInfo info, ITableView view) {
        List<QueryConstruct.Field> fields = new ArrayList<>();
        // Selects every column of the view, key fields first.
        view.columns().forEach(column -> fields.add(field(column.name())));
        List<Map<String, Object>> rows = new ArrayList<>();
        try (ITreeSqlConnection connection = connect(info, view)) {
            for (ITreeSqlRow row : connection.executeQuery(
                selectQuery(select(fields.toArray(new QueryConstruct.Field[0])), from(view.name())))) {
                Map<String, Object> values = new HashMap<>();
                fields.forEach(column -> values.put(column.name(), row.get(column.name())));
                rows.add(values);
            }
        }
        return rows;
    }

    private static ITreeSqlConnection connect(IDatabaseConnectionInfo info, ITableView view) {
        // The dependencies are derived from this one view only.
        return DATA_LAYER.createConnection(
            info,
            StandaloneDerivativeDependenciesCreator.createDerivativeDependencies(List.of(view)),
            FakeTreeSqlCache.INSTANCE
        );
    }
}
