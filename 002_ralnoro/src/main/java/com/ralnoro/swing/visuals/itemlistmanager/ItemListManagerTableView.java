package com.ralnoro.swing.visuals.itemlistmanager;

import com.ralnoro.swing.visuals.tableview.TableView;

import java.util.Map;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * The table of an item list manager panel. Besides the renderers and editors a
 * table view takes by cell, row and column, it takes them by classification: the
 * simple name of a column's class ("String", "Integer", ...) or of a superclass.
 */
public class ItemListManagerTableView extends TableView
{
    protected Map cellEditorClassMap;
    protected Map cellRendererClassMap;

    public ItemListManagerTableView()
    {
        this(new DefaultTableModel());
    }

    public ItemListManagerTableView(TableModel model)
    {
        super(model);
    }

    /** The editors by classification; the map is shared with the panel, not copied. */
    public void setCellEditorClassMap(Map map)
    {
        cellEditorClassMap = map;
    }

    /** The renderers by classification; the map is shared with the panel, not copied. */
    public void setCellRendererClassMap(Map map)
    {
        cellRendererClassMap = map;
        repaint();
    }

    private static Object byClass(Map map, Class type)
    {
        if (map == null || map.isEmpty()) {
            return null;
        }
        for (Class c = type; c != null; c = c.getSuperclass()) {
            Object o = map.get(c.getSimpleName());
            if (o != null) {
                return o;
            }
        }
        return null;
    }

    public TableCellRenderer getDefaultRenderer(Class columnClass)
    {
        Object r = byClass(cellRendererClassMap, columnClass);
        return (r != null) ? (TableCellRenderer) r : super.getDefaultRenderer(columnClass);
    }

    public TableCellEditor getDefaultEditor(Class columnClass)
    {
        Object e = byClass(cellEditorClassMap, columnClass);
        return (e != null) ? (TableCellEditor) e : super.getDefaultEditor(columnClass);
    }
}
