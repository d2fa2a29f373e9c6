/*
 * Defines schema version 0.5 of the analytics storage by reusing the four table views of version
 * 0.4 and adding an object rights table whose table and field names carry a leading underscore.
 * The five views make up SCHEMA, and DEPENDENCIES is derived from SCHEMA when the class loads.
 * RENAMES_TO_V2 pairs the unprefixed rights names as keys with the prefixed names used here, on
 * top of the pairs that version 0.4 adds.
 */
package com.e1c.g5rt.ans.core.designtime.common.schema;

import static com.e1c.g5rt.ans.core.designtime.common.schema.AnalyticsStorageSchemaV0_0.ID_LENGTH;

import com.e1c.g5.datalayer.StandaloneDerivativeDependenciesCreator;
import com.e1c.g5.datalayer.TreeSqlConnectionDerivativeDependencies;
import com.e1c.g5.datalayer.views.ITableView;
import com.e1c.g5.datalayer.views.construction.SystemViews;
import com.e1c.g5.datalayer.views.construction.Views;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java8.util.Lists;

public final class AnalyticsStorageSchemaV0_5
{

    public static final ITableView STORAGE_VIEW = AnalyticsStorageSchemaV0_4.STORAGE_VIEW;

    public static final ITableView PROP_STORAGE_VIEW = AnalyticsStorageSchemaV0_4.PROP_STORAGE_VIEW;

    public static final ITableView SETTINGS_VIEW = AnalyticsStorageSchemaV0_4.SETTINGS_VIEW;

    public static final ITableView LINKS_VIEW = AnalyticsStorageSchemaV0_4.LINKS_VIEW;

    public static final String RIGHTS = "_ANS_OBJ_RIGHTS";
    public static final String RIGHTS_OBJ_ID = "_objId";
    public static final String RIGHTS_RIGHT_TYPE = "_rightType";
    public static final String RIGHTS_AllOWED_ID = "_allowedId";
    /**
     * Every column is part of the key and the field list is empty, so a row is just one distinct
     * triple of object id, right type and allowed id. The two id columns use ID_LENGTH from
     * version 0.0.
     */
    public static final ITableView RIGHTS_VIEW = SystemViews.systemView(RIGHTS, Views.keyFields(
        SystemViews.systemField(Views.sysName(RIGHTS_OBJ_ID), Views.string(ID_LENGTH)),
        SystemViews.systemField(Views.sysName(RIGHTS_RIGHT_TYPE), Views.number(10)),
        SystemViews.systemField(Views.sysName(RIGHTS_AllOWED_ID), Views.string(ID_LENGTH))
    ), Views.fields());

    public static final ImmutableList<ITableView> SCHEMA = //
        ImmutableList.of(STORAGE_VIEW, PROP_STORAGE_VIEW, SETTINGS_VIEW, LINKS_VIEW, RIGHTS_VIEW);

    /**
     * Reads SCHEMA by its simple name, so it has to stay below it; both are computed once, when
     * the class loads.
     */
    public static final TreeSqlConnectionDerivativeDependencies DEPENDENCIES = //
        StandaloneDerivativeDependenciesCreator.createDerivativeDependencies(SCHEMA);

    private AnalyticsStorageSchemaV0_5()
    {

    }

    public static final ImmutableMap<String, String> RENAMES_TO_V2 = createRenames();

    static ImmutableMap<String, String> createRenames()
    {

        // Version 0.4's entries go in first. Guava's build() rejects a key that was put twice, so
        // a rights entry repeating one of them would fail class initialisation.
        ImmutableMap.Builder<String, String> mapBuilder = new ImmutableMap.Builder<>();
        AnalyticsStorageSchemaV0_4.createRenames(mapBuilder);
        mapBuilder.put("ANS_OBJ_RIGHTS", RIGHTS);
        SchemaUtils
            .addFields(mapBuilder, "ANS_OBJ_RIGHTS", Lists.of("objId", "rightType", "allowedId"));
        return mapBuilder.build();
    }
}
