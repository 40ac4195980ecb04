/*
 * Parses a rule condition once into a tree of nodes and evaluates that tree against a DataVector
 * for each test. The constructor runs the Parser, which first splits the whole text into tokens
 * and then descends through one method per precedence level (OR, AND, NOT, comparison, additive,
 * multiplicative, unary, primary) to build Constant, VariableNode, Unary, Binary, Between and In
 * nodes. During evaluation every node returns a Double, String, Boolean or the shared MISSING
 * marker, and the static truth and compare helpers give all nodes the same rules for conditions
 * and ordering. getVariables walks the same tree through each node's collect.
 */
package com.ralnoro.rpf.expr;

import com.ralnoro.rpf.data.DataVector;
import com.ralnoro.rpf.data.IncompatibleTypeException;
import com.ralnoro.rpf.data.ValueInterface;
import com.ralnoro.rpf.data.Variable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A rule condition, parsed once and evaluated against {@link DataVector}s.
 * <p>
 * The language: numbers, texts in single or double quotes, the missing value <code>.</code> (or
 * <code>MISSING</code>), <code>TRUE</code> and <code>FALSE</code>; variables as plain names
 * (<code>Sales_Sum</code>) or bracketed OLAP names (<code>[Measures].[Sales]</code>);
 * <code>+ - * /</code>; comparisons <code>= ^= != &lt;&gt; &lt; &lt;= &gt; &gt;=</code> (or EQ NE LT LE
 * GT GE), <code>x BETWEEN a AND b</code>, <code>x IN (a, b)</code>, <code>x IS [NOT] MISSING</code>;
 * and <code>NOT</code>, <code>AND</code>, <code>OR</code> (also <code>^ ! &amp; |</code>).
 * Keywords are not case sensitive. As in SAS, a missing value is smaller than every number;
 * arithmetic with a missing value gives a missing value.
 */
public class Expression {
    /** The value of a missing operand during evaluation. */
    static final Object MISSING = new Object() {
        // MISSING is tested by identity (==) everywhere; this toString only makes it print as "."
        // in error messages.
        public String toString() {
            return ".";
        }
    };

    private final String m_text;
    private final Node m_root;

    public Expression(String text) throws EvaluateException {
        // A blank text is rejected here rather than reaching the parser, which would otherwise
        // fail with a less direct "Unexpected end".
        if (text == null || text.trim().length() == 0) {
            throw new EvaluateException("Empty expression");
        }
        m_text = text;
        Parser parser = new Parser(text);
        m_root = parser.parseOr();
        // parseOr stops at the first token it cannot use, so leftover input must be rejected here;
        // for example "a b" parses "a" and then fails on the NAME token "b".
        if (parser.peek().kind != Token.END) {
            throw new EvaluateException("Unexpected '" + parser.peek().text + "' at position " + parser.peek().pos
                    + " of: " + text);
        }
    }

    public String getText() {
        return m_text;
    }

    /** The variables the expression reads, in the order they appear. */
    public Set getVariables() {
        // A fresh set is built on every call; because Variable equality is by name, a variable
        // named twice is listed once, at its first position.
        Set variables = new LinkedHashSet();
        m_root.collect(variables);
        return variables;
    }

    /** Evaluates the expression as a condition; a missing or zero result is false. */
    public boolean isTrue(DataVector data) throws EvaluateException {
        // The tree yields a Boolean for comparisons, but a bare number or variable is also allowed
        // as a condition and goes through truth.
        return truth(m_root.eval(data));
    }

    public String toString() {
        return m_text;
    }

