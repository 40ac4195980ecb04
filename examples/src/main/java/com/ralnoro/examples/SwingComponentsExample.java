package com.ralnoro.examples;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.commands.export.Util;
import com.ralnoro.swing.models.SortableTableModelAdapter;
import com.ralnoro.swing.visuals.DatePicker;
import com.ralnoro.swing.visuals.tableview.TableView;
import com.ralnoro.table.MoveColumnInterface;
import com.ralnoro.util.DateTypes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * A window over a small table: a TableView whose popup menus (from the
 * SwingTableViewSupport of its action provider) hold, release, sort, move and
 * export, and a DatePicker. Right-click the column header, the row header or a
 * cell for the menus. With the argument <code>--demo</code> the example right-clicks
 * through the menus itself, prints what each action did to the table and exits.
 */
public class SwingComponentsExample {

  private static final Object[] COLUMNS = {"Region", "Product", "Units", "Sales"};
  private static final Object[][] ROWS = {
    {"East", "Tent", 6, 1200.0}, {"East", "Stove", 10, 300.0}, {"West", "Rope", 9, 450.0},
    {"West", "Harness", 8, 640.0}, {"North", "Tent", 7, 1400.0}, {"South", "Stove", 11, 330.0},
  };

  public static void main(String[] args) throws Exception {
    final TableView[] table = new TableView[1];
    SwingUtilities.invokeAndWait(() -> {
      table[0] = createTable();
      createWindow(table[0]).setVisible(true);
    });
    if (args.length > 0 && args[0].equals("--demo")) {
      demo(table[0]);
      System.exit(0);
    }
  }

  static TableView createTable() {
    return new TableView(new SalesModel(new DefaultTableModel(ROWS, COLUMNS)));
  }

  /** The rows, sortable (the sort actions) and with columns that move (the move actions). */
  static class SalesModel extends SortableTableModelAdapter implements MoveColumnInterface {
    SalesModel(DefaultTableModel data) {
      super(data);
    }

