// Stand-in for the query processor of the SAS OLAP server: parses an MDX query and computes its axes
// and cells from a Cube's fact rows. It knows the part of MDX the query services generate: WITH MEMBER /
// SET, SELECT [NON EMPTY] set [DIMENSION PROPERTIES ...] ON axis, FROM (a cube, or a subselect FROM (SELECT set ON axis
// FROM cube) whose members restrict the fact rows counted), WHERE, member and level references, the member and set
// functions MEMBERS, CHILDREN, PARENT, CURRENTMEMBER, LEVEL, LEVELS, ITEM, CAPTION, CROSSJOIN, NONEMPTYCROSSJOIN,
// HIERARCHIZE, ORDER, TOP/BOTTOM COUNT, PERCENT, SUM, FILTER, DESCENDANTS, ANCESTORS, HEAD, TAIL, UNION, EXCEPT, GENERATE,
// DRILLUPLEVEL, VISUALTOTALS, member ranges a : b, LAG, LASTPERIODS, PARALLELPERIOD, PERIODSTODATE, and numeric
// expressions (arithmetic, comparisons, AND / OR / NOT, SUM, AGGREGATE, COUNT, COALESCEEMPTY).
package com.ralnoro.iom.SASMDX;

import com.ralnoro.iom.SASIOMDefs.GenericError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

class MDXEngine {

    private final OLAPServer m_server;
    private Cube m_cube;
    private final List m_subcube = new ArrayList(); // the members of a subselect: the cube counts only the rows under them
    private final Map m_sets = new HashMap();
    private final Map m_calculated = new LinkedHashMap();
    private List m_tokens;
    private int m_pos;

    MDXEngine(OLAPServer server) {
        m_server = server;
    }

    // ------------------------------------------------------------------ query

    MDXResult execute(String mdx) throws GenericError {
        try {
            return run(mdx);
        } catch (MDXError e) {
            throw new GenericError("MDX error: " + e.getMessage());
        }
    }

    private MDXResult run(String mdx) {
        m_tokens = tokenize(mdx);
        m_pos = 0;
        List withMembers = new ArrayList();
        List withSets = new ArrayList();
        if (accept("WITH")) {
            while (true) {
                if (accept("MEMBER")) {
                    Node name = parsePostfix();
                    expect("AS");
                    Node formula = parseFormula();
                    String format = null;
                    while (accept(",")) {
                        String prop = next();
                        expect("=");
                        Node value = parseFormula();
                        if (prop.equalsIgnoreCase("FORMAT_STRING") || prop.equalsIgnoreCase("FORMAT"))
                            format = value.text;
                    }
                    withMembers.add(new Object[] { name, formula, format });
                } else if (accept("SET")) {
                    Node name = parsePostfix();
                    expect("AS");
                    withSets.add(new Object[] { name, parseFormula() });
                } else
                    break;
            }
        }
        expect("SELECT");
        List axes = new ArrayList();
        if (!peekIs("FROM")) {
            do {
                boolean nonEmpty = false;
                if (accept("NON")) {
                    expect("EMPTY");
                    nonEmpty = true;
                }
                Node set = parseExpr();
                List properties = new ArrayList(); // the names of each property, e.g. [Geography].[SAS_SPATIAL_ID]
                if (accept("DIMENSION") || peekIs("PROPERTIES")) {
                    accept("PROPERTIES");
                    List parts = new ArrayList();
                    while (!peekIs("ON")) {
                        String t = next();
                        if (t.equals(",")) {
                            parts = new ArrayList();
                        } else if (!t.equals(".")) {
                            if (parts.isEmpty())
                                properties.add(parts);
                            parts.add(display(t));
                        }
                    }
                }
                expect("ON");
                int number = axisNumber();
                axes.add(new Object[] { set, Integer.valueOf(number), Boolean.valueOf(nonEmpty), properties });
            } while (accept(","));
        }
        expect("FROM");
        List subcube = new ArrayList(); // the sets of a subselect, FROM (SELECT set ON axis, ... FROM [cube])
        boolean subselect = accept("(");
        if (subselect) {
            expect("SELECT");
            do {
                subcube.add(parseExpr());
                expect("ON");
                axisNumber();
            } while (accept(","));
            expect("FROM");
        }
        Node cubeNode = parsePrimary();
        if (subselect)
            expect(")");
        m_cube = m_server.getCube(cubeNode.name());
        if (m_cube == null)
            throw new MDXError("The cube " + cubeNode.name() + " is not on the server.");
        for (int i = 0; i < subcube.size(); i++) {
            List set = toSet(eval((Node) subcube.get(i), new Context()));
            for (int t = 0; t < set.size(); t++)
                m_subcube.addAll((List) set.get(t));
        }
        Node where = null;
        if (accept("WHERE"))
            where = parseExpr();
        if (m_pos < m_tokens.size())
            throw new MDXError("Unexpected text at: " + m_tokens.get(m_pos));

        for (int i = 0; i < withMembers.size(); i++) {
            Object[] w = (Object[]) withMembers.get(i);
            defineMember((Node) w[0], (Node) w[1], (String) w[2]);
        }
        for (int i = 0; i < withSets.size(); i++) {
            Object[] w = (Object[]) withSets.get(i);
            m_sets.put(join(((Node) w[0]).parts).toUpperCase(), w[1]);
        }

        Context base = new Context();
        List slicer = new ArrayList();
        if (where != null) {
            Object v = eval(where, base);
            List tuple = v instanceof List && !((List) v).isEmpty() && ((List) v).get(0) instanceof List
                    ? (List) ((List) v).get(0) : toTuple(v);
            for (int i = 0; i < tuple.size(); i++) {
                Cube.Member m = (Cube.Member) tuple.get(i);
                slicer.add(m);
                base = base.with(m);
            }
        }
        Collections.sort(axes, new Comparator() {
            public int compare(Object a, Object b) {
                return ((Integer) ((Object[]) a)[1]).compareTo((Integer) ((Object[]) b)[1]);
            }
        });
        List[] sets = new List[axes.size()];
        for (int a = 0; a < axes.size(); a++) {
            Object[] ax = (Object[]) axes.get(a);
            sets[a] = toSet(eval((Node) ax[0], base));
        }
        for (int a = 0; a < axes.size(); a++) {
            if (((Boolean) ((Object[]) axes.get(a))[2]).booleanValue())
                sets[a] = removeEmpty(sets, a, base);
        }
        int cellCount = 1;
        for (int a = 0; a < sets.length; a++)
            cellCount *= sets[a].size();
        Object[] cells = new Object[cellCount];
        String[] formats = new String[cellCount];
        int[] pos = new int[sets.length];
        for (int c = 0; c < cellCount; c++) {
            Context ctx = base;
            for (int a = 0; a < sets.length; a++)
                ctx = ctx.with((List) sets[a].get(pos[a]));
            cells[c] = value(ctx);
            formats[c] = ctx.measure() == null ? null : ctx.measure().getFormat();
            for (int a = 0; a < sets.length; a++) {
                if (++pos[a] < sets[a].size())
                    break;
                pos[a] = 0;
            }
        }
        MDXResult.Axis[] resultAxes = new MDXResult.Axis[sets.length];
        for (int a = 0; a < sets.length; a++)
            resultAxes[a] = new MDXResult.Axis(sets[a], (List) ((Object[]) axes.get(a))[3]);
        return new MDXResult(mdx, m_cube.getName(), resultAxes, slicer, cells, formats);
    }

