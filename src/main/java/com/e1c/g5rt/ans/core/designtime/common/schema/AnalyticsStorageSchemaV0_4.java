/*
 * Describes storage schema 0.4. The node storage table gains a string delete id column, and the
 * links table drops the processing column it had since version 0.2. Link type and delete id keep
 * their 0.3 names. The property and settings views are the 0.3 objects, while the storage and
 * links views are built anew from the 0.0 column constants plus the 0.3 link constants. The rename
 * map is the complete 0.3 map plus one more entry for the storage delete id, and it is built once
 * during class initialisation.
 */
package com.e1c.g5rt.ans.core.designtime.common.schema;

import static com.e1c.g5.datalayer.types.misc.ShortNameUtil.sysEnName;
import static com.e1c.g5.datalayer.views.construction.Views.number;
import static com.e1c.g5.datalayer.views.construction.Views.string;
import static com.e1c.g5.datalayer.views.construction.Views.sysName;
import static com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_0.ID_LENGTH;
import static com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_0.LINKS;
import static com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_0.LINKS_FROM_ID;
import static com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_0.LINKS_STATUS;
import static com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_0.LINKS_TO_ID;
import static com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_0.STORAGE_DATA;
import static com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_0.STORAGE_ID;
import static com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_0.STORAGE_OWNER;
import static com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_0.STORAGE_TYPE;
import static com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_3.LINKS_DELETE_ID;
import static com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_3.LINKS_TYPE;
import static com.e1c.g5rt.types.utils.QNames.inSys;

import com.e1c.g5.datalayer.StandaloneDerivativeDependenciesCreator;
import com.e1c.g5.datalayer.TreeSqlConnectionDerivativeDependencies;
import com.e1c.g5.datalayer.views.ITableView;
import com.e1c.g5.datalayer.views.construction.SystemViews;
import com.e1c.g5.datalayer.views.construction.Views;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

/**
 * Storage schema version 0.4: adds a delete id field to the node storage table
 * and drops the processing field from the links table of version 0.3.
 */
public final class AnalyticsStorageSchemaV0_4
{
    /**
     * Same table name as in version 0.0; it is redeclared here because the storage view is rebuilt
     * with an added column.
     */
    public static final String STORAGE = "_DD_OBJ_STORAGE";

    /**
     * Holds the same string "_deleteId" as the 0.3 links delete id constant, but it names a column
     * of the node storage table, not the links table.
     */
    public static final String STORAGE_DELETE_ID = "_deleteId";

    /**
     * The key and the next three columns match version 0.0, with id as the key, then type, data
     * and owner; delete id is appended as a string of ID_LENGTH like the other id columns.
     */
    public static final ITableView STORAGE_VIEW = SystemViews.systemView(STORAGE,
        Views.keyFields(SystemViews.systemField(sysName(STORAGE_ID), string(ID_LENGTH))),
        Views.fields(
            SystemViews.systemField(sysName(STORAGE_TYPE), string(ID_LENGTH)),
            SystemViews.systemField(sysName(STORAGE_DATA), string(0)),
            SystemViews.systemField(sysName(STORAGE_OWNER), string(ID_LENGTH)),
            SystemViews.systemField(sysName(STORAGE_DELETE_ID), string(ID_LENGTH))));

    /**
     * Property and settings layouts have stayed the same object since version 0.0, passed along
     * through every version.
     */
    public static final ITableView PROP_STORAGE_VIEW = AnalyticsStorageSchemaV0_3.PROP_STORAGE_VIEW;

    public static final ITableView SETTINGS_VIEW = AnalyticsStorageSchemaV0_3.SETTINGS_VIEW;

    /**
     * LINKS here is the 0.0 constant, with the same value as the links table name declared in
     * versions 0.1 to 0.3. The field list is the 0.3 one minus processing.
     */
    public static final ITableView LINKS_VIEW = SystemViews.systemView(LINKS,
        Views.keyFields(),
        Views.fields(
            SystemViews.systemField(sysName(LINKS_FROM_ID), string(ID_LENGTH)),
            SystemViews.systemField(sysName(LINKS_TO_ID), string(ID_LENGTH)),
            SystemViews.systemField(sysName(LINKS_STATUS), number(10)),
            SystemViews.systemField(sysName(LINKS_TYPE), number(10)),
            SystemViews.systemField(sysName(LINKS_DELETE_ID), string(ID_LENGTH))),
        Views.indices(
            Views.index(inSys("from_index"), sysEnName(LINKS_FROM_ID)),
            Views.index(inSys("to_index"), sysEnName(LINKS_TO_ID))));

    /**
     * Lists the views in the same order as every earlier version: storage, properties, settings,
     * links.
     */
    public static final ImmutableList<ITableView> SCHEMA =
            ImmutableList.of(STORAGE_VIEW, PROP_STORAGE_VIEW, SETTINGS_VIEW, LINKS_VIEW);

    /**
     * Must stay below SCHEMA, because static fields initialise in textual order and the call would
     * otherwise receive null.
     */
    public static final TreeSqlConnectionDerivativeDependencies DEPENDENCIES =
            StandaloneDerivativeDependenciesCreator.createDerivativeDependencies(SCHEMA);

    public static final ImmutableMap<String,String> RENAMES_TO_V2 = createRenames();

    private AnalyticsStorageSchemaV0_4()
    {
        //empty
    }

    private static ImmutableMap<String,String> createRenames()
    {
        ImmutableMap.Builder<String,String> result = new ImmutableMap.Builder<>();

        // Fills the builder through the package-level overload below, the same pattern version 0.3
        // uses.
        createRenames(result);

        return result.build();
    }

    /* package */ static void createRenames(ImmutableMap.Builder<String,String> result)
    {
        // Takes the whole 0.3 map, links entries included, so the links renames here also point at
        // "_linkType" and "_deleteId".
        AnalyticsStorageSchemaV0_3.createRenames(result);
        // The 0.3 map put deleteId only under ANS_LINKS. This adds it under the old storage table
        // name, pointing at the new storage column.
        result.put("ANS_OBJ_STORAGE.deleteId", STORAGE_DELETE_ID);
    }
}
