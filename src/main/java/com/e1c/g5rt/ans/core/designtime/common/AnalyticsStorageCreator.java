/*
 * Creates the analytics storage tables, reports their stored version and upgrades them. Every
 * writing path first calls dataLayer.simpleMigrate with a pair of table lists, the layout being
 * left followed by the layout wanted. It then opens a connection with the current dependencies and
 * FakeTreeSqlCache.INSTANCE and rewrites the single version row. Version detection checks through
 * introspection that the version table exists before reading it. Layouts older than the version
 * table are recognised by probing for marker tables and columns. Every public operation logs a
 * failure and rethrows it wrapped in AnalyticsStorageException.
 */
package com.e1c.g5rt.ans.core.designtime.common;

import static com.e1c.g5.treesql.dsl.QueryConstruct.columns;
import static com.e1c.g5.treesql.dsl.QueryConstruct.delete;
import static com.e1c.g5.treesql.dsl.QueryConstruct.field;
import static com.e1c.g5.treesql.dsl.QueryConstruct.from;
import static com.e1c.g5.treesql.dsl.QueryConstruct.insert;
import static com.e1c.g5.treesql.dsl.QueryConstruct.into;
import static com.e1c.g5.treesql.dsl.QueryConstruct.selectQuery;
import static com.e1c.g5.treesql.dsl.QueryConstruct.values;
import static com.e1c.g5.treesql.dsl.SelectList.select;

