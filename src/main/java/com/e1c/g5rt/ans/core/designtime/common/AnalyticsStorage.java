/*
 * Gives access to the analytics storage of one database. It hands out TreeSQL connections built
 * from the current schema's dependencies and stores string settings as name/value rows in
 * ANS_SETTINGS. It also builds exporters and importers that match the schema version the database
 * reports at call time. Each connection is created on demand and closed by whoever asked for it.
 * The cache provider is static, so every instance draws its caches from the same provider, one per
 * database type.
 */
package com.e1c.g5rt.ans.core.designtime.common;

import static com.e1c.g5.treesql.dsl.QueryConstruct.columns;
import static com.e1c.g5.treesql.dsl.QueryConstruct.constants;
import static com.e1c.g5.treesql.dsl.QueryConstruct.field;
import static com.e1c.g5.treesql.dsl.QueryConstruct.fieldValue;
import static com.e1c.g5.treesql.dsl.QueryConstruct.from;
import static com.e1c.g5.treesql.dsl.QueryConstruct.insert;
import static com.e1c.g5.treesql.dsl.QueryConstruct.into;
import static com.e1c.g5.treesql.dsl.QueryConstruct.selectQuery;
import static com.e1c.g5.treesql.dsl.QueryConstruct.target;
import static com.e1c.g5.treesql.dsl.QueryConstruct.update;
import static com.e1c.g5.treesql.dsl.QueryConstruct.where;
import static com.e1c.g5.treesql.dsl.SelectList.select;

import com.e1c.g5.datalayer.IG5DataLayer;
import com.e1c.g5.datalayer.misc.ShortName;
import com.e1c.g5.datalayer.types.misc.ShortNameUtil;
import com.e1c.g5.treesql.ast.statements.UpdateStatement;
import com.e1c.g5.treesql.dsl.QueryConstruct;
import com.e1c.g5.treesql.execution.ITreeSqlConnection;
import com.e1c.g5.treesql.execution.ITreeSqlRow;
import com.e1c.g5.treesql.execution.ITreeSqlRowSet;
import com.e1c.g5.treesql.execution.cache.TreeSqlCacheForStorageProvider;
import com.e1c.g5rt.ans.core.designtime.internal.AnalyticsStorageExporter;
import com.e1c.g5rt.ans.core.designtime.internal.AnalyticsStorageImporter;
import com.e1c.g5rt.appengine.ans.espi.IAnalyticsStorage;
import com.e1c.g5rt.datalayer.database.IDatabaseConnectionInfo;
import com.e1c.g5rt.datalayer.database.IDatabaseConnectionsManager;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import java8.util.function.Supplier;

public class AnalyticsStorage implements IAnalyticsSettingsStorage, ITreeSqlConnectionProvider, IAnalyticsStorage {

    private final IG5DataLayer dataLayer;
    private final IDatabaseConnectionsManager connectionsManager;
    private final IDatabaseConnectionInfo connectionInfo;
    /**
     * Shared by all instances. get is called with the database type, so storages on the same
     * database type receive their cache from the same provider.
     */
    private static final TreeSqlCacheForStorageProvider CACHE_PROVIDER = new TreeSqlCacheForStorageProvider(30);

    /**
     * Set once in the constructor. Each get opens a new connection with the current schema's
     * DEPENDENCIES, whatever version the database actually holds.
     */
    private Supplier<ITreeSqlConnection> connectionSupplier;

    public AnalyticsStorage(
        IG5DataLayer dataLayer,
        IDatabaseConnectionsManager connectionsManager,
        IDatabaseConnectionInfo connectionInfo
    ) {
        this.dataLayer = dataLayer;
        this.connectionsManager = connectionsManager;
        this.connectionInfo = connectionInfo;

        this.connectionSupplier = () -> dataLayer.createConnection(
            connectionInfo,
            AnalyticsSchema.DEPENDENCIES,
            CACHE_PROVIDER.get(dataLayer.getDatabaseType(connectionInfo))
        );
    }

    @Override
    public IG5DataLayer dataLayer() {
        return dataLayer;
    }

    @Override
    public IDatabaseConnectionInfo connectionInfo() {
        return connectionInfo;
    }

    @Override
    public ITreeSqlConnection getConnection() {
        // Every call creates a new connection that the caller owns and must close, as get, set and
        // exists do with try-with-resources.
        return connectionSupplier.get();
    }

