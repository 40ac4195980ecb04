/*
 * Shows a six-row sales table and a date picker in one window. main builds the table view and the
 * window on the event thread and blocks until both exist. SalesModel wraps the DefaultTableModel.
 * A column move copies the names and rows out, reorders every one of them the same way, and loads
 * them back into the wrapped model, keeping the row order the adapter held before the move.
 */
package com.ralnoro.examples;

import com.ralnoro.swing.models.SortableTableModelAdapter;
import com.ralnoro.swing.visuals.DatePicker;
import com.ralnoro.swing.visuals.tableview.TableView;
import com.ralnoro.table.MoveColumnInterface;
import com.ralnoro.util.DateTypes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * A window over a small table: a TableView whose popup menus (from the
 * SwingTableViewSupport of its action provider) hold, release, sort, move and
 * export, and a DatePicker. Right-click the column header, the row header or a
 * cell for the menus.
 */
public class SwingComponentsExample {

  private static final Object[] COLUMNS = {"Region", "Product", "Units", "Sales"};
  /**
   * Each row follows the order of COLUMNS. Units are boxed as Integer and Sales as Double, and
   * SalesModel takes each column's class from the first row.
   */
  private static final Object[][] ROWS = {
    {"East", "Tent", 6, 1200.0}, {"East", "Stove", 10, 300.0}, {"West", "Rope", 9, 450.0},
    {"West", "Harness", 8, 640.0}, {"North", "Tent", 7, 1400.0}, {"South", "Stove", 11, 330.0},
  };

  public static void main(String[] args) throws Exception {
    // invokeAndWait runs the creation and showing on the event dispatch thread and returns only
    // when it is done. An exception thrown inside arrives wrapped, so main declares Exception.
    SwingUtilities.invokeAndWait(() -> createWindow(createTable()).setVisible(true));
  }

  static TableView createTable() {
    return new TableView(new SalesModel(new DefaultTableModel(ROWS, COLUMNS)));
  }

  /** The rows, sortable (the sort actions) and with columns that move (the move actions). */
  static class SalesModel extends SortableTableModelAdapter implements MoveColumnInterface {
    SalesModel(DefaultTableModel data) {
      super(data);
    }

    /**
     * Every column gets the class of its value in row 0. For example, column 2 holds 6 and so
     * reports Integer. An empty model gives Object. A null in row 0 would have no class to report.
     */
    public Class getColumnClass(int column) {
      return getModel().getRowCount() == 0 ? Object.class : getModel().getValueAt(0, column).getClass();
    }

    /**
     * With four columns, moving 1 to 3 is allowed, while 1 to 1 and 1 to 4 are refused. Only the
     * target is range-checked here.
     */
    public boolean isColumnMoveAllowed(int column, int targetColumn) {
      return column != targetColumn && targetColumn >= 0 && targetColumn < getColumnCount();
    }

    public void moveColumn(int column, int targetColumn) {
      DefaultTableModel data = (DefaultTableModel) getModel();
      Object[] names = new Object[data.getColumnCount()];
      for (int c = 0; c < names.length; c++) {
        names[c] = data.getColumnName(c);
      }
      Object[][] rows = new Object[data.getRowCount()][];
      for (int r = 0; r < rows.length; r++) {
        rows[r] = data.getDataVector().get(r).toArray();
      }
      // The index array is copied before setDataVector and put back after it. This way the order
      // the rows had before the move survives whatever the reload does to the field.
      int[] order = indexes.clone();
      // The names go in as a one-row table so the same helper reorders them, and [0] takes that
      // row back out.
      data.setDataVector(moved(rows, column, targetColumn), moved(new Object[][] {names}, column, targetColumn)[0]);
      indexes = order; // the rows keep their sorted order
      fireTableDataChanged();
    }

    private static Object[][] moved(Object[][] rows, int column, int targetColumn) {
      for (int r = 0; r < rows.length; r++) {
        // The row is copied into an ArrayList because the list from Arrays.asList has a fixed
        // size, and remove and add on it would throw.
        List row = new ArrayList(Arrays.asList(rows[r]));
        // The target index counts positions after the removal. Moving column 0 to 2 turns {East,
        // Tent, 6, 1200.0} into [Tent, 6, East, 1200.0]. The input array is changed in place and
        // also returned.
        row.add(targetColumn, row.remove(column));
        rows[r] = row.toArray();
      }
      return rows;
    }
  }

  static JFrame createWindow(TableView table) {
    DatePicker date = new DatePicker(DateTypes.DATE, Locale.getDefault());
    final JLabel picked = new JLabel();
    // The label shows a Date in the full date style and any other new value as it is, so a cleared
    // value reads "Picked: null".
    date.addPropertyChangeListener("date", e -> picked.setText("Picked: " + (e.getNewValue() instanceof Date
        ? DateFormat.getDateInstance(DateFormat.FULL).format(e.getNewValue()) : e.getNewValue())));
    // The date is set after the listener is added, so a change event raised by this call reaches
    // the label.
    date.setDate(new Date(), null);

    JPanel datePanel = new JPanel(new BorderLayout(8, 0));
    datePanel.add(new JLabel("Order date"), BorderLayout.WEST);
    datePanel.add(date, BorderLayout.CENTER);
    datePanel.add(picked, BorderLayout.SOUTH);
    datePanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

    JScrollPane scroll = new JScrollPane(table);
    scroll.setPreferredSize(new Dimension(460, 200));

    JFrame frame = new JFrame("Swing components example");
    // Closing the window ends the JVM.
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.getContentPane().add(new JLabel(" Right-click the column header, the row header or a cell for the table's actions."),
        BorderLayout.NORTH);
    frame.getContentPane().add(scroll, BorderLayout.CENTER);
    frame.getContentPane().add(datePanel, BorderLayout.SOUTH);
    // pack sizes the frame from the preferred sizes, including the 460 by 200 scroll pane, before
    // it is placed.
    frame.pack();
    frame.setLocation(20, 20);
    return frame;
  }
}
