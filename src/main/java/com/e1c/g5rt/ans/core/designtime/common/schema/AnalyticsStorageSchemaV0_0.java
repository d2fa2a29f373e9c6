package com.e1c.g5rt.ans.core.designtime.common.schema;

import static com.e1c.g5.datalayer.types.misc.ShortNameUtil.sysEnName;
import static com.e1c.g5.datalayer.views.construction.Views.number;
import static com.e1c.g5.datalayer.views.construction.Views.string;
import static com.e1c.g5.datalayer.views.construction.Views.sysName;
import static com.e1c.g5rt.types.utils.QNames.inSys;

import com.e1c.g5.datalayer.StandaloneDerivativeDependenciesCreator;
import com.e1c.g5.datalayer.TreeSqlConnectionDerivativeDependencies;
import com.e1c.g5.datalayer.views.ITableView;
import com.e1c.g5.datalayer.views.construction.SystemViews;
import com.e1c.g5.datalayer.views.construction.Views;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java8.util.Lists;

/**
 * Node storage schema, version 0.0.
 */
public final class AnalyticsStorageSchemaV0_0
{
    /** Table name of node storage. */
    public static final String STORAGE = "_DD_OBJ_STORAGE";

    /** Field name of identifier of a node. */
    public static final String STORAGE_ID = "_id";

    /** Field name for type of a node. */
    public static final String STORAGE_TYPE = "_type";

    /** Field name for data of a node. */
    public static final String STORAGE_DATA = "_data";

    /** Field name for owner identifier of a node. */
    public static final String STORAGE_OWNER = "_owner";

    /** Identifier max length {@link #STORAGE_ID} in storage. */
    public static final int ID_LENGTH = 160;

    /**
     * Nodes are keyed only by _id, so an id of up to ID_LENGTH (160) characters must be unique in
     * this table. Type and owner share the same 160 limit, while data is declared with length 0
     * rather than ID_LENGTH.
     */
    public static final ITableView STORAGE_VIEW = SystemViews.systemView(STORAGE,
        Views.keyFields(SystemViews.systemField(sysName(STORAGE_ID), string(ID_LENGTH))),
        Views.fields(
            SystemViews.systemField(sysName(STORAGE_TYPE), string(ID_LENGTH)),
            SystemViews.systemField(sysName(STORAGE_DATA), string(0)),
            SystemViews.systemField(sysName(STORAGE_OWNER), string(ID_LENGTH))));

    /** Table name for properties of nodes in {@link #STORAGE} table. */
    public static final String STORAGE_PROPS = "_DD_OBJ_STORAGE_PROPS";

    /** Key field name for identifier in {@link #STORAGE_PROPS}. */
    public static final String STORAGE_PROPS_ID = "_id";

    /** Key field name for property key in {@link #STORAGE_PROPS}. */
    public static final String STORAGE_PROPS_PROP = "_prop";

    /** Value field name for property value in {@link #STORAGE_PROPS}. */
    public static final String STORAGE_PROPS_VALUE = "_value";

    /**
     * The composite key of node id and property key allows one value per property of a node. Both
     * key parts are capped at ID_LENGTH.
     */
    public static final ITableView PROP_STORAGE_VIEW = SystemViews.systemView(STORAGE_PROPS,
        Views.keyFields(
            SystemViews.systemField(sysName(STORAGE_PROPS_ID), string(ID_LENGTH)),
            SystemViews.systemField(sysName(STORAGE_PROPS_PROP), string(ID_LENGTH))),
        Views.fields(SystemViews.systemField(sysName(STORAGE_PROPS_VALUE), string(0))));

    /** Table name of settings. */
    public static final String SETTING = "_DD_SETTINGS";

    /** Key field name for setting name (key). */
    public static final String SETTING_NAME = "_name";

    /** Value field name for setting value. */
    public static final String SETTING_VALUE = "_value";

    /**
     * The setting name is the only key field, so each name can hold a single value.
     */
    public static final ITableView SETTINGS_VIEW = SystemViews.systemView(SETTING,
        Views.keyFields(
            SystemViews.systemField(sysName(SETTING_NAME), string(ID_LENGTH))),
        Views.fields(SystemViews.systemField(sysName(SETTING_VALUE), string(0))));

    /** Table name for storing links between nodes. */
    public static final String LINKS = "_ANS_LINKS";

    /** Field name for id of from-node. */
    public static final String LINKS_FROM_ID = "_fromId";

    /** Field name for id of to-node. */
    public static final String LINKS_TO_ID = "_toId";

    /** Field name for status of a link. */
    public static final String LINKS_STATUS = "_status";

    /**
     * The links table declares no key fields, so nothing at the table level rejects a repeated
     * from/to pair. Lookups by either end rely on the two indices.
     */
    public static final ITableView LINKS_VIEW = SystemViews.systemView(LINKS,
        Views.keyFields(),
        Views.fields(
            SystemViews.systemField(sysName(LINKS_FROM_ID), string(ID_LENGTH)),
            SystemViews.systemField(sysName(LINKS_TO_ID), string(ID_LENGTH)),
            SystemViews.systemField(sysName(LINKS_STATUS), number(10))),
        Views.indices(
            Views.index(inSys("from_index"), sysEnName(LINKS_FROM_ID)),
            Views.index(inSys("to_index"), sysEnName(LINKS_TO_ID))));

    /** Immutable list of all views of this schema version. */
    public static final ImmutableList<ITableView> SCHEMA =
            ImmutableList.of(STORAGE_VIEW, PROP_STORAGE_VIEW, SETTINGS_VIEW, LINKS_VIEW);

    /** Database dependencies for this schema version. */
    public static final TreeSqlConnectionDerivativeDependencies DEPENDENCIES =
            StandaloneDerivativeDependenciesCreator.createDerivativeDependencies(SCHEMA);

    /** Map of renames to version 2 schema. */
    public static final ImmutableMap<String,String> RENAMES_TO_V2 = createRenames();

    /**
     * Only holds constants and is never instantiated.
     */
    private AnalyticsStorageSchemaV0_0()
    {
        //empty
    }

    /**
     * Builds the rename map once, during class initialization. ImmutableMap.Builder.build() throws
     * on a repeated key, so callers that reuse the overload below must not put the same old names
     * again.
     */
    private static ImmutableMap<String,String> createRenames()
    {
        ImmutableMap.Builder<String,String> result = new ImmutableMap.Builder<>();
        createRenames(result);
        return result.build();
    }

    /* package */ static void createRenames(ImmutableMap.Builder<String,String> result)
    {
        // Keys are the old names without the leading underscore, and values are this version's
        // names. Each table rename is followed by its fields, which are also given without
        // underscores.
        result.put("ANS_OBJ_STORAGE", STORAGE);
        SchemaUtils.addFields(result, "ANS_OBJ_STORAGE", Lists.of("id", "type", "data", "owner")); //NON-NLS

        result.put("ANS_OBJ_STORAGE_PROPS", STORAGE_PROPS);
        SchemaUtils.addFields(result, "ANS_OBJ_STORAGE_PROPS", Lists.of("id", "prop", "value")); //NON-NLS

        result.put("ANS_SETTINGS", SETTING);
        SchemaUtils.addFields(result, "ANS_SETTINGS", Lists.of("name", "value")); //NON-NLS

        result.put("ANS_LINKS", LINKS);
        SchemaUtils.addFields(result, "ANS_LINKS", Lists.of("fromId", "toId", "status")); //NON-NLS
    }
}
