/*
 * Describes schema version 2 of the analytics storage: the five tables of version 1 plus an object
 * rights table, with defaults added to the deleteId and linkType columns. Views and column lists
 * are static constants; SCHEMA gathers the six views, and DEPENDENCIES is derived from it once
 * when the class loads. The class is not final and ID_LENGTH is protected, which lets version 3
 * reuse these constants and replace only the storage table. Static fields cannot be overridden, so
 * any subclass that changes SCHEMA has to redefine the three interface methods.
 */
package com.e1c.g5rt.ans.core.designtime.common.schema;

import static com.e1c.g5.datalayer.types.misc.ShortNameUtil.sysEnName;
import static com.e1c.g5.datalayer.views.construction.SystemViews.integerId;
import static com.e1c.g5.datalayer.views.construction.SystemViews.systemField;
import static com.e1c.g5.datalayer.views.construction.SystemViews.systemView;
import static com.e1c.g5.datalayer.views.construction.Views.defaultValue;
import static com.e1c.g5.datalayer.views.construction.Views.fields;
import static com.e1c.g5.datalayer.views.construction.Views.index;
import static com.e1c.g5.datalayer.views.construction.Views.indices;
import static com.e1c.g5.datalayer.views.construction.Views.keyFields;
import static com.e1c.g5.datalayer.views.construction.Views.name;
import static com.e1c.g5.datalayer.views.construction.Views.number;
import static com.e1c.g5.datalayer.views.construction.Views.string;
import static com.e1c.g5.datalayer.views.construction.Views.sysName;
import static com.e1c.g5rt.types.utils.QNames.inSys;

import com.e1c.g5.datalayer.StandaloneDerivativeDependenciesCreator;
import com.e1c.g5.datalayer.TreeSqlConnectionDerivativeDependencies;
import com.e1c.g5.datalayer.misc.ShortName;
import com.e1c.g5.datalayer.types.misc.ShortNameUtil;
import com.e1c.g5.datalayer.views.ITableView;
import com.google.common.collect.ImmutableList;

import java.math.BigDecimal;
import java.util.List;

import java8.util.Lists;

/**
 * V2 of Analytics Storage schema.
 */
public class AnalyticsStorageSchemaV2 implements IAnalyticsStorageSchema
{

    /**
     * Version table name.
     */

    public static final String ANS_STORAGE_VERSION_TABLE_NAME = "ANS_STORAGE_VERSION";

    /**
     * Same version table as version 1: one integer key column and no other fields.
     */
    public static final ShortName VERSION_COLUMN_NAME = ShortNameUtil.sysEnName("version");
    /**
     * Version table view.
     */
    public static final ITableView ANS_STORAGE_VERSION_VIEW = systemView(ANS_STORAGE_VERSION_TABLE_NAME,
        keyFields(systemField(name(VERSION_COLUMN_NAME), integerId())), fields());

    /**
     * Storage table name.
     */
    public static final String ANS_OBJ_STORAGE_TABLE_NAME = "ANS_OBJ_STORAGE";
    /**
     * Filed name of storage id. Primary key.
     */
    public static final String STORAGE_ID = "id";
    /**
     * Filed name of storage type.
     */
    public static final String STORAGE_TYPE = "type";
    /**
     * Filed name for storage data.
     */
    public static final String STORAGE_DATA = "data";
    /**
     * Filed name for storage owner. Parent's id.
     */
    public static final String STORAGE_OWNER = "owner";
    /**
     * Filed name for storage delete id.
     */
    public static final String STORAGE_DELETE_ID = "deleteId";
    /**
     * Id length.
     */
    protected static final int ID_LENGTH = 160;
    /**
     * Storage table view.
     */
    public static final ITableView ANS_OBJ_STORAGE_VIEW = systemView(ANS_OBJ_STORAGE_TABLE_NAME, //
        keyFields(systemField(sysName(STORAGE_ID), string(ID_LENGTH))), //
        fields(systemField(sysName(STORAGE_TYPE), string(ID_LENGTH)),//
            systemField(sysName(STORAGE_DATA), string(0)), //
            systemField(sysName(STORAGE_OWNER), string(ID_LENGTH)), //
            systemField(sysName(STORAGE_DELETE_ID), string(ID_LENGTH), defaultValue(""))));

    /**
     * Lists the storage columns in view order. In this version the view declares deleteId with an
     * empty-string default.
     */
    public static final List<ShortName> ANS_OBJ_STORAGE_COLUMNS =
        Lists.of(sysEnName(STORAGE_ID), sysEnName(STORAGE_TYPE), sysEnName(STORAGE_DATA),
            sysEnName(STORAGE_OWNER), sysEnName(STORAGE_DELETE_ID));

    /**
     * Storage props table name.
     */
    public static final String ANS_OBJ_STORAGE_PROPS_TABLE_NAME = "ANS_OBJ_STORAGE_PROPS";
    /**
     * Filed of prop name for storage props. Part of compound primary key.
     */
    public static final String STORAGE_PROPS_PROP = "prop";
    /**
     * Filed of prop value for storage props.
     */
    public static final String STORAGE_PROPS_VALUE = "value";
    /**
     * Storage props table view.
     */
    public static final ITableView ANS_OBJ_STORAGE_PROPS_VIEW = systemView(ANS_OBJ_STORAGE_PROPS_TABLE_NAME,
        keyFields(systemField(sysName(STORAGE_ID), string(ID_LENGTH)),
            systemField(sysName(STORAGE_PROPS_PROP), string(ID_LENGTH))), //
        fields(systemField(sysName(STORAGE_PROPS_VALUE), string(0))));

