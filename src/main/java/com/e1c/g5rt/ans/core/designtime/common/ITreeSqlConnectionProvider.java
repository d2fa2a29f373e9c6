/*
 * Supplies a data layer, its database connection details and TreeSQL connections; AnalyticsStorage
 * creates a new connection on each getConnection call.
 */
package com.e1c.g5rt.ans.core.designtime.common;

import com.e1c.g5.datalayer.IG5DataLayer;
import com.e1c.g5.treesql.execution.ITreeSqlConnection;
import com.e1c.g5rt.datalayer.database.IDatabaseConnectionInfo;

public interface ITreeSqlConnectionProvider {

    IG5DataLayer dataLayer();

    IDatabaseConnectionInfo connectionInfo();

    ITreeSqlConnection getConnection();
}
