package com.e1c.g5.datalayer;

import com.e1c.g5.datalayer.views.ITableView;

import java.util.List;

/**
 * Stand-in for the class of 1C's platform: the views that a TreeSQL connection works with.
 */
public record TreeSqlConnectionDerivativeDependencies(List<ITableView> views) {
}
