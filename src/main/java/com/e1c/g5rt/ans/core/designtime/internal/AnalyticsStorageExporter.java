/*
 * Dumps the storage tables into JSON files, one file per table. `doExport` keeps one TreeSql
 * connection open for the whole run. For each view other than the version table, it selects all
 * the view's columns and collects every row into an ordered map keyed by plain column name. It
 * then gives the file writer a callback that serializes those rows with the shared `MAPPER`.
 * `AnalyticsStorageImporter` reuses `exported`, `fileName`, `columns` and `MAPPER`, so both sides
 * agree on which tables take part, how files are named and which keys a row carries.
 */
package com.e1c.g5rt.ans.core.designtime.internal;

import static com.e1c.g5.treesql.dsl.QueryConstruct.field;
import static com.e1c.g5.treesql.dsl.QueryConstruct.from;
import static com.e1c.g5.treesql.dsl.QueryConstruct.selectQuery;
import static com.e1c.g5.treesql.dsl.SelectList.select;

import com.e1c.g5.datalayer.IG5DataLayer;
import com.e1c.g5.datalayer.TreeSqlConnectionDerivativeDependencies;
import com.e1c.g5.datalayer.misc.ShortName;
import com.e1c.g5.datalayer.views.ITableView;
import com.e1c.g5.treesql.dsl.QueryConstruct;
import com.e1c.g5.treesql.execution.ITreeSqlConnection;
import com.e1c.g5.treesql.execution.ITreeSqlRow;
import com.e1c.g5.treesql.execution.ITreeSqlRowSet;
import com.e1c.g5.treesql.execution.cache.ITreeSqlCache;
import com.e1c.g5rt.ans.core.designtime.common.AnalyticsSchema;
import com.e1c.g5rt.ans.core.designtime.common.AnalyticsStorageException;
import com.e1c.g5rt.ans.core.designtime.common.IAnalyticsStorageExporter;
import com.e1c.g5rt.ans.core.designtime.common.IAnalyticsStorageExporterFileWriter;
import com.e1c.g5rt.datalayer.database.IDatabaseConnectionInfo;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import java8.util.function.Supplier;

/**
 * Writes each table of the storage but its version into a file of its own, as a JSON array of its rows.
 */
public class AnalyticsStorageExporter implements IAnalyticsStorageExporter {

    /**
     * Auto-close is off, so `writeValue` leaves the stream open and the file writer that opened it
     * stays responsible for closing it.
     */
    static final ObjectMapper MAPPER = new ObjectMapper().disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);

    private final IG5DataLayer dataLayer;
    private final IDatabaseConnectionInfo connectionInfo;
    private final ITreeSqlCache cache;
    private final TreeSqlConnectionDerivativeDependencies dependencies;
    private final List<ITableView> views;

    public AnalyticsStorageExporter(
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
    public void doExport(Supplier<Path> dir, IAnalyticsStorageExporterFileWriter fileWriter) {
        // The single connection serves every table and is closed after the last one or on the
        // first exception.
        try (ITreeSqlConnection connection = dataLayer.createConnection(connectionInfo, dependencies, cache)) {
            for (ITableView view : views) {
                if (!exported(view)) {
                    continue;
                }
                // The same column list drives both the SELECT list and the row reading, so each
                // JSON key matches a selected column.
                List<ShortName> columns = columns(view);
                List<QueryConstruct.Field> fields = new ArrayList<>();
                for (ShortName column : columns) {
                    fields.add(field(column));
                }

                // All rows of a table are held in memory before the file is written, so memory use
                // grows with the largest table.
                List<Map<String, Object>> rows = new ArrayList<>();
                try (ITreeSqlRowSet rowSet = connection.executeQuery(
                    selectQuery(
                        select(fields.toArray(new QueryConstruct.Field[0])),
                        from(view.name())
                    )
                )) {
                    for (ITreeSqlRow row : rowSet) {
                        // `LinkedHashMap` keeps the view's column order in each JSON object, and
                        // the importer reads values in that same order.
                        Map<String, Object> values = new LinkedHashMap<>();
                        for (ShortName column : columns) {
                            values.put(column.getNamePlain(), row.get(column.getNamePlain()));
                        }
                        rows.add(values);
                    }
                }

                // The row set is already closed here; the callback only serializes the collected
                // list. Jackson's `IOException` is wrapped because the `Consumer` cannot throw
                // checked exceptions.
                fileWriter.write(dir.get(), fileName(view), output -> {
                    try {
                        MAPPER.writeValue(output, rows);
                    } catch (IOException e) {
                        throw new AnalyticsStorageException(e);
                    }
                });
            }
        }
    }

    /**
     * The version belongs to the storage that imports, so its table is not exported.
     */
    static boolean exported(ITableView view) {
        // The version table is recognized only by an exact name match with the schema constant.
        return !view.name().equals(AnalyticsSchema.ANS_STORAGE_VERSION_TABLE_NAME);
    }

    static String fileName(ITableView view) {
        // A view named "T" maps to "T.json", and the importer looks for that same name.
        return view.name() + ".json";
    }

    /**
     * Column names come back in the view's declared order.
     */
    static List<ShortName> columns(ITableView view) {
        List<ShortName> columns = new ArrayList<>();
        for (ITableView.Field field : view.columns()) {
            columns.add(field.name());
        }
        return columns;
    }
}
