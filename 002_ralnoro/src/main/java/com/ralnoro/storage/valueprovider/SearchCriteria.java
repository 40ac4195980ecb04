/*
 * Holds the settings of one search and tests candidate texts against them. The operator text, the
 * text to match and the case flag are set separately, and each call to matches reads the current
 * settings. The pattern operator turns the text into a regular expression on each call, and the
 * other operators use plain string tests.
 */
package com.ralnoro.storage.valueprovider;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * What to look for in a value search: a text, how to compare it (the <code>OPERATOR_</code>
 * constants) and whether case matters. In a pattern <code>*</code> or <code>%</code> stands for
 * any run of characters and <code>?</code> or <code>_</code> for one character.
 */
public class SearchCriteria {
    public static final String OPERATOR_CONTAINS = "CONTAINS";
    public static final String OPERATOR_EQUAL = "EQUAL";
    public static final String OPERATOR_STARTS_WITH = "STARTS_WITH";
    public static final String OPERATOR_ENDS_WITH = "ENDS_WITH";
    public static final String OPERATOR_MATCH_PATTERN = "MATCH_PATTERN";

    private String m_textToMatch = "";
    private String m_operator = OPERATOR_CONTAINS;
    private boolean m_caseSensitiveSearch;

    public SearchCriteria() {
    }

    public void setTextToMatch(String textToMatch) {
        // Null becomes the empty text, so matches never sees a null target.
        m_textToMatch = textToMatch == null ? "" : textToMatch;
    }

    /** One of the <code>OPERATOR_</code> constants (any object whose text is one of them). */
    public void setOperator(Object operator) {
        // The operator is trimmed and upper-cased, so " starts_with " becomes STARTS_WITH, and a
        // null operator means CONTAINS.
        String op = operator == null ? OPERATOR_CONTAINS : operator.toString().trim().toUpperCase(Locale.ROOT);
        if (!op.equals(OPERATOR_CONTAINS) && !op.equals(OPERATOR_EQUAL) && !op.equals(OPERATOR_STARTS_WITH)
                && !op.equals(OPERATOR_ENDS_WITH) && !op.equals(OPERATOR_MATCH_PATTERN)) {
            // The exception is thrown before the assignment, so an unknown operator leaves the
            // previous one in place.
            throw new IllegalArgumentException("Unknown search operator: " + operator);
        }
        m_operator = op;
    }

    public void setCaseSensitiveSearch(boolean caseSensitiveSearch) {
        m_caseSensitiveSearch = caseSensitiveSearch;
    }

    /** True when <code>text</code> matches the criteria. */
    public boolean matches(String text) {
        if (text == null) {
            return false;
        }
        String target = m_textToMatch;
        // Pattern matching handles case through the regular expression flag, so only the other
        // operators lower-case both sides here.
        if (!m_caseSensitiveSearch && !m_operator.equals(OPERATOR_MATCH_PATTERN)) {
            text = text.toLowerCase(Locale.ROOT);
            target = target.toLowerCase(Locale.ROOT);
        }
        if (m_operator.equals(OPERATOR_EQUAL)) {
            // With an empty target, EQUAL matches only the empty text, while STARTS_WITH,
            // ENDS_WITH and CONTAINS match any text.
            return text.equals(target);
        } else if (m_operator.equals(OPERATOR_STARTS_WITH)) {
            return text.startsWith(target);
        } else if (m_operator.equals(OPERATOR_ENDS_WITH)) {
            return text.endsWith(target);
        } else if (m_operator.equals(OPERATOR_MATCH_PATTERN)) {
            return toPattern(target, m_caseSensitiveSearch).matcher(text).matches();
        }
        return text.indexOf(target) >= 0;
    }

    /**
     * Quotes each run of ordinary characters, so regex characters such as "." or "(" match only
     * themselves. For example, "a*b?" becomes \Qa\E.*\Qb\E. and must match the whole text.
     */
    private static Pattern toPattern(String pattern, boolean caseSensitive) {
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '*' || c == '%' || c == '?' || c == '_') {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '*' || c == '%' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        // UNICODE_CASE extends the case-insensitive match beyond ASCII letters.
        return Pattern.compile(regex.toString(), caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    public String toString() {
        return m_operator + " '" + m_textToMatch + "'" + (m_caseSensitiveSearch ? " (case sensitive)" : "");
    }
}
