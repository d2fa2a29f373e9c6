package com.e1c.g5.treesql.ast.statements;

import java.util.List;

/**
 * Stand-in for a TreeSQL statement of 1C's platform: its SQL text and the values bound to its parameters.
 */
public class Statement {

    private final String sql;
    private final List<Object> parameters;

    public Statement(String sql, List<Object> parameters) {
        this.sql = sql;
        this.parameters = parameters;
    }

    public String getSql() {
        return sql;
    }

    public List<Object> getParameters() {
        return parameters;
    }
}