    private int axisNumber() {
        String t = next();
        if (t.equalsIgnoreCase("COLUMNS"))
            return 0;
        if (t.equalsIgnoreCase("ROWS"))
            return 1;
        if (t.equalsIgnoreCase("PAGES"))
            return 2;
        if (t.equalsIgnoreCase("CHAPTERS"))
            return 3;
        if (t.equalsIgnoreCase("SECTIONS"))
            return 4;
        if (t.equalsIgnoreCase("AXIS")) {
            expect("(");
            int n = (int) Double.parseDouble(next());
            expect(")");
            return n;
        }
        try {
            return (int) Double.parseDouble(t);
        } catch (NumberFormatException e) {
            throw new MDXError("Unknown axis " + t);
        }
    }

    private List removeEmpty(List[] sets, int axis, Context base) {
        List kept = new ArrayList();
        for (int i = 0; i < sets[axis].size(); i++) {
            Context ctx = base.with((List) sets[axis].get(i));
            if (anyValue(sets, axis, 0, ctx))
                kept.add(sets[axis].get(i));
        }
        return kept;
    }

    private boolean anyValue(List[] sets, int skip, int a, Context ctx) {
        if (a == sets.length)
            return value(ctx) != null;
        if (a == skip)
            return anyValue(sets, skip, a + 1, ctx);
        for (int i = 0; i < sets[a].size(); i++)
            if (anyValue(sets, skip, a + 1, ctx.with((List) sets[a].get(i))))
                return true;
        return false;
    }

    private void defineMember(Node name, Node formula, String format) {
        List parts = name.parts;
        if (parts == null || parts.isEmpty())
            throw new MDXError("A calculated member needs a name");
        Cube.Hierarchy h = m_cube.getHierarchy((String) parts.get(0));
        if (h == null)
            throw new MDXError("No hierarchy " + parts.get(0) + " for the member " + name.text);
        Cube.Member parent = null;
        if (parts.size() > 2 && h != m_cube.getMeasuresHierarchy()) {
            Object p = resolve(parts.subList(0, parts.size() - 1));
            if (p instanceof Cube.Member)
                parent = (Cube.Member) p;
        }
        Cube.Member m = Cube.Member.calculated(h, parent, (String) parts.get(parts.size() - 1), formula, format);
        m_calculated.put(m.getUniqueName().toUpperCase(), m);
    }

    // ------------------------------------------------------------------ values

    /** The coordinates of a cell: one member per hierarchy. */
    private final class Context {
        final Map m_coords;

        Context() {
            m_coords = new LinkedHashMap();
        }

        Context(Map coords) {
            m_coords = coords;
        }

        Context with(Cube.Member m) {
            Map c = new LinkedHashMap(m_coords);
            c.put(m.getHierarchy(), m);
            return new Context(c);
        }

        Context with(List tuple) {
            Map c = new LinkedHashMap(m_coords);
            for (int i = 0; i < tuple.size(); i++) {
                Cube.Member m = (Cube.Member) tuple.get(i);
                c.put(m.getHierarchy(), m);
            }
            return new Context(c);
        }

        Cube.Member current(Cube.Hierarchy h) {
            Cube.Member m = (Cube.Member) m_coords.get(h);
            if (m != null)
                return m;
            if (h == m_cube.getMeasuresHierarchy())
                return measure();
            return h.getAllMember();
        }

        Cube.Member measure() {
            Cube.Member m = (Cube.Member) m_coords.get(m_cube.getMeasuresHierarchy());
            if (m == null && !m_cube.getMeasures().isEmpty())
                m = (Cube.Member) m_cube.getMeasures().get(0);
            return m;
        }
    }

    private int m_depth;

    /** The value of the cell at the context. */
    private Object value(Context ctx) {
        if (++m_depth > 200)
            throw new MDXError("The calculated members refer to one another without end.");
        try {
            // a calculated member other than a measure is solved first
            for (java.util.Iterator it = ctx.m_coords.values().iterator(); it.hasNext();) {
                Cube.Member m = (Cube.Member) it.next();
                if (m.isCalculated() && !m.isMeasure()) {
                    Context inner = ctx.with(m.getParent() != null ? m.getParent() : m.getHierarchy().getAllMember());
                    return scalar(eval((Node) m.m_formula, inner), inner);
                }
            }
            Cube.Member measure = ctx.measure();
            if (measure == null)
                return null;
            if (measure.isCalculated())
                return scalar(eval((Node) measure.m_formula, ctx), ctx);
            return m_cube.aggregate(measure, new ArrayList(ctx.m_coords.values()), m_subcube);
        } finally {
            m_depth--;
        }
    }

