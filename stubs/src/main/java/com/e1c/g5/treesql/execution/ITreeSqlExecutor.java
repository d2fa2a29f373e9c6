package com.e1c.g5.treesql.execution;

import com.e1c.g5.treesql.ast.statements.Statement;

import java.util.List;

/**
 * Stand-in for the interface of 1C's platform that runs TreeSQL statements.
 */
public interface ITreeSqlExecutor {

    void executeDmlBatch(List<? extends Statement> statements);
}