    public Class getColumnClass(int column) {
      return getModel().getRowCount() == 0 ? Object.class : getModel().getValueAt(0, column).getClass();
    }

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
        rows[r] = ((Vector) data.getDataVector().get(r)).toArray();
      }
      int[] order = indexes.clone();
      data.setDataVector(moved(rows, column, targetColumn), moved(new Object[][] {names}, column, targetColumn)[0]);
      indexes = order; // the rows keep their sorted order
      fireTableDataChanged();
    }

    private static Object[][] moved(Object[][] rows, int column, int targetColumn) {
      for (int r = 0; r < rows.length; r++) {
        List row = new ArrayList(Arrays.asList(rows[r]));
        row.add(targetColumn, row.remove(column));
        rows[r] = row.toArray();
      }
      return rows;
    }
  }

  static JFrame createWindow(TableView table) {
    DatePicker date = new DatePicker(DateTypes.DATE, Locale.getDefault());
    final JLabel picked = new JLabel();
    date.addPropertyChangeListener("date", e -> picked.setText("Picked: " + (e.getNewValue() instanceof Date
        ? DateFormat.getDateInstance(DateFormat.FULL).format(e.getNewValue()) : e.getNewValue())));
    date.setDate(new Date(), null);

    JPanel datePanel = new JPanel(new BorderLayout(8, 0));
    datePanel.add(new JLabel("Order date"), BorderLayout.WEST);
    datePanel.add(date, BorderLayout.CENTER);
    datePanel.add(picked, BorderLayout.SOUTH);
    datePanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

    JScrollPane scroll = new JScrollPane(table);
    scroll.setPreferredSize(new Dimension(460, 200));

    JFrame frame = new JFrame("Swing components example");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.getContentPane().add(new JLabel(" Right-click the column header, the row header or a cell for the table's actions."),
        BorderLayout.NORTH);
    frame.getContentPane().add(scroll, BorderLayout.CENTER);
    frame.getContentPane().add(datePanel, BorderLayout.SOUTH);
    frame.pack();
    frame.setLocation(20, 20);
    return frame;
  }

  /** Right-clicks the table's areas, picks an action of each popup menu and prints the table after it. */
  private static void demo(TableView table) throws Exception {
    Robot robot = new Robot();
    robot.setAutoDelay(50);
    robot.waitForIdle();
    Thread.sleep(500);
    print(table, "The table:");
    File exportDir = Files.createTempDirectory("export").toFile();
    if (System.getProperty("Excel") == null) {
      // the export hands its temporary file to the "Excel" program: here a copy into exportDir
      System.setProperty("Excel", "cp -t " + exportDir.getAbsolutePath());
    }
    if (pick(robot, table, COLUMN_HEADER, 3, "SORT_COLUMN_DESCENDING_ACTION")) {
      print(table, "Sales header > Sort > Descending:");
    }
    if (pick(robot, table, COLUMN_HEADER, 0, "HOLD_COLUMN_LEFT_ACTION")) {
      System.out.println("Region header > Hold column > Left: held columns " + table.getColumnHeader().getHeldIndices());
    }
    if (pick(robot, table, COLUMN_HEADER, 0, "RELEASE_ALL_COLUMNS_ACTION")) {
      System.out.println("Region header > Release column > All: held columns " + table.getColumnHeader().getHeldIndices());
    }
    if (pick(robot, table, ROW_HEADER, 0, "HOLD_ROW_TOP_ACTION")) {
      System.out.println("Row 1 header > Hold row > Top: held rows " + table.getRowHeader().getHeldIndices());
    }
    if (pick(robot, table, ROW_HEADER, 0, "RELEASE_ALL_ROWS_ACTION")) {
      System.out.println("Row 1 header > Release row > All: held rows " + table.getRowHeader().getHeldIndices());
    }
    if (pick(robot, table, COLUMN_HEADER, 3, "MOVE_COLUMN_LEFT_ACTION")) {
      print(table, "Sales header > Move column > Left:");
    }
    if (pick(robot, table, CELL, 1, "EXPORT_TO_EXCEL_ACTION")) {
      Thread.sleep(1000);
      File[] files = exportDir.listFiles();
      System.out.println("Cell > Export to Excel: " + (files == null || files.length == 0 ? "no file"
          : files[0] + "\n" + new String(Files.readAllBytes(files[0].toPath()), Util.CHARSET_FOR_NON_HTML_EXPORT_TO_EXCEL)
              .replace("\uFEFF", "").replace("\r", "")));
    }
  }

  private static final int COLUMN_HEADER = 0;
  private static final int ROW_HEADER = 1;
  private static final int CELL = 2;

  /**
   * Right-clicks the middle of a column of the column header, of a row of the row header or of a cell
   * of the first row, then clicks the menu item of the action type in the popup menu that opened.
   * @return whether the menu offered the action
   */
  private static boolean pick(Robot robot, TableView table, int area, int index, String actionType) throws Exception {
    final Point[] at = new Point[1];
    SwingUtilities.invokeAndWait(() -> {
      Rectangle r = table.getCellRect(area == ROW_HEADER ? index : 0, area == ROW_HEADER ? 0 : index, true);
      Component c = area == COLUMN_HEADER ? table.getTableHeader() : area == ROW_HEADER ? table.getRowHeader() : table;
      Point p = new Point(area == ROW_HEADER ? c.getWidth() / 2 : r.x + r.width / 2,
          area == COLUMN_HEADER ? c.getHeight() / 2 : r.y + r.height / 2);
      SwingUtilities.convertPointToScreen(p, c);
      at[0] = p;
    });
    robot.mouseMove(at[0].x, at[0].y);
    robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
    robot.waitForIdle();
    Thread.sleep(300);
    final JMenuItem[] item = new JMenuItem[1];
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows()) {
        JPopupMenu menu = w.isShowing() ? findPopup(w) : null;
        if (menu != null && item[0] == null) {
          item[0] = findItem(menu, actionType);
        }
      }
      if (item[0] != null) {
        System.out.println("  clicking \"" + item[0].getText() + "\"");
        item[0].doClick(0);
      } else {
        System.out.println("  the popup menu has no " + actionType);
      }
      MenuSelectionManager.defaultManager().clearSelectedPath();
    });
    robot.waitForIdle();
    return item[0] != null;
  }

  private static JPopupMenu findPopup(Container c) {
    for (Component child : c.getComponents()) {
      if (child instanceof JPopupMenu && child.isShowing()) {
        return (JPopupMenu) child;
      }
      if (child instanceof Container) {
        JPopupMenu found = findPopup((Container) child);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static JMenuItem findItem(Container menu, String actionType) {
    Component[] items = menu instanceof JMenu ? ((JMenu) menu).getMenuComponents() : menu.getComponents();
    for (Component c : items) {
      if (c instanceof JMenu) {
        JMenuItem found = findItem((JMenu) c, actionType);
        if (found != null) {
          return found;
        }
      } else if (c instanceof JMenuItem && ((JMenuItem) c).getAction() instanceof BaseAction
          && actionType.equals(((BaseAction) ((JMenuItem) c).getAction()).getActionType())) {
        return (JMenuItem) c;
      }
    }
    return null;
  }

  private static void print(TableView table, String title) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      System.out.println(title);
      StringBuilder line = new StringBuilder("   ");
      for (int c = 0; c < table.getColumnCount(); c++) {
        line.append(String.format(" %-9s", table.getColumnName(c)));
      }
      System.out.println(line);
      for (int r = 0; r < table.getRowCount(); r++) {
        line = new StringBuilder(String.format("%2d ", r + 1));
        for (int c = 0; c < table.getColumnCount(); c++) {
          line.append(String.format(" %-9s", table.getValueAt(r, c)));
        }
        System.out.println(line);
      }
    });
  }
}