    /**
     * The key is id plus prop, so each object has at most one value per property name.
     */
    public static final List<ShortName> ANS_OBJ_STORAGE_PROPS_COLUMNS =
        List.of(sysEnName(STORAGE_ID), sysEnName(STORAGE_PROPS_PROP), sysEnName(STORAGE_PROPS_VALUE));

    /**
     * The settings table is unchanged from version 1: name is the key of up to ID_LENGTH
     * characters, and value is declared at length 0.
     */
    public static final String ANS_SETTINGS_TABLE_NAME = "ANS_SETTINGS";

    public static final String SETTING_NAME = "name";

    public static final String SETTING_VALUE = "value";

    public static final ITableView ANS_SETTINGS_VIEW = systemView(ANS_SETTINGS_TABLE_NAME, //
        keyFields(systemField(sysName(SETTING_NAME), string(ID_LENGTH))), //
        fields(systemField(sysName(SETTING_VALUE), string(0))));

    public static final List<ShortName> ANS_SETTINGS_COLUMNS = List.of(sysEnName(SETTING_NAME),
        sysEnName(SETTING_VALUE));

    public static final String ANS_LINKS_TABLE_NAME = "ANS_LINKS";

    /**
     * Same link columns as version 1, but linkType now defaults to 0 and deleteId to the empty
     * string.
     */
    public static final String LINKS_FROM_ID = "fromId";
    public static final String LINKS_TO_ID = "toId";
    public static final String LINKS_STATUS = "status";
    public static final String LINKS_TYPE = "linkType";
    public static final String LINKS_DELETE_ID = "deleteId";

    /**
     * Declares no key fields, so the view does not make a link unique. The two indices serve
     * lookups by fromId and by toId separately.
     */
    public static final ITableView ANS_LINKS_VIEW =
        systemView(ANS_LINKS_TABLE_NAME, //
            keyFields(), //
            fields(systemField(sysName(LINKS_FROM_ID), string(ID_LENGTH)),
                systemField(sysName(LINKS_TO_ID), string(ID_LENGTH)),
                systemField(sysName(LINKS_STATUS), number(10)),
                systemField(sysName(LINKS_TYPE), number(10), defaultValue(BigDecimal.valueOf(0))),
                systemField(sysName(LINKS_DELETE_ID), string(ID_LENGTH), defaultValue(""))),
            indices(index(inSys("from_index"), sysEnName(LINKS_FROM_ID)),
                index(inSys("to_index"), sysEnName(LINKS_TO_ID))));

    /**
     * Must list the columns in the same order as ANS_LINKS_VIEW.
     */
    public static final List<ShortName> ANS_LINKS_COLUMNS = List.of(sysEnName(LINKS_FROM_ID),
        sysEnName(LINKS_TO_ID), sysEnName(LINKS_STATUS), sysEnName(LINKS_TYPE), sysEnName(LINKS_DELETE_ID));

    /**
     * Same rights table as version 0.5, but with unprefixed table and field names. These
     * unprefixed names are the keys of version 0.5's RENAMES_TO_V2.
     */
    public static final String ANS_RIGHTS_TABLE_NAME = "ANS_OBJ_RIGHTS";
    public static final String RIGHTS_OBJ_ID = "objId";
    public static final String RIGHTS_RIGHT_TYPE = "rightType";
    public static final String RIGHTS_AllOWED_ID = "allowedId";
    /**
     * All three columns form the key and there are no other fields, so there is exactly one row
     * per distinct triple of objId, rightType and allowedId, and repeating a triple gives a
     * duplicate key.
     */
    public static final ITableView ANS_RIGHTS_VIEW = systemView(ANS_RIGHTS_TABLE_NAME, keyFields(
        systemField(sysName(RIGHTS_OBJ_ID), string(ID_LENGTH)),
        systemField(sysName(RIGHTS_RIGHT_TYPE), number(10)),
        systemField(sysName(RIGHTS_AllOWED_ID), string(ID_LENGTH))
    ), fields());

    /**
     * Six views: the version 1 tables in their original order, with the rights table added at the
     * end.
     */
    public static final ImmutableList<ITableView> SCHEMA = //
        ImmutableList.of(ANS_STORAGE_VERSION_VIEW, ANS_OBJ_STORAGE_VIEW, //
            ANS_OBJ_STORAGE_PROPS_VIEW, ANS_SETTINGS_VIEW, ANS_LINKS_VIEW, ANS_RIGHTS_VIEW);

    /**
     * Reads SCHEMA by its simple name, so it must stay below it. It is fixed to this class's list,
     * which is why version 3 declares its own DEPENDENCIES.
     */
    public static final TreeSqlConnectionDerivativeDependencies DEPENDENCIES = //
        StandaloneDerivativeDependenciesCreator.createDerivativeDependencies(SCHEMA);

    @Override
    public int version()
    {

        // Fixed at 2; callers holding a version 3 instance get that class's override instead.
        return 2;
    }

    @Override
    public ImmutableList<ITableView> schema()
    {

        // Returns this class's static SCHEMA. A subclass that declares its own SCHEMA must
        // override this method, because a static field is resolved where the code is written, not
        // by the runtime class.
        return SCHEMA;
    }

    @Override
    public TreeSqlConnectionDerivativeDependencies dependencies()
    {

        // Same rule as schema(): unless a subclass overrides it, this returns version 2's
        // DEPENDENCIES.
        return DEPENDENCIES;
    }
}
