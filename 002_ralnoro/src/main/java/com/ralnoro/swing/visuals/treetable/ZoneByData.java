package com.ralnoro.swing.visuals.treetable;

/**
 * Groups the rows of a tree table by the value of a model column: a new zone starts
 * wherever the value differs from the row above.
 */
public class ZoneByData implements Zones.Zone {

    private final int field;

    public ZoneByData(int field) {
        this.field = field;
    }

    public boolean startsZone(TreeTable table, int row) {
        if (row <= 0 || field < 0 || field >= table.getModel().getColumnCount()) return false;
        Object cur = table.getModel().getValueAt(row, field);
        Object prev = table.getModel().getValueAt(row - 1, field);
        return cur == null ? prev != null : !cur.equals(prev);
    }

    public String toString() {
        return "ZoneByData[" + field + "]";
    }
}
