package com.e1c.g5rt.ans.core.designtime.common.schema;

import com.google.common.collect.ImmutableMap;

import java.util.List;

/**
 * Helpers for the renames of the old storage schemas.
 */
final class SchemaUtils
{

    private SchemaUtils()
    {
        //empty
    }

    /**
     * Adds to the renames each field of the table with the old column's name: "TABLE.field" to "_field".
     */
    static void addFields(ImmutableMap.Builder<String,String> result, String table, List<String> fields)
    {
        for (String field : fields)
        {
            result.put(table + "." + field, "_" + field);
        }
    }
}