import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.operators.CreateTableOperator;
import com.e1c.g5.datalayer.IG5DataLayer;
import com.e1c.g5.datalayer.StandaloneDerivativeDependenciesCreator;
import com.e1c.g5.datalayer.views.ITableView;
import com.e1c.g5.treesql.execution.ITreeSqlConnection;
import com.e1c.g5.treesql.execution.ITreeSqlExecutor;
import com.e1c.g5.treesql.execution.ITreeSqlRow;
import com.e1c.g5.treesql.execution.ITreeSqlRowSet;
import com.e1c.g5.treesql.execution.cache.FakeTreeSqlCache;
import com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_0;
import com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_1;
import com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_2;
import com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_3;
import com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_4;
import com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_5;
import com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV2;
import com.e1c.g5rt.datalayer.database.IDatabaseConnectionInfo;
import com.e1c.g5rt.datalayer.database.IDatabaseConnectionsManager;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AnalyticsStorageCreator {

    private static final Logger LOGGER = LoggerFactory.getLogger(AnalyticsStorageCreator.class);
    /**
     * Returned when introspection finds no ANS_STORAGE_VERSION table.
     */
    private static final int VERSION_0 = 0;

    /**
     * Migrating from an empty table list to the current SCHEMA creates every table. The version
     * row is written afterwards, so it is only present if that migration succeeded.
     */
    public static void createStorage(IG5DataLayer dataLayer, IDatabaseConnectionInfo connectionInfo) {
        try {
            dataLayer.simpleMigrate(connectionInfo, Collections.emptyList(), AnalyticsSchema.SCHEMA);

            try (ITreeSqlConnection connection =
                 dataLayer.createConnection(
                     connectionInfo,
                     AnalyticsSchema.DEPENDENCIES,
                     FakeTreeSqlCache.INSTANCE
                 )) {
                writeActualVersion(connection);
            }
        } catch (Exception e) {
            LOGGER.error("Analytics storage creating error", e);

            throw new AnalyticsStorageException(e);
        }
    }

    public static int getActualVersion() {
        return AnalyticsSchema.actualVersion();
    }

    /**
     * With a connections manager, a missing version table yields 0 without opening a TreeSQL
     * connection. With a null manager the introspection check is skipped and the row is read
     * directly, which fails if the table or its row is missing. Any exception, including an
     * AnalyticsStorageException from the inner read, is wrapped once more.
     */
    public static int getCurrentVersion(
        IG5DataLayer dataLayer,
        IDatabaseConnectionsManager connectionsManager,
        IDatabaseConnectionInfo connectionInfo
    ) {
        try {
            if (connectionsManager != null
                && !connectionsManager.getDataSource(connectionInfo)
                .getIntrospection()
                .tableExists(SqlIdentifier.name("ANS_STORAGE_VERSION"))) {
                return VERSION_0;
            } else {
                return getCurrentVersionInner(dataLayer, connectionInfo);
            }
        } catch (Exception e) {
            LOGGER.error("Analytics storage detecting version error", e);

            throw new AnalyticsStorageException(e);
        }
    }

    /**
     * Migrates from the table list of the version currently stored to the current SCHEMA, then
     * rewrites the version row. The stored version must be one AnalyticsSchema knows; otherwise
     * the IllegalArgumentException is logged and wrapped.
     */
    public static void convert(IG5DataLayer dataLayer, IDatabaseConnectionInfo connectionInfo) {
        try {
            dataLayer.simpleMigrate(
                connectionInfo,
                AnalyticsSchema.schemaByVersion(getCurrentVersionInner(dataLayer, connectionInfo)),
                AnalyticsSchema.SCHEMA
            );

            try (ITreeSqlConnection connection =
                 dataLayer.createConnection(
                     connectionInfo,
                     AnalyticsSchema.DEPENDENCIES,
                     FakeTreeSqlCache.INSTANCE
                 )) {
                writeActualVersion(connection);
            }
        } catch (Exception e) {
            LOGGER.error("Analytics convert error", e);

            throw new AnalyticsStorageException(e);
        }
    }

    /**
     * Makes four simpleMigrate calls in a fixed order: current to V2, then the detected old layout
     * to V2 with that layout's renames, then empty to the old layout, then V2 to current. The old
     * layout is detected after the first call, so introspection sees the database as the first
     * step left it. connectionsManager must be non-null, because selectOldSchema calls it
     * directly.
     */
    public static void migrateFirstTime(
        IG5DataLayer dataLayer,
        IDatabaseConnectionsManager connectionsManager,
        IDatabaseConnectionInfo connectionInfo
    ) {
        try {
            dataLayer.simpleMigrate(connectionInfo, AnalyticsSchema.SCHEMA, AnalyticsStorageSchemaV2.SCHEMA);
            OldSchemaInfo oldSchemaInfo = selectOldSchema(connectionsManager, connectionInfo);

            dataLayer.simpleMigrate(
                connectionInfo,
                oldSchemaInfo.getSchema(),
                AnalyticsStorageSchemaV2.SCHEMA,
                oldSchemaInfo.getRenames()
            );
            dataLayer.simpleMigrate(connectionInfo, Collections.emptyList(), oldSchemaInfo.getSchema());
            dataLayer.simpleMigrate(connectionInfo, AnalyticsStorageSchemaV2.SCHEMA, AnalyticsSchema.SCHEMA);

            try (ITreeSqlConnection connection =
                 dataLayer.createConnection(
                     connectionInfo,
                     AnalyticsSchema.DEPENDENCIES,
                     FakeTreeSqlCache.INSTANCE
                 )) {
                writeActualVersion(connection);
            }
        } catch (Exception e) {
            LOGGER.error("Analytics first migration error", e);

            throw new AnalyticsStorageException(e);
        }
    }

    /**
     * Deletes every row (a null condition), then inserts the actual version. Listing the delete
     * first in the batch leaves exactly one version row, even when older rows existed.
     */
    private static void writeActualVersion(ITreeSqlExecutor treeSqlExecutor) {
        List dml = new ArrayList<>();
        dml.add(
            delete("ANS_STORAGE_VERSION", null)
        );
        dml.add(
            insert(
                into("ANS_STORAGE_VERSION"),
                columns(AnalyticsSchema.VERSION_COLUMN_NAME),
                values(AnalyticsSchema.actualVersion())
            )
        );

        treeSqlExecutor.executeDmlBatch(dml);
    }

    /**
     * The connection's dependencies cover only the version view, so the read does not depend on
     * how the other tables are laid out. The first row's number is returned truncated to int. An
     * empty table throws "Incorrect metadata storage format".
     */
    private static int getCurrentVersionInner(IG5DataLayer dataLayer, IDatabaseConnectionInfo connectionInfo) {
        try (ITreeSqlConnection treeSqlConnection =
                 dataLayer.createConnection(
                     connectionInfo,
                     StandaloneDerivativeDependenciesCreator.createDerivativeDependencies(
                         Collections.singletonList(AnalyticsSchema.ANS_STORAGE_VERSION_VIEW)
                     ),
                     FakeTreeSqlCache.INSTANCE
                 );
             ITreeSqlRowSet rowSet = treeSqlConnection.executeQuery(
                 selectQuery(
                     select(
                         field(AnalyticsSchema.VERSION_COLUMN_NAME)),
                     from("ANS_STORAGE_VERSION")
                 )
             )) {
            for (ITreeSqlRow row : rowSet) {
                return row.getNumber(AnalyticsSchema.VERSION_COLUMN_NAME.getNamePlain()).intValue();
            }
        }

        throw new AnalyticsStorageException("Incorrect metadata storage format");
    }

    /**
     * Pairs an old layout's table list with its column or table renames into the V2 layout, for
     * the second migration step.
     */
    private static class OldSchemaInfo {
        private final ImmutableList<ITableView> schema;
        private final Map<String, String> renames;

        OldSchemaInfo(ImmutableList<ITableView> schema, Map<String, String> renames) {
            this.schema = schema;
            this.renames = renames;
        }

        ImmutableList<ITableView> getSchema() {
            return schema;
        }

        Map<String, String> getRenames() {
            return renames;
        }
    }

    /**
     * Markers are tested in a fixed order and the first hit wins. For example, an _ANS_LINKS table
     * with a _linkType column is taken as V0_3 before the _delete_id test is reached. A database
     * matching no marker is treated as V0_0.
     */
    private static OldSchemaInfo selectOldSchema(
        IDatabaseConnectionsManager connectionsManager,
        IDatabaseConnectionInfo connectionInfo
    ) {
        // Indexes every introspected table by name. A duplicate name would make toMap throw
        // IllegalStateException.
        Map<SqlIdentifier, CreateTableOperator> actualSchemas = StreamSupport.stream(
            connectionsManager.getDataSource(connectionInfo)
                .getIntrospection()
                .getTables()
        )
            .collect(
                Collectors.toMap(
                    CreateTableOperator::getTableName,
                    c -> c
                )
            );

        if (actualSchemas.containsKey(SqlIdentifier.name("_ANS_OBJ_RIGHTS"))) {
            return new OldSchemaInfo(AnalyticsStorageSchemaV0_5.SCHEMA, AnalyticsStorageSchemaV0_5.RENAMES_TO_V2);
        } else if (hasColumn(
            actualSchemas,
            SqlIdentifier.name("_DD_OBJ_STORAGE"),
            SqlIdentifier.name("_deleteId")
        )) {
            return new OldSchemaInfo(AnalyticsStorageSchemaV0_4.SCHEMA, AnalyticsStorageSchemaV0_4.RENAMES_TO_V2);
        } else if (hasColumn(
            actualSchemas,
            SqlIdentifier.name("_ANS_LINKS"),
            SqlIdentifier.name("_linkType")
        )) {
            return new OldSchemaInfo(AnalyticsStorageSchemaV0_3.SCHEMA, AnalyticsStorageSchemaV0_3.RENAMES_TO_V2);
        } else if (hasColumn(
            actualSchemas,
            SqlIdentifier.name("_ANS_LINKS"),
            SqlIdentifier.name("_delete_id")
        )) {
            return new OldSchemaInfo(AnalyticsStorageSchemaV0_2.SCHEMA, AnalyticsStorageSchemaV0_2.RENAMES_TO_V2);
        } else if (hasColumn(
            actualSchemas,
            SqlIdentifier.name("_ANS_LINKS"),
            SqlIdentifier.name("_link_type")
        )) {
            return new OldSchemaInfo(AnalyticsStorageSchemaV0_1.SCHEMA, AnalyticsStorageSchemaV0_1.RENAMES_TO_V2);
        } else {
            return new OldSchemaInfo(AnalyticsStorageSchemaV0_0.SCHEMA, AnalyticsStorageSchemaV0_0.RENAMES_TO_V2);
        }
    }

    /**
     * The table must be present in the map. If it is absent, get returns null and the call fails
     * with NullPointerException, which migrateFirstTime logs and wraps.
     */
    private static boolean hasColumn(
        Map<SqlIdentifier, CreateTableOperator> schema, SqlIdentifier table, SqlIdentifier column
    ) {
        return StreamSupport.stream(schema.get(table).getColumns())
            .anyMatch(
                c -> c.getName().equals(column)
            );
    }
}
