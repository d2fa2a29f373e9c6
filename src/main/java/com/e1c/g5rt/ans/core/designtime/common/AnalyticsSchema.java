/*
 * Keeps the known storage schema versions in a list, newest first, and looks up a version's table
 * list or connection dependencies by its number. Because the class extends
 * AnalyticsStorageSchemaV3, the static members other code reads through it, such as SCHEMA and
 * DEPENDENCIES, come from its supertypes.
 */
package com.e1c.g5rt.ans.core.designtime.common;

import com.e1c.g5.datalayer.TreeSqlConnectionDerivativeDependencies;
import com.e1c.g5.datalayer.views.ITableView;
import com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV1;
import com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV2;
import com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV3;
import com.e1c.g5rt.ans.core.designtime.common.schema.IAnalyticsStorageSchema;
import com.google.common.collect.ImmutableList;

import java.util.List;

public final class AnalyticsSchema extends AnalyticsStorageSchemaV3 {

    /**
     * Order matters: actualVersion reads index 0, so the newest schema must stay first.
     */
    private static final List<IAnalyticsStorageSchema> allSchemas =
        List.of(
            new AnalyticsStorageSchemaV3(),
            new AnalyticsStorageSchemaV2(),
            new AnalyticsStorageSchemaV1()
        );

    private AnalyticsSchema() {
    }

    public static int actualVersion() {
        return allSchemas.get(0).version();
    }

    /**
     * Scans the list for a matching version() and returns that schema's tables. An unknown number,
     * such as 0, throws IllegalArgumentException without a message.
     */
    public static ImmutableList<ITableView> schemaByVersion(int version) {
        for (IAnalyticsStorageSchema schema : allSchemas) {
            if (schema.version() == version) {
                return schema.schema();
            }
        }

        throw new IllegalArgumentException();
    }

    /**
     * Scans the list the same way as schemaByVersion, but returns the matching schema's
     * dependencies.
     */
    public static TreeSqlConnectionDerivativeDependencies dependendeciesByVersion(int version) {
        for (IAnalyticsStorageSchema schema : allSchemas) {
            if (schema.version() == version) {
                return schema.dependencies();
            }
        }

        throw new IllegalArgumentException();
    }
}