    /**
     * Only Boolean, Double and MISSING count as conditions: 0.0 and NaN are false, any other
     * number is true, MISSING is false, and a String such as 'abc' throws.
     */
    static boolean truth(Object value) throws EvaluateException {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Double) {
            double d = ((Double) value).doubleValue();
            return d != 0 && !Double.isNaN(d);
        }
        if (value == MISSING) {
            return false;
        }
        throw new IncompatibleTypeException("'" + value + "' is not a condition");
    }

    /** Compares two operand values; missing sorts before numbers. */
    static int compare(Object a, Object b) throws EvaluateException {
        // MISSING is smaller than anything else, text included: compare(MISSING, 5.0) gives 0 - 1
        // = -1, and two missing values give 0, which is what IS MISSING relies on.
        if (a == MISSING || b == MISSING) {
            return (a == MISSING ? 0 : 1) - (b == MISSING ? 0 : 1);
        }
        if (a instanceof Double && b instanceof Double) {
            // The == test makes 0.0 and -0.0 equal, which Double.compareTo alone would order;
            // compareTo still decides the NaN cases.
            return ((Double) a).doubleValue() == ((Double) b).doubleValue() ? 0 : ((Double) a).compareTo((Double) b);
        }
        if (a instanceof String && b instanceof String) {
            // Text comparison is case sensitive and by character code, so 'B' < 'a'.
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        // Mixed kinds, such as a number against text, are never converted and always throw.
        throw new IncompatibleTypeException("Cannot compare '" + a + "' with '" + b + "'");
    }

    // ---- syntax tree

    abstract static class Node {
        abstract Object eval(DataVector data) throws EvaluateException;

        /**
         * Only VariableNode adds anything; composite nodes pass collect on to their children in
         * left-to-right order.
         */
        void collect(Set variables) {
        }
    }

    static class Constant extends Node {
        private final Object m_value;

        Constant(Object value) {
            m_value = value;
        }

        Object eval(DataVector data) {
            return m_value;
        }
    }

    static class VariableNode extends Node {
        private final Variable m_variable;

        VariableNode(String name) {
            m_variable = new Variable(name);
        }

        /**
         * An absent name makes data.getValue throw VariableNotFoundException; any Number is
         * widened to Double so that compare can match, for example, an Integer against the
         * constant 5.
         */
        Object eval(DataVector data) throws EvaluateException {
            ValueInterface value = data.getValue(m_variable.getName());
            if (value == null || value.isMissing()) {
                return MISSING;
            }
            Object v = value.getValue();
            if (v instanceof Number) {
                return Double.valueOf(((Number) v).doubleValue());
            }
            // A String value is returned unchanged; other non-numeric objects are also passed
            // through, and compare or truth will reject them.
            return v == null ? MISSING : v;
        }

        void collect(Set variables) {
            variables.add(m_variable);
        }
    }

    static class Unary extends Node {
        private final String m_op;
        private final Node m_operand;

        Unary(String op, Node operand) {
            m_op = op;
            m_operand = operand;
        }

        Object eval(DataVector data) throws EvaluateException {
            Object v = m_operand.eval(data);
            // NOT turns its operand into a truth value first, so NOT . gives TRUE and NOT 0 gives
            // TRUE.
            if (m_op.equals("NOT")) {
                return Boolean.valueOf(!truth(v));
            }
            // Unary minus keeps a missing value missing instead of failing, in line with the other
            // arithmetic.
            if (v == MISSING) {
                return MISSING;
            }
            if (!(v instanceof Double)) {
                throw new IncompatibleTypeException("Cannot negate '" + v + "'");
            }
            return Double.valueOf(-((Double) v).doubleValue());
        }

        void collect(Set variables) {
            m_operand.collect(variables);
        }
    }

    static class Binary extends Node {
        private final String m_op;
        private final Node m_left;
        private final Node m_right;

        Binary(String op, Node left, Node right) {
            m_op = op;
            m_left = left;
            m_right = right;
        }

        Object eval(DataVector data) throws EvaluateException {
            // Java's && and || short-circuit, so the right side is not evaluated, and its
            // variables are not looked up, once the left side decides; FALSE AND x is false even
            // when x has no value.
            if (m_op.equals("AND")) {
                return Boolean.valueOf(truth(m_left.eval(data)) && truth(m_right.eval(data)));
            }
            if (m_op.equals("OR")) {
                return Boolean.valueOf(truth(m_left.eval(data)) || truth(m_right.eval(data)));
            }
            Object a = m_left.eval(data);
            Object b = m_right.eval(data);
            // Every comparison goes through compare, so . = . is true while . < 0 is also true.
            if (m_op.equals("=")) {
                return Boolean.valueOf(compare(a, b) == 0);
            } else if (m_op.equals("^=")) {
                return Boolean.valueOf(compare(a, b) != 0);
            } else if (m_op.equals("<")) {
                return Boolean.valueOf(compare(a, b) < 0);
            } else if (m_op.equals("<=")) {
                return Boolean.valueOf(compare(a, b) <= 0);
            } else if (m_op.equals(">")) {
                return Boolean.valueOf(compare(a, b) > 0);
            } else if (m_op.equals(">=")) {
                return Boolean.valueOf(compare(a, b) >= 0);
            }
            // The remaining operators are arithmetic, where any missing operand makes the result
            // missing, e.g. . + 3 gives MISSING.
            if (a == MISSING || b == MISSING) {
                return MISSING;
            }
            // Only + accepts text, and only when both sides are text: 'a' + 'b' gives "ab", while
            // 'a' + 1 throws below.
            if (m_op.equals("+") && a instanceof String && b instanceof String) {
                return (String) a + (String) b;
            }
            if (!(a instanceof Double) || !(b instanceof Double)) {
                throw new IncompatibleTypeException("Cannot compute '" + a + "' " + m_op + " '" + b + "'");
            }
            double x = ((Double) a).doubleValue();
            double y = ((Double) b).doubleValue();
            if (m_op.equals("+")) {
                return Double.valueOf(x + y);
            } else if (m_op.equals("-")) {
                return Double.valueOf(x - y);
            } else if (m_op.equals("*")) {
                return Double.valueOf(x * y);
            }
            // Division by zero yields MISSING instead of infinity or NaN, so 5 / 0 > 1 is false
            // because the missing result sorts below every number.
            return y == 0 ? MISSING : Double.valueOf(x / y);
        }

        void collect(Set variables) {
            m_left.collect(variables);
            m_right.collect(variables);
        }
    }

    static class Between extends Node {
        private final Node m_value;
        private final Node m_low;
        private final Node m_high;

        Between(Node value, Node low, Node high) {
            m_value = value;
            m_low = low;
            m_high = high;
        }

        /**
         * Bounds are inclusive (5 BETWEEN 1 AND 5 is true); the high bound is evaluated only if
         * the low test passes.
         */
        Object eval(DataVector data) throws EvaluateException {
            Object v = m_value.eval(data);
            // A missing value is never between anything, even when a bound is itself missing,
            // where compare alone would report equality.
            if (v == MISSING) {
                return Boolean.FALSE;
            }
            return Boolean.valueOf(compare(v, m_low.eval(data)) >= 0 && compare(v, m_high.eval(data)) <= 0);
        }

        void collect(Set variables) {
            m_value.collect(variables);
            m_low.collect(variables);
            m_high.collect(variables);
        }
    }

    static class In extends Node {
        private final Node m_value;
        private final List m_list;

        In(Node value, List list) {
            m_value = value;
            m_list = list;
        }

        /**
         * Items are evaluated in order and the loop stops at the first match; an item of a
         * different kind from the value, such as text against a number, throws instead of just not
         * matching.
         */
        Object eval(DataVector data) throws EvaluateException {
            Object v = m_value.eval(data);
            for (int i = 0; i < m_list.size(); i++) {
                if (compare(v, ((Node) m_list.get(i)).eval(data)) == 0) {
                    return Boolean.TRUE;
                }
            }
            return Boolean.FALSE;
        }

        void collect(Set variables) {
            m_value.collect(variables);
            for (int i = 0; i < m_list.size(); i++) {
                ((Node) m_list.get(i)).collect(variables);
            }
        }
    }

    // ---- tokens and parser

    static class Token {
        /**
         * WORD holds an upper-cased keyword and SYMBOL an operator or punctuation; NAME covers
         * both plain and bracketed variable names.
         */
        static final int END = 0, NUMBER = 1, STRING = 2, NAME = 3, WORD = 4, SYMBOL = 5;
        final int kind;
        final String text;
        final int pos;

        Token(int kind, String text, int pos) {
            this.kind = kind;
            this.text = text;
            this.pos = pos;
        }

        /**
         * Only WORD and SYMBOL tokens can match, so a quoted 'AND' or a variable name never acts
         * as a keyword or operator.
         */
        boolean is(String s) {
            return (kind == WORD || kind == SYMBOL) && text.equals(s);
        }
    }

    /**
     * A word found here becomes a WORD token; any other word is a variable NAME.
     */
    private static final String[] KEYWORDS = { "AND", "OR", "NOT", "BETWEEN", "IN", "IS", "MISSING", "TRUE",
            "FALSE", "EQ", "NE", "LT", "LE", "GT", "GE" };

    /**
     * The whole text is tokenized up front into m_tokens, and m_index is the cursor shared by all
     * parse methods; the token list always ends with an END token.
     */
    static class Parser {
        private final List m_tokens = new ArrayList();
        private int m_index;
        private final String m_text;

        Parser(String text) throws EvaluateException {
            m_text = text;
            tokenize(text);
        }

        private void tokenize(String s) throws EvaluateException {
            int i = 0;
            int n = s.length();
            while (i < n) {
                char c = s.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1)))) {
                    int start = i;
                    // Dots are taken without a limit, so "1.2.3" becomes one token and is then
                    // rejected as a bad number in parsePrimary.
                    while (i < n && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) {
                        i++;
                    }
                    // An optional exponent such as 1e5 or 2E-3 is taken; "1e" alone also forms a
                    // token and later fails Double.valueOf.
                    if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
                        i++;
                        if (i < n && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
                            i++;
                        }
                        while (i < n && Character.isDigit(s.charAt(i))) {
                            i++;
                        }
                    }
                    m_tokens.add(new Token(Token.NUMBER, s.substring(start, i), start));
                } else if (c == '\'' || c == '"') {
                    int start = i;
                    StringBuilder sb = new StringBuilder();
                    i++;
                    while (true) {
                        if (i >= n) {
                            throw new EvaluateException("Unterminated text at position " + start + " of: " + s);
                        }
                        char d = s.charAt(i++);
                        // A doubled quote stands for one quote character, so 'it''s' reads as
                        // it's; the other kind of quote needs no escape inside.
                        if (d == c) {
                            if (i < n && s.charAt(i) == c) {
                                sb.append(c);
                                i++;
                            } else {
                                break;
                            }
                        } else {
                            sb.append(d);
                        }
                    }
                    m_tokens.add(new Token(Token.STRING, sb.toString(), start));
                } else if (c == '[') {
                    int start = i;
                    // Bracketed parts joined by ".[" form one NAME, e.g. [Measures].[Sales]; the
                    // brackets stay in the token text, so the DataVector key must include them,
                    // and a part cannot contain ']'.
                    while (i < n && s.charAt(i) == '[') {
                        int close = s.indexOf(']', i);
                        if (close < 0) {
                            throw new EvaluateException("Unterminated name at position " + i + " of: " + s);
                        }
                        i = close + 1;
                        if (i + 1 < n && s.charAt(i) == '.' && s.charAt(i + 1) == '[') {
                            i++;
                        } else {
                            break;
                        }
                    }
                    m_tokens.add(new Token(Token.NAME, s.substring(start, i), start));
                } else if (Character.isLetter(c) || c == '_') {
                    int start = i;
                    while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_')) {
                        i++;
                    }
                    String word = s.substring(start, i);
                    // Locale.ROOT keeps the upper-casing independent of the default locale, so
                    // "and" and "And" are recognised as AND everywhere; non-keywords keep their
                    // original case.
                    String upper = word.toUpperCase(Locale.ROOT);
                    boolean keyword = false;
                    for (int k = 0; k < KEYWORDS.length; k++) {
                        keyword |= KEYWORDS[k].equals(upper);
                    }
                    m_tokens.add(keyword ? new Token(Token.WORD, upper, start) : new Token(Token.NAME, word, start));
                } else {
                    // Two-character operators are tried first so that "<=" is not split into "<"
                    // and "="; at the last character there is no pair, so two is empty.
                    String two = i + 1 < n ? s.substring(i, i + 2) : "";
                    if (two.equals("<=") || two.equals(">=") || two.equals("^=") || two.equals("!=")
                            || two.equals("<>") || two.equals("==") || two.equals("~=")) {
                        m_tokens.add(new Token(Token.SYMBOL, two, i));
                        i += 2;
                    } else if ("=<>+-*/()^!&|,.~".indexOf(c) >= 0) {
                        m_tokens.add(new Token(Token.SYMBOL, String.valueOf(c), i));
                        i++;
                    } else {
                        throw new EvaluateException("Unexpected '" + c + "' at position " + i + " of: " + s);
                    }
                }
            }
            // The END token always closes the list, so peek and the one-token look-ahead in
            // parseComparison never read past it.
            m_tokens.add(new Token(Token.END, "", n));
        }

        Token peek() {
            return (Token) m_tokens.get(m_index);
        }

        /**
         * next stops at END, so repeated calls at the end keep returning END and error messages
         * can report its position.
         */
        private Token next() {
            Token t = peek();
            if (t.kind != Token.END) {
                m_index++;
            }
            return t;
        }

        /**
         * The cursor moves only on a match, so callers can try several alternatives in a row.
         */
        private boolean accept(String s) {
            if (peek().is(s)) {
                m_index++;
                return true;
            }
            return false;
        }

        private void expect(String s) throws EvaluateException {
            if (!accept(s)) {
                throw new EvaluateException("Expected '" + s + "' at position " + peek().pos + " of: " + m_text);
            }
        }

        /**
         * The loop builds a left-leaning tree: a OR b OR c becomes OR(OR(a, b), c).
         */
        Node parseOr() throws EvaluateException {
            Node left = parseAnd();
            while (accept("OR") || accept("|")) {
                left = new Binary("OR", left, parseAnd());
            }
            return left;
        }

        private Node parseAnd() throws EvaluateException {
            Node left = parseNot();
            while (accept("AND") || accept("&")) {
                left = new Binary("AND", left, parseNot());
            }
            return left;
        }

        /**
         * NOT applies to a whole comparison, so NOT a = b means NOT (a = b); repeated prefixes
         * nest, as in NOT NOT x.
         */
        private Node parseNot() throws EvaluateException {
            if (accept("NOT") || accept("^") || accept("!") || accept("~")) {
                return new Unary("NOT", parseNot());
            }
            return parseComparison();
        }

        /**
         * At most one comparison is taken per operand, so "a < b < c" leaves the second "<" unused
         * and the constructor rejects it.
         */
        private Node parseComparison() throws EvaluateException {
            Node left = parseAdditive();
            Token t = peek();
            String op = comparisonOperator(t);
            if (op != null) {
                next();
                return new Binary(op, left, parseAdditive());
            }
            // The bounds are parsed at the additive level so that this AND is taken by expect and
            // not as a logical AND; x BETWEEN 1 AND 5 AND y > 0 groups as (x BETWEEN 1 AND 5) AND
            // (y > 0).
            if (accept("BETWEEN")) {
                Node low = parseAdditive();
                expect("AND");
                return new Between(left, low, parseAdditive());
            }
            boolean negate = false;
            // NOT is consumed here only when IN follows it; the index + 1 read stays in range
            // because the current token is not END.
            if (peek().is("NOT") && ((Token) m_tokens.get(m_index + 1)).is("IN")) {
                next();
                negate = true;
            }
            if (accept("IN")) {
                expect("(");
                List list = new ArrayList();
                list.add(parseAdditive());
                while (accept(",")) {
                    list.add(parseAdditive());
                }
                expect(")");
                Node in = new In(left, list);
                return negate ? new Unary("NOT", in) : in;
            }
            // IS [NOT] MISSING is built as an equality with the MISSING constant, which compare
            // makes true only when the operand is missing.
            if (accept("IS")) {
                boolean not = accept("NOT");
                expect("MISSING");
                Node test = new Binary("=", left, new Constant(MISSING));
                return not ? new Unary("NOT", test) : test;
            }
            return left;
        }

        /**
         * Maps every spelling to one of the six operators Binary.eval knows; for example != , ~= ,
         * <> and NE all become ^=.
         */
        private static String comparisonOperator(Token t) {
            if (t.is("=") || t.is("==") || t.is("EQ")) {
                return "=";
            } else if (t.is("^=") || t.is("!=") || t.is("~=") || t.is("<>") || t.is("NE")) {
                return "^=";
            } else if (t.is("<") || t.is("LT")) {
                return "<";
            } else if (t.is("<=") || t.is("LE")) {
                return "<=";
            } else if (t.is(">") || t.is("GT")) {
                return ">";
            } else if (t.is(">=") || t.is("GE")) {
                return ">=";
            }
            return null;
        }

        /**
         * Left-associative: 10 - 3 - 2 parses as (10 - 3) - 2 = 5.
         */
        private Node parseAdditive() throws EvaluateException {
            Node left = parseMultiplicative();
            while (true) {
                if (accept("+")) {
                    left = new Binary("+", left, parseMultiplicative());
                } else if (accept("-")) {
                    left = new Binary("-", left, parseMultiplicative());
                } else {
                    return left;
                }
            }
        }

        /**
         * Left-associative as well: 8 / 4 / 2 = (8 / 4) / 2 = 1.
         */
        private Node parseMultiplicative() throws EvaluateException {
            Node left = parseUnary();
            while (true) {
                if (accept("*")) {
                    left = new Binary("*", left, parseUnary());
                } else if (accept("/")) {
                    left = new Binary("/", left, parseUnary());
                } else {
                    return left;
                }
            }
        }

        /**
         * Signs bind tighter than * and /; a leading + is dropped and --5 is 5.
         */
        private Node parseUnary() throws EvaluateException {
            if (accept("-")) {
                return new Unary("-", parseUnary());
            }
            if (accept("+")) {
                return parseUnary();
            }
            return parsePrimary();
        }

        private Node parsePrimary() throws EvaluateException {
            Token t = next();
            switch (t.kind) {
            case Token.NUMBER:
                try {
                    return new Constant(Double.valueOf(t.text));
                } catch (NumberFormatException e) {
                    throw new EvaluateException("Bad number '" + t.text + "' at position " + t.pos + " of: " + m_text);
                }
            case Token.STRING:
                return new Constant(t.text);
            case Token.NAME:
                return new VariableNode(t.text);
            default:
                // Parentheses go back to parseOr, so they can hold a full condition as well as
                // arithmetic.
                if (t.is("(")) {
                    Node inner = parseOr();
                    expect(")");
                    return inner;
                } else if (t.is(".") || t.is("MISSING")) {
                    return new Constant(MISSING);
                } else if (t.is("TRUE")) {
                    return new Constant(Boolean.TRUE);
                } else if (t.is("FALSE")) {
                    return new Constant(Boolean.FALSE);
                }
                // Any other token, including an operator where an operand should be, ends up here;
                // at the end of the text the message says so instead of quoting an empty token.
                throw new EvaluateException((t.kind == Token.END ? "Unexpected end" : "Unexpected '" + t.text + "'")
                        + " at position " + t.pos + " of: " + m_text);
            }
        }
    }
}
