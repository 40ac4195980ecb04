package com.ralnoro.storage.jdbc;

import java.sql.JDBCType;

/**
 * Names of JDBC data types.
 */
public class JDBCDataTypeInfo {

    private JDBCDataTypeInfo() {
    }

    /** The name of a java.sql.Types code, e.g. "CHAR" for 1; "UNKNOWN(n)" for a code JDBC does not define. */
    public static String getJDBCTypeString(int sqlType) {
        try {
            // JDBCType.valueOf throws IllegalArgumentException for undefined codes, which then
            // yield "UNKNOWN(n)".
            return JDBCType.valueOf(sqlType).getName();
        } catch (IllegalArgumentException e) {
            return "UNKNOWN(" + sqlType + ")";
        }
    }
}
