/*
 * Checks that each way of setting up the analytics storage ends at version 3: creating it in a
 * blank database, converting a version 1 storage, and migrating a legacy layout for the first
 * time. Each test takes a fresh in-memory database from TestDatabases and builds the starting
 * tables with simpleMigrate from an empty list. It fills those tables with insertRow, runs one
 * AnalyticsStorageCreator call, and reads the result back by view with rows and version.
 */
package com.e1c.g5rt.ans.core.designtime.common;

import static com.e1c.g5rt.ans.core.designtime.common.TestDatabases.CONNECTIONS;
import static com.e1c.g5rt.ans.core.designtime.common.TestDatabases.DATA_LAYER;
import static com.e1c.g5rt.ans.core.designtime.common.TestDatabases.insertRow;
import static com.e1c.g5rt.ans.core.designtime.common.TestDatabases.newDatabase;
import static com.e1c.g5rt.ans.core.designtime.common.TestDatabases.rows;
import static com.e1c.g5rt.ans.core.designtime.common.TestDatabases.version;
import static java.util.Map.entry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.e1c.g5.datalayer.views.ITableView;
import com.e1c.g5.treesql.dsl.QueryConstruct;
import com.e1c.g5.treesql.execution.ITreeSqlConnection;
import com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_0;
import com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_1;
import com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_2;
import com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_3;
import com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_4;
import com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_5;
import com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV1;
import com.e1c.g5rt.datalayer.database.IDatabaseConnectionInfo;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

class AnalyticsStorageCreatorTest {

    /** The value of each column of the legacy layouts. */
    private static final Map<String, Object> LEGACY_VALUES = Map.ofEntries(
        entry("_id", "o1"), entry("_type", "t"), entry("_data", "d"), entry("_owner", "w"), entry("_deleteId", "x"),
        entry("_prop", "p"), entry("_value", "v"), entry("_name", "s"),
        entry("_fromId", "o1"), entry("_toId", "o2"), entry("_status", 1), entry("_link_type", 2),
        entry("_linkType", 2), entry("_processing", 5), entry("_delete_id", "x"),
        entry("_objId", "o1"), entry("_rightType", 3), entry("_allowedId", "u"));

    @Test
    void createStorageMakesTheActualVersion() {
        IDatabaseConnectionInfo info = newDatabase();
        assertEquals(0, version(info));

        AnalyticsStorageCreator.createStorage(DATA_LAYER, info);

        assertEquals(3, version(info));
    }

    @Test
    void versionOfAnEmptyVersionTableIsAnError() {
        IDatabaseConnectionInfo info = newDatabase();
        AnalyticsStorageCreator.createStorage(DATA_LAYER, info);
        try (ITreeSqlConnection connection = new AnalyticsStorage(DATA_LAYER, CONNECTIONS, info).getConnection()) {
            // Empties the version table but keeps it; the try block closes this connection before
            // the version is read.
            connection.executeDml(QueryConstruct.delete("ANS_STORAGE_VERSION", null));
        }

        // A blank database reads as 0, but a version table that exists with no row in it is
        // expected to throw.
        assertThrows(AnalyticsStorageException.class, () -> version(info));
    }

    @Test
    void unknownSchemaVersionIsAnError() {
        assertThrows(IllegalArgumentException.class, () -> AnalyticsSchema.schemaByVersion(0));
    }

    @Test
    void convertKeepsTheRowsOfVersion1() {
        IDatabaseConnectionInfo info = newDatabase();
        DATA_LAYER.simpleMigrate(info, Collections.emptyList(), AnalyticsStorageSchemaV1.SCHEMA);
        insertRow(info, AnalyticsStorageSchemaV1.ANS_STORAGE_VERSION_VIEW, Map.of("version", 1));
        insertRow(info, AnalyticsStorageSchemaV1.ANS_OBJ_STORAGE_VIEW,
            Map.of("id", "o1", "type", "t", "data", "d", "owner", "w", "deleteId", "x"));

        AnalyticsStorageCreator.convert(DATA_LAYER, info);

        assertEquals(3, version(info));
        // The object row is expected to come through unchanged apart from the new dataVersion
        // column, which must read as an empty string; the rights table must stay empty.
        assertEquals(
            List.of(Map.of("id", "o1", "type", "t", "data", "d", "owner", "w", "deleteId", "x", "dataVersion", "")),
            rows(info, AnalyticsSchema.ANS_OBJ_STORAGE_VIEW));
        assertEquals(List.of(), rows(info, AnalyticsSchema.ANS_RIGHTS_VIEW));
    }

