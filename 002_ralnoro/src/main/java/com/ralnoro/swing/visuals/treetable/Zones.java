package com.ralnoro.swing.visuals.treetable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

/**
 * Visual grouping of the rows of a {@link TreeTable}: each zone decides where a new
 * group of rows starts, and a separator line is painted above every row that starts
 * a group in any zone.
 */
public class Zones {

    /** Decides whether a table row starts a new group. */
    public interface Zone {
        boolean startsZone(TreeTable table, int row);
    }

    private final List zones = new ArrayList();
    private final TreeTable table;
    private boolean enabled = true;
    private Color color;
    private float thickness = 2f;

    public Zones(TreeTable table) {
        this.table = table;
    }

    public void add(Zone z) {
        if (z != null) zones.add(z);
    }

    public void remove(Zone z) {
        zones.remove(z);
    }

    public void clear() {
        zones.clear();
    }

    public int size() {
        return zones.size();
    }

    public Zone get(int i) {
        return (Zone) zones.get(i);
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean e) {
        enabled = e;
    }

    /** @return true when the row starts a group in any zone (row 0 never does) */
    public boolean isZoneStart(TreeTable t, int row) {
        if (row <= 0 || t == null || row >= t.getRowCount()) return false;
        for (int i = 0; i < zones.size(); i++)
            if (((Zone) zones.get(i)).startsZone(t, row)) return true;
        return false;
    }

    public void paint(Graphics2D g, TreeTable t) {
        if (!enabled || zones.isEmpty() || t == null || t.getRowCount() < 2) return;
        Rectangle clip = g.getClipBounds();
        if (clip == null) clip = new Rectangle(0, 0, t.getWidth(), t.getHeight());
        int first = t.rowAtPoint(new java.awt.Point(0, clip.y));
        int last = t.rowAtPoint(new java.awt.Point(0, clip.y + clip.height));
        if (first < 0) first = 0;
        if (last < 0) last = t.getRowCount() - 1;
        Color c = color;
        if (c == null) c = t.getGridColor() == null ? Color.gray : t.getGridColor().darker();
        Color oldColor = g.getColor();
        Stroke oldStroke = g.getStroke();
        g.setColor(c);
        g.setStroke(new BasicStroke(thickness));
        for (int r = Math.max(1, first); r <= last; r++) {
            if (!isZoneStart(t, r)) continue;
            Rectangle cell = t.getCellRect(r, 0, true);
            int y = cell.y;
            g.drawLine(clip.x, y, clip.x + clip.width, y);
        }
        g.setStroke(oldStroke);
        g.setColor(oldColor);
    }
}
