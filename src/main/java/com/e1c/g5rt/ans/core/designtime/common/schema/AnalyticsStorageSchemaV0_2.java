/*
 * Describes storage schema 0.2, which keeps the node, property and settings views of version 0.1.
 * It rebuilds the links view with two more columns: a numeric processing column and a string
 * delete id column of ID_LENGTH. The rename map is assembled by chaining. The common renames pass
 * through version 0.1 down to version 0.0, and the links renames add the 0.1 link type entry
 * followed by a delete id entry. Version 0.3 calls createRenamesCommon here, so whatever that
 * helper puts also lands in the 0.3 map.
 */
package com.e1c.g5rt.ans.core.designtime.common.schema;

import static com.e1c.g5.datalayer.types.misc.ShortNameUtil.sysEnName;
import static com.e1c.g5.datalayer.views.construction.Views.number;
import static com.e1c.g5.datalayer.views.construction.Views.string;
import static com.e1c.g5.datalayer.views.construction.Views.sysName;
import static com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_0.ID_LENGTH;
import static com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_0.LINKS_FROM_ID;
import static com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_0.LINKS_STATUS;
import static com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_0.LINKS_TO_ID;
import static com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_1.LINKS_TYPE;
import static com.e1c.g5rt.types.utils.QNames.inSys;

import com.e1c.g5.datalayer.StandaloneDerivativeDependenciesCreator;
import com.e1c.g5.datalayer.TreeSqlConnectionDerivativeDependencies;
import com.e1c.g5.datalayer.views.ITableView;
import com.e1c.g5.datalayer.views.construction.SystemViews;
import com.e1c.g5.datalayer.views.construction.Views;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

/**
 * Storage schema version 0.2: adds processing and delete id fields to the links table of version 0.1.
 */
public final class AnalyticsStorageSchemaV0_2
{
    public static final ITableView STORAGE_VIEW = AnalyticsStorageSchemaV0_1.STORAGE_VIEW;

    public static final ITableView PROP_STORAGE_VIEW = AnalyticsStorageSchemaV0_1.PROP_STORAGE_VIEW;

    public static final ITableView SETTINGS_VIEW = AnalyticsStorageSchemaV0_1.SETTINGS_VIEW;

    /**
     * Same value as in versions 0.0 and 0.1, so the view still targets the one links table.
     */
    public static final String LINKS = "_ANS_LINKS";

    public static final String LINKS_PROCESSING = "_processing";

    /**
     * A string of ID_LENGTH like the from and to id columns, whereas processing is numeric like
     * status.
     */
    public static final String LINKS_DELETE_ID = "_delete_id";

    /**
     * Keeps the keyless layout and indices of version 0.1, with processing and delete id appended
     * after the link type column.
     */
    public static final ITableView LINKS_VIEW = SystemViews.systemView(LINKS,
        Views.keyFields(),
        Views.fields(
            SystemViews.systemField(sysName(LINKS_FROM_ID), string(ID_LENGTH)),
            SystemViews.systemField(sysName(LINKS_TO_ID), string(ID_LENGTH)),
            SystemViews.systemField(sysName(LINKS_STATUS), number(10)),
            SystemViews.systemField(sysName(LINKS_TYPE), number(10)),
            SystemViews.systemField(sysName(LINKS_PROCESSING), number(10)),
            SystemViews.systemField(sysName(LINKS_DELETE_ID), string(ID_LENGTH))),
        Views.indices(
            Views.index(inSys("from_index"), sysEnName(LINKS_FROM_ID)),
            Views.index(inSys("to_index"), sysEnName(LINKS_TO_ID))));

    public static final ImmutableList<ITableView> SCHEMA =
            ImmutableList.of(STORAGE_VIEW, PROP_STORAGE_VIEW, SETTINGS_VIEW, LINKS_VIEW);

    public static final TreeSqlConnectionDerivativeDependencies DEPENDENCIES =
            StandaloneDerivativeDependenciesCreator.createDerivativeDependencies(SCHEMA);

    public static final ImmutableMap<String,String> RENAMES_TO_V2 = createRenames();

    private AnalyticsStorageSchemaV0_2()
    {
        //empty
    }

    private static ImmutableMap<String,String> createRenames()
    {
        ImmutableMap.Builder<String,String> result = new ImmutableMap.Builder<>();
        createRenamesCommon(result);
        // Common entries go in first, then links entries, so the result holds, for example,
        // "ANS_LINKS.linkType" mapped to "_link_type" and "ANS_LINKS.deleteId" mapped to
        // "_delete_id".
        createRenamesLinks(result);
        return result.build();
    }

    /* package */ static void createRenamesCommon(ImmutableMap.Builder<String,String> result)
    {
        // Passes straight through to version 0.1, which in turn takes all of its entries from
        // version 0.0.
        AnalyticsStorageSchemaV0_1.createRenamesCommon(result);
    }

    /* package */ static void createRenamesLinks(ImmutableMap.Builder<String,String> result)
    {
        // Reuses the 0.1 link type entry, so in this version the link type target stays
        // "_link_type".
        AnalyticsStorageSchemaV0_1.createRenamesLinks(result);
        // Only delete id is added here; the processing column gets no entry in this map.
        result.put("ANS_LINKS.deleteId", LINKS_DELETE_ID);
    }
}
