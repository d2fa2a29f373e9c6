/*
 * Checks the settings that AnalyticsStorage keeps and the round trip of its export and import.
 * Each storage sits on its own in-memory database from TestDatabases.
 */
package com.e1c.g5rt.ans.core.designtime.common;

import static com.e1c.g5rt.ans.core.designtime.common.TestDatabases.CONNECTIONS;
import static com.e1c.g5rt.ans.core.designtime.common.TestDatabases.DATA_LAYER;
import static com.e1c.g5rt.ans.core.designtime.common.TestDatabases.insertRow;
import static com.e1c.g5rt.ans.core.designtime.common.TestDatabases.newDatabase;
import static com.e1c.g5rt.ans.core.designtime.common.TestDatabases.newStorage;
import static com.e1c.g5rt.ans.core.designtime.common.TestDatabases.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.e1c.g5.datalayer.views.ITableView;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnalyticsStorageTest {

    /**
     * Writes each exported file into location under its own name and closes the file before
     * returning. The lambda cannot throw a checked IOException, so it rethrows it unchecked.
     */
    private static final IAnalyticsStorageExporterFileWriter FILE_WRITER = (location, fileName, writer) -> {
        try (OutputStream output = Files.newOutputStream(location.resolve(fileName))) {
            writer.accept(output);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    };

    @Test
    void setInsertsAndChangesASetting() {
        AnalyticsStorage storage = newStorage();

        storage.set("theme", "dark");
        assertEquals("dark", storage.get("theme"));

        // A second set of the same key is expected to replace the earlier value.
        storage.set("theme", "light");
        assertEquals("light", storage.get("theme"));
        assertNull(storage.get("never set"));
    }

    @Test
    void importHoldsTheRowsThatWereExported(@TempDir Path dir) {
        AnalyticsStorage source = newStorage();
        source.set("theme", "dark");
        // A dataVersion of "1" differs from the empty value the conversion test expects, so the
        // round trip checks a value of its own; every table gets one row.
        insertRow(source.connectionInfo(), AnalyticsSchema.ANS_OBJ_STORAGE_VIEW,
            Map.of("id", "o1", "type", "t", "data", "d", "owner", "w", "deleteId", "", "dataVersion", "1"));
        insertRow(source.connectionInfo(), AnalyticsSchema.ANS_OBJ_STORAGE_PROPS_VIEW,
            Map.of("id", "o1", "prop", "p", "value", "v"));
        insertRow(source.connectionInfo(), AnalyticsSchema.ANS_LINKS_VIEW,
            Map.of("fromId", "o1", "toId", "o2", "status", 1, "linkType", 2, "deleteId", ""));
        insertRow(source.connectionInfo(), AnalyticsSchema.ANS_RIGHTS_VIEW,
            Map.of("objId", "o1", "rightType", 3, "allowedId", "u"));
        AnalyticsStorage target = newStorage();
        // Only the target holds this setting. The check at the end expects import to remove it, so
        // import must replace the target's rows rather than merge with them.
        target.set("only here", "x");

        source.getExporter().doExport(() -> dir, FILE_WRITER);
        target.getImporter().doImport(dir);

        for (ITableView view : AnalyticsSchema.SCHEMA) {
            List<Map<String, Object>> exported = rows(source.connectionInfo(), view);
            // The view's name, given as the message, tells which table differs.
            assertEquals(exported, rows(target.connectionInfo(), view), view.name());
        }
        assertNull(target.get("only here"));
    }

    @Test
    void exporterOfADatabaseWithoutStorageWritesNothing(@TempDir Path dir) {
        List<String> written = new ArrayList<>();

        // A blank database holds no storage. The writer here only records file names, and none are
        // expected.
        new AnalyticsStorage(DATA_LAYER, CONNECTIONS, newDatabase())
            .getExporter()
            .doExport(() -> dir, (location, fileName, writer) -> written.add(fileName));

        assertEquals(List.of(), written);
    }
}