    /**
     * Reads the stored version from the database on every call. Version 0 means the version table
     * is absent, so an exporter that writes nothing is returned. Any other version selects that
     * version's dependencies and tables, and a version unknown to AnalyticsSchema throws
     * IllegalArgumentException.
     */
    public IAnalyticsStorageExporter getExporter() {
        int version = AnalyticsStorageCreator.getCurrentVersion(dataLayer, connectionsManager, connectionInfo);

        if (version == 0) {
            return new IAnalyticsStorageExporter() {
                @Override
                public void doExport(Supplier<Path> dir, IAnalyticsStorageExporterFileWriter fileWriter) {
                    // Nothing to do
                }
            };
        }

        return new AnalyticsStorageExporter(
            dataLayer,
            connectionInfo,
            CACHE_PROVIDER.get(dataLayer.getDatabaseType(connectionInfo)),
            AnalyticsSchema.dependendeciesByVersion(version),
            AnalyticsSchema.schemaByVersion(version)
        );
    }

    /**
     * Has no version-0 branch. When the version table is missing, the version is 0 and the
     * dependendeciesByVersion call throws IllegalArgumentException before any importer is built.
     */
    public IAnalyticsStorageImporter getImporter() {
        int version = AnalyticsStorageCreator.getCurrentVersion(dataLayer, connectionsManager, connectionInfo);

        return new AnalyticsStorageImporter(
            dataLayer,
            connectionInfo,
            CACHE_PROVIDER.get(dataLayer.getDatabaseType(connectionInfo)),
            AnalyticsSchema.dependendeciesByVersion(version),
            AnalyticsSchema.schemaByVersion(version)
        );
    }

    /**
     * Selects the value column of rows whose name equals path. Returns the first row's value, or
     * null when no row matches.
     */
    @Override
    public String get(String path) {
        try (ITreeSqlConnection connection = getConnection();
            ITreeSqlRowSet rowSet = connection.executeQuery(
                selectQuery(
                    select(
                        field("value")),
                    from("ANS_SETTINGS"),
                    where(
                        field(ShortNameUtil.sysEnName("name"))
                            .eq(path)
                    )
                )
            )) {

            // The return inside the loop means only the first row is read; any further rows are
            // ignored.
            for (ITreeSqlRow row : rowSet) {
                return (String) row.get("value");
            }
        }

        return null;
    }

    @Override
    public void set(String path, String value) {
        // Chooses insert or update inside one transaction. The exists check opens a connection of
        // its own rather than querying through this one. If either write throws, commit is
        // skipped.
        try (ITreeSqlConnection connection = getConnection()) {
            connection.beginTransaction();
            if (!exists(path)) {
                insertSettings(connection, path, value);
            } else {
                updateSettings(connection, path, value);
            }
            connection.commit();
        }
    }

    /**
     * Runs the same query as get, but only reports whether at least one row came back. A row whose
     * value is null still counts as existing.
     */
    private boolean exists(String path) {
        try (ITreeSqlConnection connection = getConnection();
            ITreeSqlRowSet rowSet = connection.executeQuery(
                selectQuery(
                    select(
                        field("value")),
                    from("ANS_SETTINGS"),
                    where(
                        field(ShortNameUtil.sysEnName("name"))
                            .eq(path)
                    )
                )
            )) {

            for (ITreeSqlRow row : rowSet) {
                return true;
            }
        }

        return false;
    }

    /**
     * Columns and values are paired by position, so the two lists must keep the same order: name
     * first, then value.
     */
    private void insertSettings(ITreeSqlConnection connection, String path, String value) {
        List<ShortName> fields = new ArrayList<>();
        fields.add(ShortNameUtil.sysEnName("name"));
        fields.add(ShortNameUtil.sysEnName("value"));

        List<Object> values = new ArrayList<>();
        values.add(path);
        values.add(value);

        connection.executeDml(
            insert(
                into("ANS_SETTINGS"),
                columns(fields),
                constants(values)
            )
        );
    }

    /**
     * Sets the value column on every row whose name equals path; unlike the select, the filter
     * names the column with a plain field("name").
     */
    private void updateSettings(ITreeSqlConnection connection, String path, String value) {
        List set = new ArrayList<>();
        set.add(fieldValue(ShortNameUtil.sysEnName("value"), value));
        UpdateStatement settingsUpdate = update(
            target("ANS_SETTINGS"),
            QueryConstruct.set(set),
            where(
                field("name")
                    .eq(path)
            )
        );

        connection.executeDml(settingsUpdate);
    }
}