    private Double number(Object v, Context ctx) {
        if (v instanceof Cube.Member || (v instanceof List && !isSet(v)))
            v = value(ctx.with(toTuple(v)));
        if (v == null)
            return null;
        if (v instanceof Number)
            return Double.valueOf(((Number) v).doubleValue());
        if (v instanceof Boolean)
            return Double.valueOf(((Boolean) v).booleanValue() ? 1 : 0);
        try {
            return Double.valueOf(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A member or a tuple stands for the value of its cell; other values stay as they are. */
    private Object scalar(Object v, Context ctx) {
        if (v instanceof Cube.Member || (v instanceof List && !isSet(v)))
            return value(ctx.with(toTuple(v)));
        if (v instanceof List && ((List) v).isEmpty())
            return null; // a null member or an empty set: an empty cell
        return v;
    }

    private static boolean isSet(Object v) {
        return v instanceof List && (((List) v).isEmpty() || ((List) v).get(0) instanceof List);
    }

    private List toTuple(Object v) {
        if (v instanceof Cube.Member) {
            List t = new ArrayList(1);
            t.add(v);
            return t;
        }
        if (v instanceof List && !isSet(v))
            return (List) v;
        if (isSet(v) && ((List) v).size() == 1)
            return (List) ((List) v).get(0);
        throw new MDXError("Not a member or a tuple: " + v);
    }

    private List toSet(Object v) {
        if (isSet(v))
            return (List) v;
        if (v instanceof Cube.Level)
            return membersToSet(((Cube.Level) v).getMembers());
        if (v instanceof Cube.Hierarchy)
            return membersToSet(((Cube.Hierarchy) v).getMembers());
        List s = new ArrayList(1);
        s.add(toTuple(v));
        return s;
    }

    private static List membersToSet(List members) {
        List s = new ArrayList(members.size());
        for (int i = 0; i < members.size(); i++) {
            List t = new ArrayList(1);
            t.add(members.get(i));
            s.add(t);
        }
        return s;
    }

    private boolean truth(Object v, Context ctx) {
        if (v instanceof Boolean)
            return ((Boolean) v).booleanValue();
        Double d = number(v, ctx);
        return d != null && d.doubleValue() != 0;
    }

    // ------------------------------------------------------------------ evaluation

    private Object eval(Node n, Context ctx) {
        switch (n.kind) {
        case Node.NUMBER:
            return Double.valueOf(n.text);
        case Node.STRING:
            return n.text;
        case Node.ID:
            return resolve(n.parts);
        case Node.SET: {
            List out = new ArrayList();
            for (int i = 0; i < n.args.size(); i++)
                out.addAll(toSet(eval((Node) n.args.get(i), ctx)));
            return out;
        }
        case Node.TUPLE: {
            if (n.args.size() == 1)
                return eval((Node) n.args.get(0), ctx);
            List t = new ArrayList();
            for (int i = 0; i < n.args.size(); i++) {
                Object part = eval((Node) n.args.get(i), ctx);
                if (part instanceof List && ((List) part).isEmpty())
                    return Collections.EMPTY_LIST; // a null member (Lag past the first period, ...): an empty cell
                t.addAll(toTuple(part));
            }
            return t;
        }
        case Node.UNARY: {
            Double d = number(eval((Node) n.args.get(0), ctx), ctx);
            if (n.text.equals("NOT"))
                return Boolean.valueOf(!truth(eval((Node) n.args.get(0), ctx), ctx));
            return d == null ? null : Double.valueOf(-d.doubleValue());
        }
        case Node.BINARY:
            return binary(n, ctx);
        case Node.CALL:
            return call(n, ctx);
        default:
            throw new MDXError("Cannot evaluate " + n.text);
        }
    }

    private Object binary(Node n, Context ctx) {
        String op = n.text;
        if (op.equals("AND"))
            return Boolean.valueOf(truth(eval((Node) n.args.get(0), ctx), ctx) && truth(eval((Node) n.args.get(1), ctx), ctx));
        if (op.equals("OR"))
            return Boolean.valueOf(truth(eval((Node) n.args.get(0), ctx), ctx) || truth(eval((Node) n.args.get(1), ctx), ctx));
        Object l = eval((Node) n.args.get(0), ctx), r = eval((Node) n.args.get(1), ctx);
        if (op.equals(":"))
            return range(l, r);
        if (l instanceof String && r instanceof String) {
            int c = ((String) l).compareToIgnoreCase((String) r);
            return op.equals("+") ? (Object) (l + (String) r) : Boolean.valueOf(compare(op, c));
        }
        Double a = number(l, ctx), b = number(r, ctx);
        if (op.equals("+") || op.equals("-")) {
            if (a == null && b == null)
                return null;
            double x = a == null ? 0 : a.doubleValue(), y = b == null ? 0 : b.doubleValue();
            return Double.valueOf(op.equals("+") ? x + y : x - y);
        }
        if (op.equals("*"))
            return a == null || b == null ? null : Double.valueOf(a.doubleValue() * b.doubleValue());
        if (op.equals("/"))
            return a == null || b == null || b.doubleValue() == 0 ? null : Double.valueOf(a.doubleValue() / b.doubleValue());
        if (a == null || b == null)
            return Boolean.FALSE;
        return Boolean.valueOf(compare(op, Double.compare(a.doubleValue(), b.doubleValue())));
    }

    /** The members of a level from one member to another (a : b), in the level's order. */
    private List range(Object from, Object to) {
        Cube.Member a = (Cube.Member) toTuple(from).get(0);
        Cube.Member b = (Cube.Member) toTuple(to).get(0);
        if (a.getLevel() != b.getLevel())
            throw new MDXError("The range " + a.getUniqueName() + " : " + b.getUniqueName() + " spans two levels");
        List level = a.getLevel().getMembers();
        int i = level.indexOf(a), j = level.indexOf(b);
        List out = new ArrayList(level.subList(Math.min(i, j), Math.max(i, j) + 1));
        if (i > j)
            Collections.reverse(out);
        return membersToSet(out);
    }

    private static boolean compare(String op, int c) {
        if (op.equals("="))
            return c == 0;
        if (op.equals("<>"))
            return c != 0;
        if (op.equals("<"))
            return c < 0;
        if (op.equals(">"))
            return c > 0;
        if (op.equals("<="))
            return c <= 0;
        return c >= 0;
    }

    /** Resolves a bracketed name path to a named set, a member, a level or a hierarchy. */
    private Object resolve(List parts) {
        String full = join(parts);
        Object set = m_sets.get(full.toUpperCase());
        if (set == null && parts.size() == 1)
            set = m_sets.get(("[" + parts.get(0) + "]").toUpperCase());
        if (set instanceof Node) {
            m_sets.put(full.toUpperCase(), Collections.EMPTY_LIST);
            Object v = toSet(eval((Node) set, new Context()));
            m_sets.put(full.toUpperCase(), v);
            return v;
        }
        if (set != null)
            return set;
        Object calc = m_calculated.get(full.toUpperCase());
        if (calc != null)
            return calc;
        Cube.Hierarchy h = m_cube.getHierarchy((String) parts.get(0));
        if (h == null)
            throw new MDXError("Unknown name " + full);
        int i = 1;
        // [Dimension].[Hierarchy]...: the hierarchy part is skipped (also when it repeats the dimension's
        // name, unless that name is a level or a member there)
        if (parts.size() > 1 && ((String) parts.get(1)).equalsIgnoreCase(h.getName())
                && (!h.getDimensionName().equalsIgnoreCase(h.getName())
                    || (h.getLevel((String) parts.get(1)) == null && h.getAllMember().getChild((String) parts.get(1)) == null)))
            i = 2;
        if (i == parts.size())
            return h;
        String second = (String) parts.get(i);
        Cube.Level level = h.getLevel(second);
        if (level != null && i == parts.size() - 1)
            return level;
        Cube.Member m;
        if (h == m_cube.getMeasuresHierarchy()) {
            m = h.findMember("[" + h.getName() + "].[" + second + "]");
            if (m == null)
                throw new MDXError("Unknown measure " + full);
            return m;
        }
        m = h.getAllMember();
        if (!second.equalsIgnoreCase(m.getName())) {
            if (level != null && i + 1 < parts.size()) {
                // [Hier].[Level].[member] or [Hier].[Level].&[key]: the member of the level
                String name = (String) parts.get(i + 1);
                List ms = level.getMembers();
                for (int k = 0; k < ms.size(); k++)
                    if (((Cube.Member) ms.get(k)).getName().equalsIgnoreCase(name))
                        return ms.get(k);
                throw new MDXError("Unknown member " + full);
            }
            m = child(m, second, full);
        }
        for (i++; i < parts.size(); i++)
            m = child(m, (String) parts.get(i), full);
        return m;
    }

    private static Cube.Member child(Cube.Member m, String name, String full) {
        Cube.Member c = m.getChild(name);
        if (c == null)
            throw new MDXError("Unknown member " + full);
        return c;
    }

    private static String join(List parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0)
                sb.append('.');
            sb.append('[').append(parts.get(i)).append(']');
        }
        return sb.toString();
    }

    private Object arg(Node n, int i, Context ctx) {
        if (i >= n.args.size())
            throw new MDXError(n.text + " needs more arguments");
        return eval((Node) n.args.get(i), ctx);
    }

    private Object call(final Node n, final Context ctx) {
        String f = n.text.toUpperCase();
        if (f.equals("MEMBERS")) {
            Object v = arg(n, 0, ctx);
            if (v instanceof Cube.Level)
                return membersToSet(((Cube.Level) v).getMembers());
            if (v instanceof Cube.Hierarchy)
                return membersToSet(((Cube.Hierarchy) v).getMembers());
            if (v instanceof Cube.Member)
                return membersToSet(((Cube.Member) v).getHierarchy().getMembers());
            throw new MDXError("MEMBERS of " + v);
        }
        if (f.equals("CHILDREN"))
            return membersToSet(((Cube.Member) toTuple(arg(n, 0, ctx)).get(0)).getChildren());
        if (f.equals("PARENT")) {
            Cube.Member m = (Cube.Member) toTuple(arg(n, 0, ctx)).get(0);
            return m.getParent() == null ? (Object) Collections.EMPTY_LIST : m.getParent();
        }
        if (f.equals("CURRENTMEMBER")) {
            Object v = arg(n, 0, ctx);
            Cube.Hierarchy h = v instanceof Cube.Hierarchy ? (Cube.Hierarchy) v : v instanceof Cube.Level
                    ? ((Cube.Level) v).getHierarchy() : ((Cube.Member) toTuple(v).get(0)).getHierarchy();
            return ctx.current(h);
        }
        if (f.equals("CAPTION"))
            return ((Cube.Member) toTuple(arg(n, 0, ctx)).get(0)).getCaption();
        if (f.equals("LEVEL"))
            return ((Cube.Member) toTuple(arg(n, 0, ctx)).get(0)).getLevel();
        if (f.equals("ITEM")) {
            Object v = arg(n, 0, ctx);
            int index = number(arg(n, 1, ctx), ctx).intValue();
            List l = isSet(v) ? (List) v : toTuple(v);
            return index >= 0 && index < l.size() ? l.get(index) : Collections.EMPTY_LIST;
        }
        if (f.equals("CROSSJOIN") || f.equals("NONEMPTYCROSSJOIN")) {
            List result = toSet(arg(n, 0, ctx));
            for (int i = 1; i < n.args.size(); i++) {
                Object v = arg(n, i, ctx);
                if (v instanceof Double)
                    break;
                List other = toSet(v);
                List joined = new ArrayList();
                for (int a = 0; a < result.size(); a++)
                    for (int b = 0; b < other.size(); b++) {
                        List t = new ArrayList((List) result.get(a));
                        t.addAll((List) other.get(b));
                        joined.add(t);
                    }
                result = joined;
            }
            if (f.equals("NONEMPTYCROSSJOIN")) {
                List kept = new ArrayList();
                for (int i = 0; i < result.size(); i++)
                    if (value(ctx.with((List) result.get(i))) != null)
                        kept.add(result.get(i));
                result = kept;
            }
            return result;
        }
        if (f.equals("UNION")) {
            LinkedHashSet s = new LinkedHashSet();
            for (int i = 0; i < n.args.size(); i++) {
                Object v = arg(n, i, ctx);
                if (v instanceof String)
                    continue;
                s.addAll(toSet(v));
            }
            return new ArrayList(s);
        }
        if (f.equals("EXCEPT")) {
            List out = new ArrayList(toSet(arg(n, 0, ctx)));
            out.removeAll(toSet(arg(n, 1, ctx)));
            return out;
        }
        if (f.equals("HEAD") || f.equals("TAIL")) {
            List s = toSet(arg(n, 0, ctx));
            int count = n.args.size() > 1 ? number(arg(n, 1, ctx), ctx).intValue() : 1;
            count = Math.max(0, Math.min(count, s.size()));
            return new ArrayList(f.equals("HEAD") ? s.subList(0, count) : s.subList(s.size() - count, s.size()));
        }
        if (f.equals("HIERARCHIZE")) {
            List s = new ArrayList(toSet(arg(n, 0, ctx)));
            Collections.sort(s, new Comparator() {
                public int compare(Object a, Object b) {
                    return hierarchyOrder((List) a, (List) b);
                }
            });
            return s;
        }
        if (f.equals("ORDER")) {
            List s = new ArrayList(toSet(arg(n, 0, ctx)));
            final Node key = (Node) n.args.get(1);
            String dir = n.args.size() > 2 ? ((Node) n.args.get(2)).text.toUpperCase() : "ASC";
            final boolean desc = dir.endsWith("DESC");
            final boolean breakHierarchy = dir.startsWith("B");
            final Map keys = new HashMap();
            for (int i = 0; i < s.size(); i++)
                keys.put(s.get(i), scalar(eval(key, ctx.with((List) s.get(i))), ctx.with((List) s.get(i))));
            Collections.sort(s, new Comparator() {
                public int compare(Object a, Object b) {
                    if (!breakHierarchy) {
                        int h = parentOrder((List) a, (List) b);
                        if (h != 0)
                            return h;
                    }
                    int c = compareValues(keys.get(a), keys.get(b), ctx);
                    return desc ? -c : c;
                }
            });
            return s;
        }
        if (f.equals("TOPCOUNT") || f.equals("BOTTOMCOUNT")) {
            List s = new ArrayList(toSet(arg(n, 0, ctx)));
            int count = number(arg(n, 1, ctx), ctx).intValue();
            final Node key = n.args.size() > 2 ? (Node) n.args.get(2) : null;
            final boolean top = f.startsWith("TOP");
            if (key != null) {
                final Map keys = new HashMap();
                for (int i = 0; i < s.size(); i++)
                    keys.put(s.get(i), scalar(eval(key, ctx.with((List) s.get(i))), ctx.with((List) s.get(i))));
                Collections.sort(s, new Comparator() {
                    public int compare(Object a, Object b) {
                        int c = compareValues(keys.get(a), keys.get(b), ctx);
                        return top ? -c : c;
                    }
                });
            }
            return new ArrayList(s.subList(0, Math.max(0, Math.min(count, s.size()))));
        }
        if (f.equals("TOPPERCENT") || f.equals("BOTTOMPERCENT") || f.equals("TOPSUM") || f.equals("BOTTOMSUM")) {
            // the members in the order of the value (descending for TOP) until their running sum reaches the
            // percent of the set's total or the sum given
            List s = new ArrayList(toSet(arg(n, 0, ctx)));
            double limit = number(arg(n, 1, ctx), ctx).doubleValue();
            final Node key = (Node) n.args.get(2);
            final boolean top = f.startsWith("TOP");
            final Map keys = new HashMap();
            double total = 0;
            for (int i = 0; i < s.size(); i++) {
                Context c = ctx.with((List) s.get(i));
                Double d = number(eval(key, c), c);
                keys.put(s.get(i), d);
                if (d != null)
                    total += d.doubleValue();
            }
            Collections.sort(s, new Comparator() {
                public int compare(Object a, Object b) {
                    int c = compareValues(keys.get(a), keys.get(b), ctx);
                    return top ? -c : c;
                }
            });
            if (f.endsWith("PERCENT"))
                limit = total * limit / 100;
            List out = new ArrayList();
            double running = 0;
            for (int i = 0; i < s.size() && running < limit; i++) {
                Double d = (Double) keys.get(s.get(i));
                running += d == null ? 0 : d.doubleValue();
                out.add(s.get(i));
            }
            return out;
        }
        if (f.equals("FILTER")) {
            List s = toSet(arg(n, 0, ctx));
            List out = new ArrayList();
            for (int i = 0; i < s.size(); i++)
                if (truth(eval((Node) n.args.get(1), ctx.with((List) s.get(i))), ctx.with((List) s.get(i))))
                    out.add(s.get(i));
            return out;
        }
        if (f.equals("GENERATE")) {
            List s = toSet(arg(n, 0, ctx));
            LinkedHashSet out = new LinkedHashSet();
            for (int i = 0; i < s.size(); i++)
                out.addAll(toSet(eval((Node) n.args.get(1), ctx.with((List) s.get(i)))));
            return new ArrayList(out);
        }
        if (f.equals("DESCENDANTS")) {
            Cube.Member m = (Cube.Member) toTuple(arg(n, 0, ctx)).get(0);
            List out = new ArrayList();
            if (n.args.size() == 1) {
                descendants(m, -1, out, true);
                return membersToSet(out);
            }
            Object lv = arg(n, 1, ctx);
            int depth = lv instanceof Cube.Level ? ((Cube.Level) lv).getDepth()
                    : m.getLevel().getDepth() + number(lv, ctx).intValue();
            String flag = n.args.size() > 2 ? ((Node) n.args.get(2)).text.toUpperCase() : "SELF";
            descendants(m, depth, out, false);
            List sel = new ArrayList();
            for (int i = 0; i < out.size(); i++) {
                Cube.Member d = (Cube.Member) out.get(i);
                int dd = d.getLevel().getDepth();
                if ((dd == depth && flag.indexOf("SELF") >= 0) || (dd < depth && flag.indexOf("BEFORE") >= 0)
                        || (dd > depth && flag.indexOf("AFTER") >= 0))
                    sel.add(d);
            }
            return membersToSet(sel);
        }
        if (f.equals("ANCESTORS")) {
            // the ancestor of the member at the level given, or that many levels up
            Cube.Member m = (Cube.Member) toTuple(arg(n, 0, ctx)).get(0);
            Object lv = arg(n, 1, ctx);
            int depth = lv instanceof Cube.Level ? ((Cube.Level) lv).getDepth()
                    : m.getLevel().getDepth() - number(lv, ctx).intValue();
            while (m != null && m.getLevel().getDepth() > depth)
                m = m.getParent();
            return m == null || m.getLevel().getDepth() != depth ? Collections.EMPTY_LIST : membersToSet(Collections.singletonList(m));
        }
        if (f.equals("DRILLUPLEVEL")) {
            List s = toSet(arg(n, 0, ctx));
            int depth = Integer.MAX_VALUE;
            if (n.args.size() > 1) {
                Object lv = arg(n, 1, ctx);
                depth = lv instanceof Cube.Level ? ((Cube.Level) lv).getDepth()
                        : ((Cube.Member) toTuple(lv).get(0)).getLevel().getDepth();
            } else {
                for (int i = 0; i < s.size(); i++)
                    depth = Math.min(depth, ((Cube.Member) ((List) s.get(i)).get(0)).getLevel().getDepth());
            }
            List out = new ArrayList();
            for (int i = 0; i < s.size(); i++)
                if (((Cube.Member) ((List) s.get(i)).get(0)).getLevel().getDepth() <= depth)
                    out.add(s.get(i));
            return out;
        }
        if (f.equals("VISUALTOTALS"))
            return toSet(arg(n, 0, ctx));
        if (f.equals("SUM") || f.equals("AGGREGATE") || f.equals("COUNT")) {
            List s = toSet(arg(n, 0, ctx));
            double sum = 0;
            int count = 0;
            for (int i = 0; i < s.size(); i++) {
                Context c = ctx.with((List) s.get(i));
                Double d = n.args.size() > 1 ? number(eval((Node) n.args.get(1), c), c) : number(value(c), c);
                if (f.equals("COUNT")) {
                    if (d != null || n.args.size() < 2 || !((Node) n.args.get(n.args.size() - 1)).text.equalsIgnoreCase("EXCLUDEEMPTY"))
                        count++;
                    continue;
                }
                if (d == null)
                    continue;
                count++;
                sum += d.doubleValue();
            }
            if (f.equals("COUNT"))
                return Double.valueOf(count);
            if (count == 0)
                return null;
            return Double.valueOf(sum);
        }
        if (f.equals("COALESCEEMPTY")) {
            for (int i = 0; i < n.args.size(); i++) {
                Double d = number(arg(n, i, ctx), ctx);
                if (d != null)
                    return d;
            }
            return null;
        }
        if (f.equals("LEVELS")) {
            Object v = arg(n, 0, ctx);
            Cube.Hierarchy h = v instanceof Cube.Hierarchy ? (Cube.Hierarchy) v : v instanceof Cube.Level
                    ? ((Cube.Level) v).getHierarchy() : ((Cube.Member) toTuple(v).get(0)).getHierarchy();
            Object which = arg(n, 1, ctx);
            if (which instanceof String) {
                Cube.Level l = h.getLevel((String) which);
                if (l == null)
                    throw new MDXError("Unknown level " + which);
                return l;
            }
            int depth = number(which, ctx).intValue();
            if (depth < 0 || depth >= h.getLevels().size())
                throw new MDXError("No level " + depth + " in " + h.getUniqueName());
            return h.getLevels().get(depth);
        }
        if (f.equals("PERIODSTODATE")) {
            // PeriodsToDate(level, member): the members of the member's level from the first one under its
            // ancestor at the level to the member itself
            Cube.Level lv = (Cube.Level) arg(n, 0, ctx);
            Cube.Member m = (Cube.Member) toTuple(arg(n, 1, ctx)).get(0);
            int depth = lv.getDepth();
            Cube.Member anc = m;
            while (anc != null && anc.getLevel().getDepth() > depth)
                anc = anc.getParent();
            List under = new ArrayList();
            if (anc != null)
                descendants(anc, m.getLevel().getDepth(), under, false);
            List out = new ArrayList();
            for (int i = 0; i < under.size(); i++) {
                Cube.Member d = (Cube.Member) under.get(i);
                if (d.getLevel() == m.getLevel()) {
                    out.add(d);
                    if (d == m)
                        break;
                }
            }
            return membersToSet(out);
        }
        if (f.equals("LASTPERIODS") || f.equals("PARALLELPERIOD") || f.equals("LAG")) {
            return periods(f, n, ctx);
        }
        throw new MDXError("The function " + n.text + " is not known to the OLAP server stand-in.");
    }

    private Object periods(String f, Node n, Context ctx) {
        if (f.equals("LAG")) {
            Cube.Member m = (Cube.Member) toTuple(arg(n, 0, ctx)).get(0);
            int k = -number(arg(n, 1, ctx), ctx).intValue();
            List level = m.getLevel().getMembers();
            int i = level.indexOf(m) + k;
            return i >= 0 && i < level.size() ? level.get(i) : (Object) Collections.EMPTY_LIST;
        }
        if (f.equals("LASTPERIODS")) {
            int k = number(arg(n, 0, ctx), ctx).intValue();
            Cube.Member m = (Cube.Member) toTuple(arg(n, 1, ctx)).get(0);
            List level = m.getLevel().getMembers();
            int end = level.indexOf(m);
            int start = k >= 0 ? Math.max(0, end - k + 1) : end;
            int stop = k >= 0 ? end : Math.min(level.size() - 1, end - k - 1);
            return membersToSet(new ArrayList(level.subList(start, stop + 1)));
        }
        Cube.Level lv = (Cube.Level) arg(n, 0, ctx);
        int k = number(arg(n, 1, ctx), ctx).intValue();
        Cube.Member m = (Cube.Member) toTuple(arg(n, 2, ctx)).get(0);
        Cube.Member anc = m;
        List path = new ArrayList();
        while (anc != null && anc.getLevel().getDepth() > lv.getDepth()) {
            path.add(0, Integer.valueOf(anc.getParent().getChildren().indexOf(anc)));
            anc = anc.getParent();
        }
        if (anc == null)
            return Collections.EMPTY_LIST;
        List level = lv.getMembers();
        int i = level.indexOf(anc) - k;
        if (i < 0 || i >= level.size())
            return Collections.EMPTY_LIST;
        Cube.Member r = (Cube.Member) level.get(i);
        for (int p = 0; p < path.size(); p++) {
            int idx = ((Integer) path.get(p)).intValue();
            if (idx >= r.getChildren().size())
                return Collections.EMPTY_LIST;
            r = (Cube.Member) r.getChildren().get(idx);
        }
        return r;
    }

    private static void descendants(Cube.Member m, int depth, List out, boolean all) {
        out.add(m);
        if (!all && m.getLevel().getDepth() >= depth)
            return;
        for (int i = 0; i < m.getChildren().size(); i++)
            descendants((Cube.Member) m.getChildren().get(i), depth, out, all);
    }

    private int compareValues(Object a, Object b, Context ctx) {
        if (a instanceof String || b instanceof String)
            return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
        Double x = number(a, ctx), y = number(b, ctx);
        if (x == null)
            return y == null ? 0 : -1;
        if (y == null)
            return 1;
        return Double.compare(x.doubleValue(), y.doubleValue());
    }

    /** Orders tuples by the position of their members in their hierarchies. */
    private static int hierarchyOrder(List a, List b) {
        for (int i = 0; i < Math.min(a.size(), b.size()); i++) {
            Cube.Member x = (Cube.Member) a.get(i), y = (Cube.Member) b.get(i);
            if (x == y)
                continue;
            List all = x.getHierarchy().getMembers();
            int c = Integer.compare(indexOf(all, x), indexOf(all, y));
            if (c != 0)
                return c;
        }
        return 0;
    }

    private static int indexOf(List all, Cube.Member m) {
        int i = all.indexOf(m);
        return i < 0 ? Integer.MAX_VALUE : i;
    }

    /** Keeps members under different parents in hierarchical order (ORDER without B). */
    private static int parentOrder(List a, List b) {
        Cube.Member x = (Cube.Member) a.get(0), y = (Cube.Member) b.get(0);
        Cube.Member px = x.getParent(), py = y.getParent();
        if (px == py || px == null || py == null)
            return 0;
        List all = x.getHierarchy().getMembers();
        return Integer.compare(indexOf(all, px), indexOf(all, py));
    }

    // ------------------------------------------------------------------ parsing

    private static final class Node {
        static final int NUMBER = 1, STRING = 2, ID = 3, SET = 4, TUPLE = 5, UNARY = 6, BINARY = 7, CALL = 8, WORD = 9;
        final int kind;
        final String text;
        List parts;
        List args = new ArrayList();

        Node(int kind, String text) {
            this.kind = kind;
            this.text = text;
        }

        String name() {
            return parts != null && !parts.isEmpty() ? (String) parts.get(parts.size() - 1) : text;
        }
    }

    private static final class MDXError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        MDXError(String message) {
            super(message);
        }
    }

