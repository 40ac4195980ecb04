/*
 * Sorts rows by a prioritised list of fields, where the first field whose cells differ decides the
 * order. The field list can change only through add and clearFields, and both call fireChanged, so
 * listeners hear of every change. compare reads one cell per field from each row through valueOf.
 * It then passes the pair to compareField, which picks missing-value handling, the field's
 * comparator, formatted text, numeric widening, natural order or the shared ObjectComparator, in
 * that order.
 */
package com.ralnoro.swing.visuals.treetable;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.ralnoro.MissingValues;
import com.ralnoro.text.SASFormat;

/**
 * Compares table rows on a list of sort fields (model column indices), each ascending
 * or descending, each compared either by its own Comparator, by its formatted text
 * (when a SASFormat is given) or with an {@link ObjectComparator} using the collator.
 * <p/>
 * Rows are {@link TreeTableRow}s or <code>Object[]</code> cell arrays. Missing values
 * (null, {@link MissingValues}, NaN) sort before everything else. Every change to the
 * fields fires an ActionEvent ("sortChanged") from the event source, unless events are
 * disabled.
 */
public class ConcatenatedFieldComparator implements Comparator {

    public static final String SORT_CHANGED = "sortChanged";

    /**
     * Fields are immutable, so changing a column's direction or comparator means adding a new
     * Field that replaces the old one.
     */
    private static class Field {
        final int column;
        final boolean ascending;
        final Comparator comparator;
        final SASFormat formatter;

        Field(int column, boolean ascending, Comparator comparator, SASFormat formatter) {
            this.column = column;
            this.ascending = ascending;
            this.comparator = comparator;
            this.formatter = formatter;
        }
    }

    private final List fields = new ArrayList();
    private final ObjectComparator defaultComparator = new ObjectComparator();
    /**
     * Defaults to this comparator, and setEventSource(null) sets it back to this.
     */
    private Object eventSource = this;
    private ActionListener listeners;
    private boolean actionEventsEnabled = true;

    public void setCollator(Collator c) {
        defaultComparator.setCollator(c);
    }

    public void setEventSource(Object source) {
        eventSource = source == null ? this : source;
    }

    //
    // sort fields
    //

    public void clearFields() {
        fields.clear();
        fireChanged();
    }

    public void addField(int column) {
        addField(column, true);
    }

    public void addField(int column, boolean ascending) {
        add(new Field(column, ascending, null, null), false);
    }

    public void addField(int column, boolean ascending, Comparator c) {
        add(new Field(column, ascending, c, null), false);
    }

    public void addField(int column, boolean ascending, SASFormat f) {
        add(new Field(column, ascending, null, f), false);
    }

    /** Makes the column the primary sort field; an existing entry for it is dropped. */
    public void prependField(int column, boolean ascending) {
        // The existing entry's comparator and formatter carry over, so only the direction changes.
        // For example, with [2 asc with comparator c, 5 desc], prependField(2, false) gives [2
        // desc with c, 5 desc].
        Comparator c = null;
        SASFormat f = null;
        int i = indexOfColumn(column);
        if (i >= 0) {
            Field old = (Field) fields.get(i);
            c = old.comparator;
            f = old.formatter;
        }
        add(new Field(column, ascending, c, f), true);
    }

    /**
     * Removing before inserting keeps each column in the list at most once. Re-adding a column
     * moves it to the end, or to the front, with the new settings, and each call fires exactly one
     * event.
     */
    private void add(Field f, boolean first) {
        int i = indexOfColumn(f.column);
        if (i >= 0) fields.remove(i);
        if (first) fields.add(0, f);
        else fields.add(f);
        fireChanged();
    }

    private int indexOfColumn(int column) {
        for (int i = 0; i < fields.size(); i++)
            if (((Field) fields.get(i)).column == column) return i;
        return -1;
    }

    public int getLength() {
        return fields.size();
    }

    public int getSortField(int i) {
        return ((Field) fields.get(i)).column;
    }

    public boolean getAscending(int i) {
        return ((Field) fields.get(i)).ascending;
    }

