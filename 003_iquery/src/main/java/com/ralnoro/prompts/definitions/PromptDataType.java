package com.ralnoro.prompts.definitions;

import java.sql.Types;
import java.util.Locale;

/**
 * The type of a prompt's values, with the SQL type (java.sql.Types) its values have and are
 * used as in expressions.
 */
public final class PromptDataType {
    public static final PromptDataType TEXT = new PromptDataType("TEXT", Types.VARCHAR);
    public static final PromptDataType NUMERIC = new PromptDataType("NUMERIC", Types.DOUBLE);
    public static final PromptDataType INTEGER = new PromptDataType("INTEGER", Types.INTEGER);
    public static final PromptDataType DATE = new PromptDataType("DATE", Types.DATE);
    public static final PromptDataType TIME = new PromptDataType("TIME", Types.TIME);
    public static final PromptDataType TIMESTAMP = new PromptDataType("TIMESTAMP", Types.TIMESTAMP);

    private static final PromptDataType[] ALL = { TEXT, NUMERIC, INTEGER, DATE, TIME, TIMESTAMP };

    private final String _name;
    private final int _sqlType;

    private PromptDataType(String name, int sqlType) {
        _name = name;
        _sqlType = sqlType;
    }

    public String getName() {
        return _name;
    }

    /** The java.sql.Types code of the values. */
    public int getSQLType() {
        return _sqlType;
    }

    /** The java.sql.Types code the values are used as in query expressions. */
    public int getExpressionUsage() {
        return _sqlType;
    }

    /** The type with the given name (case does not matter), TEXT when unknown. */
    public static PromptDataType forName(String name) {
        for (int i = 0; i < ALL.length; i++) {
            if (ALL[i]._name.equalsIgnoreCase(name == null ? "" : name.trim())) {
                return ALL[i];
            }
        }
        return TEXT;
    }

    public String toString() {
        return _name.toLowerCase(Locale.ROOT);
    }
}
