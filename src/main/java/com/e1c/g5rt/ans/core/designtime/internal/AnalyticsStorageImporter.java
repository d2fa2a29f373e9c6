/*
 * Loads the JSON files written by `AnalyticsStorageExporter` back into the storage tables.
 * `doImport` opens one connection and begins a transaction before the loop. For each exported view
 * whose file exists, it builds a batch of one delete followed by one insert per JSON object, and
 * runs that batch. Commit comes only after every table is processed. A table with no file in the
 * folder keeps its current rows.
 */
package com.e1c.g5rt.ans.core.designtime.internal;

import static com.e1c.g5.treesql.dsl.QueryConstruct.columns;
import static com.e1c.g5.treesql.dsl.QueryConstruct.constants;
import static com.e1c.g5.treesql.dsl.QueryConstruct.delete;
import static com.e1c.g5.treesql.dsl.QueryConstruct.insert;
import static com.e1c.g5.treesql.dsl.QueryConstruct.into;

import com.e1c.g5.datalayer.IG5DataLayer;
import com.e1c.g5.datalayer.TreeSqlConnectionDerivativeDependencies;
import com.e1c.g5.datalayer.misc.ShortName;
import com.e1c.g5.datalayer.views.ITableView;
import com.e1c.g5.treesql.execution.ITreeSqlConnection;
import com.e1c.g5.treesql.execution.cache.ITreeSqlCache;
import com.e1c.g5rt.ans.core.designtime.common.AnalyticsStorageException;
import com.e1c.g5rt.ans.core.designtime.common.IAnalyticsStorageImporter;
import com.e1c.g5rt.datalayer.database.IDatabaseConnectionInfo;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Replaces the rows of each table of the storage whose file stands in the folder with the file's, in one transaction.
 */
public class AnalyticsStorageImporter implements IAnalyticsStorageImporter {

    /**
     * The anonymous subclass keeps the generic type, so Jackson reads each file as a list of maps
     * rather than untyped objects.
     */
    private static final TypeReference<List<Map<String, Object>>> ROWS = new TypeReference<>() {
    };

    private final IG5DataLayer dataLayer;
    private final IDatabaseConnectionInfo connectionInfo;
    private final ITreeSqlCache cache;
    private final TreeSqlConnectionDerivativeDependencies dependencies;
    private final List<ITableView> views;

    public AnalyticsStorageImporter(
        IG5DataLayer dataLayer,
        IDatabaseConnectionInfo connectionInfo,
        ITreeSqlCache cache,
        TreeSqlConnectionDerivativeDependencies dependencies,
        List<ITableView> views
    ) {
        this.dataLayer = dataLayer;
        this.connectionInfo = connectionInfo;
        this.cache = cache;
        this.dependencies = dependencies;
        this.views = views;
    }

    @Override
    public void doImport(Path dir) {
        try (ITreeSqlConnection connection = dataLayer.createConnection(connectionInfo, dependencies, cache)) {
            // All tables share this transaction; commit is reached only if every table loads
            // without an exception.
            connection.beginTransaction();
            for (ITableView view : views) {
                Path file = dir.resolve(AnalyticsStorageExporter.fileName(view));
                // The version table is skipped even when its file is present, and a missing file
                // leaves that table untouched.
                if (!AnalyticsStorageExporter.exported(view) || !Files.exists(file)) {
                    continue;
                }
                List<ShortName> fields = AnalyticsStorageExporter.columns(view);

                // The list is raw because the batch mixes a delete construct with insert
                // constructs.
                List dml = new ArrayList<>();
                // The delete comes before the inserts so the file's rows replace the table's rows
                // instead of adding to them.
                dml.add(delete(view.name(), null));
                // A column absent from a JSON object is inserted as null, and keys that are not
                // columns of the view are ignored.
                for (Map<String, Object> row : AnalyticsStorageExporter.MAPPER.readValue(file.toFile(), ROWS)) {
                    List<Object> values = new ArrayList<>();
                    for (ShortName field : fields) {
                        values.add(row.get(field.getNamePlain()));
                    }
                    dml.add(insert(into(view.name()), columns(fields), constants(values)));
                }
                connection.executeDmlBatch(dml);
            }
            connection.commit();
        } catch (IOException e) {
            // A JSON read failure surfaces as `AnalyticsStorageException` after the transaction
            // has begun, and commit is never reached.
            throw new AnalyticsStorageException(e);
        }
    }
}
