package com.ralnoro.storage.valueprovider;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for values that are OLAP unique member names, e.g.
 * <code>[Geography].[Geography].[All Geography].[USA].[NC]</code>.
 */
public class ValueProviderUtil {
    /** Separates the members of a parent path. */
    public static final String PATH_SEPARATOR = " > ";

    private ValueProviderUtil() {
    }

    /** The bracketed parts of an OLAP name (without brackets), empty when the name is not one. */
    public static String[] getNameParts(String uniqueName) {
        List parts = new ArrayList();
        if (uniqueName == null) {
            return new String[0];
        }
        String s = uniqueName.trim();
        int i = 0;
        while (i < s.length()) {
            if (s.charAt(i) != '[') {
                return new String[0];
            }
            int close = s.indexOf(']', i);
            while (close >= 0 && close + 1 < s.length() && s.charAt(close + 1) == ']') {
                close = s.indexOf(']', close + 2); // "]]" is an escaped bracket
            }
            if (close < 0) {
                return new String[0];
            }
            parts.add(s.substring(i + 1, close).replace("]]", "]"));
            i = close + 1;
            if (i < s.length()) {
                if (s.charAt(i) != '.') {
                    return new String[0];
                }
                i++;
            }
        }
        return (String[]) parts.toArray(new String[parts.size()]);
    }

    /**
     * The path of the member's ancestors, e.g. <code>All Geography &gt; USA</code> for the name
     * above (the first two parts, dimension and hierarchy, are left out); an empty text for a top member;
     * null when the name is not an OLAP member name.
     */
    public static String splitOLAPName(String uniqueName) {
        String[] parts = getNameParts(uniqueName);
        if (parts.length == 0) {
            return null;
        }
        int first = Math.min(2, parts.length - 1);
        StringBuilder path = new StringBuilder();
        for (int i = first; i < parts.length - 1; i++) {
            if (path.length() > 0) {
                path.append(PATH_SEPARATOR);
            }
            path.append(parts[i]);
        }
        return path.toString();
    }

    /** The member's own name, the last part of its unique name (the text itself when not an OLAP name). */
    public static String getLabelFor(String uniqueName) {
        String[] parts = getNameParts(uniqueName);
        return parts.length == 0 ? uniqueName : parts[parts.length - 1];
    }
}
