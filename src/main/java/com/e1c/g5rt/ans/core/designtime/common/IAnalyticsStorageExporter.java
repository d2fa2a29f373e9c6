/*
 * Writes storage contents through a file writer into a directory obtained from a supplier.
 */
package com.e1c.g5rt.ans.core.designtime.common;

import java.nio.file.Path;

import java8.util.function.Supplier;

public interface IAnalyticsStorageExporter {

    void doExport(Supplier<Path> dir, IAnalyticsStorageExporterFileWriter fileWriter);
}
