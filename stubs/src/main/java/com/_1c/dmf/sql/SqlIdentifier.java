package com._1c.dmf.sql;

/**
 * Stand-in for the class of 1C's platform: an SQL identifier, equal to another of the same name.
 */
public record SqlIdentifier(String value) {

    public static SqlIdentifier name(String value) {
        return new SqlIdentifier(value);
    }
}
