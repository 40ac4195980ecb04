// Stand-in for the answer of the SAS OLAP server to an MDX query: the axes (tuples of members, with the
// member properties the query asked for) and the cells, numbered with the first axis running fastest.
package com.ralnoro.iom.SASMDX;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MDXResult {

    private final String m_query;
    private final String m_cubeName;
    private final Axis[] m_axes;
    private final List m_slicer;
    private final Object[] m_cells;
    private final String[] m_formats;

    MDXResult(String query, String cubeName, Axis[] axes, List slicer, Object[] cells, String[] formats) {
        m_query = query;
        m_cubeName = cubeName;
        m_axes = axes;
        m_slicer = slicer;
        m_cells = cells;
        m_formats = formats;
    }

    public String getQuery() {
        return m_query;
    }

    public String getCubeName() {
        return m_cubeName;
    }

    public int getAxisCount() {
        return m_axes.length;
    }

    public Axis getAxis(int number) {
        return m_axes[number];
    }

    /** The members of the WHERE clause. */
    public Cube.Member[] getSlicer() {
        return (Cube.Member[]) m_slicer.toArray(new Cube.Member[m_slicer.size()]);
    }

    public int getCellCount() {
        return m_cells.length;
    }

    /** The value of a cell (a Double, a String, or null for an empty cell). */
    public Object getCell(int ordinal) {
        return m_cells[ordinal];
    }

    public String getFormattedCell(int ordinal) {
        Object v = m_cells[ordinal];
        if (v == null)
            return "";
        if (!(v instanceof Number))
            return v.toString();
        double d = ((Number) v).doubleValue();
        String f = m_formats[ordinal];
        if (f != null && f.length() > 0) {
            try {
                return new DecimalFormat(f).format(d);
            } catch (IllegalArgumentException e) {
                // not a pattern this stand-in knows: fall through
            }
        }
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
    }

    /** One axis of the answer. */
    public static class Axis {
        private final List m_tuples;
        private final List m_properties;

        /** An axis whose query asked for the member properties (DIMENSION PROPERTIES) named by the lists of parts. */
        Axis(List tuples, List properties) {
            m_tuples = tuples;
            m_properties = properties;
        }

        public int getTupleCount() {
            return m_tuples.size();
        }

        public Cube.Member[] getTuple(int index) {
            List t = (List) m_tuples.get(index);
            return (Cube.Member[]) t.toArray(new Cube.Member[t.size()]);
        }

        /**
         * The member properties the query asked for that the member at the position of the tuple has: the
         * property's unique name, [Dimension].[Property], to its value. A property named [Hier].[Property] or
         * [Dimension].[Hier].[Property] applies to the members of that hierarchy, [Hier].[Level].[Property] to the members
         * of that level, a bare name to every member.
         */
        public Map getProperties(int tuple, int position) {
            Cube.Member m = (Cube.Member) ((List) m_tuples.get(tuple)).get(position);
            Map out = new LinkedHashMap();
            for (int i = 0; i < m_properties.size(); i++) {
                List parts = (List) m_properties.get(i);
                String name = (String) parts.get(parts.size() - 1);
                if (parts.size() > 1) {
                    String h = (String) parts.get(0);
                    if (!h.equalsIgnoreCase(m.getHierarchy().getName()) && !h.equalsIgnoreCase(m.getHierarchy().getDimensionName()))
                        continue;
                    String second = (String) parts.get(1);
                    if (parts.size() > 2 && !second.equalsIgnoreCase(m.getLevel().getName())
                            && !(parts.size() == 3 && second.equalsIgnoreCase(m.getHierarchy().getName())))
                        continue;
                }
                Object value = m.getProperty(name);
                if (value != null)
                    out.put("[" + m.getHierarchy().getDimensionName() + "].[" + name + "]", value);
            }
            return out;
        }
    }
}
