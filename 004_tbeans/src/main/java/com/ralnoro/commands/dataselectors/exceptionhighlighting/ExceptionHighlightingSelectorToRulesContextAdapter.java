package com.ralnoro.commands.dataselectors.exceptionhighlighting;

import java.util.ArrayList;
import java.util.List;

/**
 * Translates the levels chosen in the exception highlighting selector into
 * the context of the highlighting rules. A level is named by its unique name,
 * "[Dimension].[Hierarchy].[Level]" (brackets optional when the parts have
 * no dots).
 */
public final class ExceptionHighlightingSelectorToRulesContextAdapter {

    private ExceptionHighlightingSelectorToRulesContextAdapter() {
    }

    /**
     * @param uniqueLevelName the unique name of a level
     * @return the name of its dimension (the first part), or null for null
     */
    public static String getDimensionName(String uniqueLevelName) {
        List parts = splitUniqueName(uniqueLevelName);
        return parts.isEmpty() ? null : (String)parts.get(0);
    }

    /**
     * @param uniqueLevelName the unique name of a level
     * @return the name of the level (the last part), or null for null
     */
    public static String getLevelName(String uniqueLevelName) {
        List parts = splitUniqueName(uniqueLevelName);
        return parts.isEmpty() ? null : (String)parts.get(parts.size() - 1);
    }

    /**
     * Splits a unique name into its parts: "[A].[B.x].[C]" gives A, B.x, C;
     * a name without brackets is split at its dots. "]]" inside brackets
     * stands for "]".
     */
    static List splitUniqueName(String uniqueName) {
        List parts = new ArrayList(3);
        if (uniqueName == null) {
            return parts;
        }
        String name = uniqueName.trim();
        if (name.indexOf('[') < 0) {
            String[] split = name.split("\\.");
            for (int i = 0; i < split.length; i++) {
                if (split[i].length() > 0) {
                    parts.add(split[i]);
                }
            }
            return parts;
        }
        int i = 0;
        int n = name.length();
        while (i < n) {
            char c = name.charAt(i);
            if (c == '[') {
                StringBuffer part = new StringBuffer();
                i++;
                while (i < n) {
                    char d = name.charAt(i);
                    if (d == ']') {
                        if (i + 1 < n && name.charAt(i + 1) == ']') {
                            part.append(']');
                            i += 2;
                            continue;
                        }
                        break;
                    }
                    part.append(d);
                    i++;
                }
                parts.add(part.toString());
                i++;
            } else if (c == '.' || Character.isWhitespace(c)) {
                i++;
            } else {
                int j = name.indexOf('.', i);
                if (j < 0) {
                    j = n;
                }
                parts.add(name.substring(i, j));
                i = j;
            }
        }
        return parts;
    }
}
