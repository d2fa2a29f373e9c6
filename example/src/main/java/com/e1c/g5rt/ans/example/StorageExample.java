/*
 * Sets up a storage in an H2 database file, stores one setting, prints it back with the storage
 * version, and exports the storage into a folder. `main` builds the JDBC URL from the first
 * argument and creates the storage only when `getCurrentVersion` reports 0. It then uses one
 * `AnalyticsStorage` for `set`, `get` and the export. The exporter calls the nested `FileWriter`
 * once per file, and `FileWriter` creates the folder and hands the exporter's callback an open
 * stream.
 */
package com.e1c.g5rt.ans.example;

import com.e1c.g5.datalayer.IG5DataLayer;
import com.e1c.g5.datalayer.JdbcG5DataLayer;
import com.e1c.g5rt.ans.core.designtime.common.AnalyticsStorage;
import com.e1c.g5rt.ans.core.designtime.common.AnalyticsStorageCreator;
import com.e1c.g5rt.ans.core.designtime.common.IAnalyticsStorageExporterFileWriter;
import com.e1c.g5rt.datalayer.database.IDatabaseConnectionInfo;
import com.e1c.g5rt.datalayer.database.IDatabaseConnectionsManager;
import com.e1c.g5rt.datalayer.database.JdbcDatabaseConnectionsManager;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Does the host's part: a storage in an H2 database file, one setting set and read back, and an export.
 * Arguments: the database file, the setting's name, its value, the folder to export into.
 */
public final class StorageExample {

    public static void main(String[] args) {
        // The path is made absolute so the URL does not depend on the working directory: a
        // relative "data/db" becomes "jdbc:h2:" followed by its full path.
        String url = "jdbc:h2:" + Path.of(args[0]).toAbsolutePath();
        // The connection info is a lambda that yields the same URL on every call, and all three
        // storage calls share it.
        IDatabaseConnectionInfo info = () -> url;
        IG5DataLayer dataLayer = new JdbcG5DataLayer();
        IDatabaseConnectionsManager connectionsManager = new JdbcDatabaseConnectionsManager();

        // Creating only on version 0 lets the example run again on the same file without creating
        // the storage a second time.
        if (AnalyticsStorageCreator.getCurrentVersion(dataLayer, connectionsManager, info) == 0) {
            AnalyticsStorageCreator.createStorage(dataLayer, info);
        }

        AnalyticsStorage storage = new AnalyticsStorage(dataLayer, connectionsManager, info);
        storage.set(args[1], args[2]);
        System.out.println(args[1] + " = " + storage.get(args[1]) + ", storage version "
            + AnalyticsStorageCreator.getCurrentVersion(dataLayer, connectionsManager, info));

        Path dir = Path.of(args[3]);
        // The supplier always returns the same folder, and the exporter asks for it once per
        // exported table.
        storage.getExporter().doExport(() -> dir, new FileWriter());
        System.out.println("exported into " + dir.toAbsolutePath());
    }

    private static final class FileWriter implements IAnalyticsStorageExporterFileWriter {

        @Override
        public void write(Path location, String fileName, java8.util.function.Consumer<OutputStream> writer) {
            try {
                // The folder is created first so an export into a path that does not exist yet
                // still works; an existing folder is left as it is.
                Files.createDirectories(location);
                // Try-with-resources closes the file even when the callback throws; an existing
                // file of the same name is overwritten.
                try (OutputStream output = Files.newOutputStream(location.resolve(fileName))) {
                    writer.accept(output);
                }
            } catch (IOException e) {
                // `write` declares no checked exception, so I/O failures leave it unchecked.
                throw new UncheckedIOException(e);
            }
        }
    }
}
