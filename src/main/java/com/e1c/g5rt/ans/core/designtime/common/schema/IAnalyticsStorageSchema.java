package com.e1c.g5rt.ans.core.designtime.common.schema;

import com.e1c.g5.datalayer.TreeSqlConnectionDerivativeDependencies;
import com.e1c.g5.datalayer.views.ITableView;
import com.google.common.collect.ImmutableList;

/**
 * Storage schema interface.
 */
public interface IAnalyticsStorageSchema
{

    /**
     * Return version number of the schema.
     *
     * @return version number
     */
    public int version();

    /**
     * Return the current schema that corresponds to method version().
     *
     * @return storage schema
     */
    public ImmutableList<ITableView> schema();

    /**
     * Return derivative dependencies of the current schema.<br/>
     *
     * @return storage schema 'required' derivative dependencies
     */
    public TreeSqlConnectionDerivativeDependencies dependencies();

}
