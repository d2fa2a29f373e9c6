/*
 * Describes schema version 3 of the analytics storage, which keeps every version 2 table except
 * the object store, where it adds a dataVersion column that defaults to the empty string. New
 * static ANS_OBJ_STORAGE_VIEW, ANS_OBJ_STORAGE_COLUMNS, SCHEMA and DEPENDENCIES fields hide the
 * inherited ones. The three interface methods are overridden so that an instance returns these
 * fields rather than version 2's.
 */
package com.e1c.g5rt.ans.core.designtime.common.schema;

import static com.e1c.g5.datalayer.types.misc.ShortNameUtil.sysEnName;
import static com.e1c.g5.datalayer.views.construction.SystemViews.systemField;
import static com.e1c.g5.datalayer.views.construction.SystemViews.systemView;
import static com.e1c.g5.datalayer.views.construction.Views.defaultValue;
import static com.e1c.g5.datalayer.views.construction.Views.fields;
import static com.e1c.g5.datalayer.views.construction.Views.keyFields;
import static com.e1c.g5.datalayer.views.construction.Views.string;
import static com.e1c.g5.datalayer.views.construction.Views.sysName;

import com.e1c.g5.datalayer.StandaloneDerivativeDependenciesCreator;
import com.e1c.g5.datalayer.TreeSqlConnectionDerivativeDependencies;
import com.e1c.g5.datalayer.misc.ShortName;
import com.e1c.g5.datalayer.views.ITableView;
import com.google.common.collect.ImmutableList;

import java.util.List;

import java8.util.Lists;

/**
 * V3 of Analytics Storage schema.
 */
public class AnalyticsStorageSchemaV3 extends AnalyticsStorageSchemaV2
{

    public static final String STORAGE_DATA_VERSION = "dataVersion";

    /**
     * Hides the version 2 field of the same name. Code that names
     * AnalyticsStorageSchemaV2.ANS_OBJ_STORAGE_VIEW still gets the five-column version 2 view.
     */
    public static final ITableView ANS_OBJ_STORAGE_VIEW = systemView(ANS_OBJ_STORAGE_TABLE_NAME, //
        keyFields(systemField(sysName(STORAGE_ID), string(ID_LENGTH))), //
        fields(systemField(sysName(STORAGE_TYPE), string(ID_LENGTH)),//
            systemField(sysName(STORAGE_DATA), string(0)), //
            systemField(sysName(STORAGE_OWNER), string(ID_LENGTH)), //
            systemField(sysName(STORAGE_DELETE_ID), string(ID_LENGTH)),
            systemField(sysName(STORAGE_DATA_VERSION), string(ID_LENGTH), defaultValue(""))));

    public static final List<ShortName> ANS_OBJ_STORAGE_COLUMNS =
        Lists.of(sysEnName(STORAGE_ID), sysEnName(STORAGE_TYPE), sysEnName(STORAGE_DATA),
            sysEnName(STORAGE_OWNER), sysEnName(STORAGE_DELETE_ID), sysEnName(STORAGE_DATA_VERSION));

    /**
     * ANS_OBJ_STORAGE_VIEW here resolves to this class's own six-column view, while the other five
     * views are the ones inherited from version 2.
     */
    public static final ImmutableList<ITableView> SCHEMA = //
        ImmutableList.of(ANS_STORAGE_VERSION_VIEW, ANS_OBJ_STORAGE_VIEW, //
            ANS_OBJ_STORAGE_PROPS_VIEW, ANS_SETTINGS_VIEW, ANS_LINKS_VIEW, ANS_RIGHTS_VIEW);

    public static final TreeSqlConnectionDerivativeDependencies DEPENDENCIES = //
        StandaloneDerivativeDependenciesCreator.createDerivativeDependencies(SCHEMA);

    @Override
    public int version()
    {

        return 3;
    }

    @Override
    public ImmutableList<ITableView> schema()
    {

        // This override is needed because version 2's schema() would return its own SCHEMA even
        // for a version 3 instance.
        return SCHEMA;
    }

    @Override
    public TreeSqlConnectionDerivativeDependencies dependencies()
    {

        return DEPENDENCIES;
    }
}
