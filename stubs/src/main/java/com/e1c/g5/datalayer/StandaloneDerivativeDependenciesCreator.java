package com.e1c.g5.datalayer;

import com.e1c.g5.datalayer.views.ITableView;

import java.util.List;

/**
 * Stand-in for the class of 1C's platform that derives the dependencies of a TreeSQL connection from views.
 */
public final class StandaloneDerivativeDependenciesCreator {

    private StandaloneDerivativeDependenciesCreator() {
    }

    public static TreeSqlConnectionDerivativeDependencies createDerivativeDependencies(List<ITableView> views) {
        return new TreeSqlConnectionDerivativeDependencies(views);
    }
}