    private static List tokenize(String s) {
        List out = new ArrayList();
        int i = 0, n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '/' && i + 1 < n && s.charAt(i + 1) == '*') {
                int e = s.indexOf("*/", i + 2);
                i = e < 0 ? n : e + 2;
            } else if ((c == '-' && i + 1 < n && s.charAt(i + 1) == '-') || (c == '/' && i + 1 < n && s.charAt(i + 1) == '/')) {
                int e = s.indexOf('\n', i);
                i = e < 0 ? n : e + 1;
            } else if (c == '[' || (c == '&' && i + 1 < n && s.charAt(i + 1) == '[')) {
                if (c == '&')
                    i++;
                StringBuilder sb = new StringBuilder("\u0001");
                i++;
                while (i < n) {
                    if (s.charAt(i) == ']') {
                        if (i + 1 < n && s.charAt(i + 1) == ']') {
                            sb.append(']');
                            i += 2;
                            continue;
                        }
                        break;
                    }
                    sb.append(s.charAt(i++));
                }
                i++;
                out.add(sb.toString());
            } else if (c == '\'' || c == '"') {
                StringBuilder sb = new StringBuilder("\u0002");
                i++;
                while (i < n) {
                    if (s.charAt(i) == c) {
                        if (i + 1 < n && s.charAt(i + 1) == c) {
                            sb.append(c);
                            i += 2;
                            continue;
                        }
                        break;
                    }
                    sb.append(s.charAt(i++));
                }
                i++;
                out.add(sb.toString());
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1)))) {
                int b = i;
                while (i < n && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.' || s.charAt(i) == 'E' || s.charAt(i) == 'e'))
                    i++;
                out.add("\u0003" + s.substring(b, i));
            } else if (Character.isLetter(c) || c == '_' || c == '$') {
                int b = i;
                while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '$'))
                    i++;
                out.add(s.substring(b, i));
            } else if ((c == '<' || c == '>') && i + 1 < n && (s.charAt(i + 1) == '=' || (c == '<' && s.charAt(i + 1) == '>'))) {
                out.add(s.substring(i, i + 2));
                i += 2;
            } else {
                out.add(String.valueOf(c));
                i++;
            }
        }
        return out;
    }

    private String peek() {
        return m_pos < m_tokens.size() ? (String) m_tokens.get(m_pos) : "";
    }

    private boolean peekIs(String word) {
        return peek().equalsIgnoreCase(word);
    }

    private boolean accept(String word) {
        if (peekIs(word)) {
            m_pos++;
            return true;
        }
        return false;
    }

    private void expect(String word) {
        if (!accept(word))
            throw new MDXError("Expected " + word + " but found '" + display(peek()) + "'");
    }

    private String next() {
        if (m_pos >= m_tokens.size())
            throw new MDXError("Unexpected end of the query");
        return (String) m_tokens.get(m_pos++);
    }

    private static String display(String token) {
        return token.length() > 0 && token.charAt(0) < 4 ? token.substring(1) : token;
    }

    /** A quoted formula ('...') is parsed as an expression of its own. */
    private Node parseFormula() {
        String t = peek();
        if (t.length() > 0 && t.charAt(0) == '\u0002') {
            next();
            List saved = m_tokens;
            int savedPos = m_pos;
            m_tokens = tokenize(t.substring(1));
            m_pos = 0;
            try {
                Node node;
                try {
                    node = parseExpr();
                    if (m_pos < m_tokens.size())
                        throw new MDXError("text");
                } catch (MDXError e) {
                    node = new Node(Node.STRING, t.substring(1));
                }
                return node;
            } finally {
                m_tokens = saved;
                m_pos = savedPos;
            }
        }
        return parseExpr();
    }

    private Node parseExpr() {
        Node left = parseAnd();
        while (accept("OR"))
            left = binary("OR", left, parseAnd());
        return left;
    }

    private Node parseAnd() {
        Node left = parseNot();
        while (accept("AND"))
            left = binary("AND", left, parseNot());
        return left;
    }

    private Node parseNot() {
        if (accept("NOT")) {
            Node u = new Node(Node.UNARY, "NOT");
            u.args.add(parseNot());
            return u;
        }
        Node left = parseAdd();
        String t = peek();
        if (t.equals("=") || t.equals("<>") || t.equals("<") || t.equals(">") || t.equals("<=") || t.equals(">=")) {
            next();
            return binary(t, left, parseAdd());
        }
        return left;
    }

    private Node parseAdd() {
        Node left = parseMul();
        while (peek().equals("+") || peek().equals("-")) {
            String op = next();
            left = binary(op, left, parseMul());
        }
        return left;
    }

    private Node parseMul() {
        Node left = parseUnary();
        while (peek().equals("*") || peek().equals("/")) {
            String op = next();
            left = binary(op, left, parseUnary());
        }
        return left;
    }

    private Node parseUnary() {
        if (accept("-")) {
            Node u = new Node(Node.UNARY, "-");
            u.args.add(parseUnary());
            return u;
        }
        if (accept("+"))
            return parseUnary();
        Node node = parsePostfix();
        if (accept(":"))
            node = binary(":", node, parsePostfix());
        return node;
    }

    private static Node binary(String op, Node a, Node b) {
        Node n = new Node(Node.BINARY, op);
        n.args.add(a);
        n.args.add(b);
        return n;
    }

    private Node parsePostfix() {
        Node node = parsePrimary();
        while (peek().equals(".")) {
            next();
            String t = next();
            if (t.charAt(0) == '\u0001') {
                if (node.kind == Node.ID) {
                    node.parts.add(t.substring(1));
                } else {
                    // a member path after a function result is not part of the stand-in's MDX
                    throw new MDXError("Unexpected name " + t.substring(1));
                }
            } else {
                Node call = new Node(Node.CALL, t);
                call.args.add(node);
                if (accept("(")) {
                    if (!peek().equals(")")) {
                        do {
                            call.args.add(parseExpr());
                        } while (accept(","));
                    }
                    expect(")");
                }
                node = call;
            }
        }
        return node;
    }

    private Node parsePrimary() {
        String t = next();
        char c = t.length() > 0 ? t.charAt(0) : ' ';
        if (c == '\u0001') {
            Node id = new Node(Node.ID, t.substring(1));
            id.parts = new ArrayList();
            id.parts.add(t.substring(1));
            return id;
        }
        if (c == '\u0002')
            return new Node(Node.STRING, t.substring(1));
        if (c == '\u0003')
            return new Node(Node.NUMBER, t.substring(1));
        if (t.equals("{")) {
            Node set = new Node(Node.SET, "{}");
            if (!peek().equals("}")) {
                do {
                    set.args.add(parseExpr());
                } while (accept(","));
            }
            expect("}");
            return set;
        }
        if (t.equals("(")) {
            Node tuple = new Node(Node.TUPLE, "()");
            do {
                tuple.args.add(parseExpr());
            } while (accept(","));
            expect(")");
            return tuple;
        }
        if (Character.isLetter(c) || c == '_') {
            if (accept("(")) {
                Node call = new Node(Node.CALL, t);
                if (!peek().equals(")")) {
                    do {
                        call.args.add(parseExpr());
                    } while (accept(","));
                }
                expect(")");
                return call;
            }
            Node word = new Node(Node.WORD, t);
            Node id = new Node(Node.ID, t);
            id.parts = new ArrayList();
            id.parts.add(t);
            // keywords used as arguments (ASC, DESC, SELF, ...) are kept as words
            return isKeyword(t) ? word : id;
        }
        throw new MDXError("Unexpected '" + display(t) + "'");
    }

    private static boolean isKeyword(String t) {
        String u = t.toUpperCase();
        return u.equals("ASC") || u.equals("DESC") || u.equals("BASC") || u.equals("BDESC") || u.equals("SELF")
                || u.equals("AFTER") || u.equals("BEFORE") || u.equals("SELF_AND_AFTER") || u.equals("SELF_AND_BEFORE")
                || u.equals("SELF_BEFORE_AFTER") || u.equals("LEAVES") || u.equals("EXCLUDEEMPTY")
                || u.equals("INCLUDEEMPTY") || u.equals("ALL") || u.equals("RECURSIVE") || u.equals("POST");
    }
}