    public Comparator getComparator(int i) {
        return ((Field) fields.get(i)).comparator;
    }

    public SASFormat getFormatter(int i) {
        return ((Field) fields.get(i)).formatter;
    }

    //
    // comparing
    //

    public int compare(Object r1, Object r2) {
        for (int i = 0; i < fields.size(); i++) {
            Field f = (Field) fields.get(i);
            int c = compareField(f, valueOf(r1, f.column), valueOf(r2, f.column));
            // The sign is flipped after compareField, so for a descending field missing values end
            // up last rather than first.
            if (c != 0) return f.ascending ? c : -c;
        }
        return 0;
    }

    private static Object valueOf(Object row, int column) {
        Object[] cells = null;
        if (row instanceof TreeTableRow) cells = ((TreeTableRow) row).getTableRow();
        else if (row instanceof Object[]) cells = (Object[]) row;
        // Rows of other types, and columns outside the cell array, give null, which then counts as
        // missing.
        if (cells == null || column < 0 || column >= cells.length) return null;
        return cells[column];
    }

    private static boolean isMissing(Object v) {
        return v == null || v instanceof MissingValues
                || (v instanceof Double && ((Double) v).isNaN())
                || (v instanceof Float && ((Float) v).isNaN());
    }

    private int compareField(Field f, Object v1, Object v2) {
        boolean m1 = isMissing(v1);
        boolean m2 = isMissing(v2);
        // A missing value sorts before a present one. Two MissingValues compare by their text, and
        // any other pair of missing values counts as equal, for example null against NaN.
        if (m1 || m2) {
            if (m1 && m2) {
                if (v1 instanceof MissingValues && v2 instanceof MissingValues)
                    return defaultComparator.compare(v1.toString(), v2.toString());
                return 0;
            }
            return m1 ? -1 : 1;
        }
        if (f.comparator != null) return f.comparator.compare(v1, v2);
        if (f.formatter != null) {
            // Trimming means that leading or trailing blanks in the formatted text do not change
            // the order.
            String s1 = f.formatter.format(v1, new StringBuffer(), null).toString().trim();
            String s2 = f.formatter.format(v2, new StringBuffer(), null).toString().trim();
            return defaultComparator.compare(s1, s2);
        }
        // Numbers of different classes are compared as doubles, because compareTo across classes
        // would throw a ClassCastException. For example, Integer 3 against Double 2.5 gives 1.
        if (v1.getClass() != v2.getClass() && v1 instanceof Number && v2 instanceof Number) {
            double d1 = ((Number) v1).doubleValue();
            double d2 = ((Number) v2).doubleValue();
            return d1 < d2 ? -1 : (d1 > d2 ? 1 : 0);
        }
        // Strings are left out here so that they reach the collator-aware default comparator. The
        // result is clamped to -1, 0 or 1.
        if (v1 instanceof Comparable && v1.getClass() == v2.getClass() && !(v1 instanceof String)) {
            int c = ((Comparable) v1).compareTo(v2);
            return c < 0 ? -1 : (c > 0 ? 1 : 0);
        }
        return defaultComparator.compare(v1, v2);
    }

    //
    // change events
    //

    public synchronized void addActionListener(ActionListener l) {
        listeners = AWTEventMulticaster.add(listeners, l);
    }

    public synchronized void removeActionListener(ActionListener l) {
        listeners = AWTEventMulticaster.remove(listeners, l);
    }

    public void setActionEventsEnabled(boolean enabled) {
        actionEventsEnabled = enabled;
    }

    protected void fireChanged() {
        // Reading the field once means a listener added or removed during dispatch does not affect
        // this event. Listeners run on the caller's thread.
        ActionListener l = listeners;
        if (l == null || !actionEventsEnabled) return;
        l.actionPerformed(new ActionEvent(eventSource, ActionEvent.ACTION_PERFORMED, SORT_CHANGED));
    }

    /**
     * Equality is by identity, so two comparators with the same fields are not equal.
     */
    public boolean equals(Object o) {
        return o == this;
    }

    public int hashCode() {
        return System.identityHashCode(this);
    }
}
