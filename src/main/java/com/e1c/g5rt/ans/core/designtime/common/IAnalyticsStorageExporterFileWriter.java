/*
 * Writes one named file under a location, giving the writer callback an output stream.
 */
package com.e1c.g5rt.ans.core.designtime.common;

import java.io.OutputStream;
import java.nio.file.Path;

import java8.util.function.Consumer;

public interface IAnalyticsStorageExporterFileWriter {

    void write(Path location, String fileName, Consumer<OutputStream> writer);
}
