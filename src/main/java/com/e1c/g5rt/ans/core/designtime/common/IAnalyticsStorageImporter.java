/*
 * Loads analytics storage contents from files in the given directory.
 */
package com.e1c.g5rt.ans.core.designtime.common;

import java.nio.file.Path;

public interface IAnalyticsStorageImporter {

    void doImport(Path dir);
}
