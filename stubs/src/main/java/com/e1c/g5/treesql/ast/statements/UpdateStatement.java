package com.e1c.g5.treesql.ast.statements;

import java.util.List;

/**
 * Stand-in for the update statement of 1C's platform's TreeSQL.
 */
public class UpdateStatement extends Statement {

    public UpdateStatement(String sql, List<Object> parameters) {
        super(sql, parameters);
    }
}