    /**
     * Each row gives a legacy layout and the expected link type, link delete id and object delete
     * id after migration. LEGACY_VALUES always offers link type 2 and delete id "x". For V0_0 the
     * expected 0 and empty strings therefore mean those values must not come from its rows. From
     * V0_1 on, link type 2 is expected to survive; from V0_2 on, the link delete id "x" too; from
     * V0_4 on, the object delete id as well.
     */
    static Stream<Arguments> legacyLayouts() {
        return Stream.of(
            Arguments.of(AnalyticsStorageSchemaV0_0.SCHEMA, 0, "", ""),
            Arguments.of(AnalyticsStorageSchemaV0_1.SCHEMA, 2, "", ""),
            Arguments.of(AnalyticsStorageSchemaV0_2.SCHEMA, 2, "x", ""),
            Arguments.of(AnalyticsStorageSchemaV0_3.SCHEMA, 2, "x", ""),
            Arguments.of(AnalyticsStorageSchemaV0_4.SCHEMA, 2, "x", "x"),
            Arguments.of(AnalyticsStorageSchemaV0_5.SCHEMA, 2, "x", "x"));
    }

    @ParameterizedTest
    @MethodSource("legacyLayouts")
    void migrateFirstTimeMovesTheRowsOfALegacyLayout(
        List<ITableView> legacy, int linkType, String linkDeleteId, String objectDeleteId
    ) {
        IDatabaseConnectionInfo info = newDatabase();
        DATA_LAYER.simpleMigrate(info, Collections.emptyList(), legacy);
        // Puts one row in each table of the layout, holding whatever values that table's columns
        // find in LEGACY_VALUES.
        legacy.forEach(view -> insertRow(info, view, LEGACY_VALUES));
        assertEquals(0, version(info));

        AnalyticsStorageCreator.migrateFirstTime(DATA_LAYER, CONNECTIONS, info);

        assertEquals(3, version(info));
        assertEquals(
            List.of(Map.of("id", "o1", "type", "t", "data", "d", "owner", "w",
                "deleteId", objectDeleteId, "dataVersion", "")),
            rows(info, AnalyticsSchema.ANS_OBJ_STORAGE_VIEW));
        assertEquals(List.of(Map.of("id", "o1", "prop", "p", "value", "v")),
            rows(info, AnalyticsSchema.ANS_OBJ_STORAGE_PROPS_VIEW));
        // Numbers read back as BigDecimal, so the expected map must use BigDecimal as well:
        // Integer 1 would not equal BigDecimal 1, and the assertion would fail.
        assertEquals(
            List.of(Map.of("fromId", "o1", "toId", "o2", "status", BigDecimal.ONE,
                "linkType", BigDecimal.valueOf(linkType), "deleteId", linkDeleteId)),
            rows(info, AnalyticsSchema.ANS_LINKS_VIEW));
        // Only V0_5 is expected to carry rights rows. The == comparison suffices because each
        // argument row passes the schema constant itself.
        assertEquals(
            legacy == AnalyticsStorageSchemaV0_5.SCHEMA
                ? List.of(Map.of("objId", "o1", "rightType", BigDecimal.valueOf(3), "allowedId", "u"))
                : List.of(),
            rows(info, AnalyticsSchema.ANS_RIGHTS_VIEW));

        // LEGACY_VALUES puts "s" under _name and "v" under _value, so a legacy name and value row
        // is expected to become the setting s with value v.
        assertEquals("v", new AnalyticsStorage(DATA_LAYER, CONNECTIONS, info).get("s"));
    }
}
