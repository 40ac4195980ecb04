package com.ralnoro.examples;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.swing.models.SortableTableModelAdapter;
import com.ralnoro.swing.visuals.DatePicker;
import com.ralnoro.swing.visuals.tableview.TableView;
import com.ralnoro.util.DateTypes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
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
    DefaultTableModel data = new DefaultTableModel(ROWS, COLUMNS) {
      public Class getColumnClass(int column) {
        return column == 2 ? Integer.class : column == 3 ? Double.class : String.class;
      }
    };
    return new TableView(new SortableTableModelAdapter(data));
  }

  static JFrame createWindow(TableView table) {
    DatePicker date = new DatePicker(DateTypes.DATE, Locale.getDefault());
    final JLabel picked = new JLabel(" ");
    date.addPropertyChangeListener("date", e -> picked.setText("Picked: " + e.getNewValue()));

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
    pick(robot, table.getTableHeader(), 3, "SORT_COLUMN_DESCENDING_ACTION");
    print(table, "Sales header > Sort > Descending:");
    pick(robot, table.getTableHeader(), 0, "HOLD_COLUMN_LEFT_ACTION");
    print(table, "Region header > Hold column > Left: held columns " + table.getColumnHeader().getHeldIndices());
    pick(robot, table.getRowHeader(), 0, "HOLD_ROW_TOP_ACTION");
    print(table, "Row header of row 1 > Hold row > Top: held rows " + table.getRowHeader().getHeldIndices());
    pick(robot, table.getRowHeader(), 0, "RELEASE_ALL_ROWS_ACTION");
    print(table, "Row header > Release row > All: held rows " + table.getRowHeader().getHeldIndices());
    pick(robot, table.getTableHeader(), 3, "MOVE_COLUMN_LEFT_ACTION");
    print(table, "Sales header > Move column > Left:");
    pick(robot, table, 1, "EXPORT_TO_EXCEL_ACTION");
    Thread.sleep(1000);
    File[] files = exportDir.listFiles();
    System.out.println("Cell > Export to Excel: " + (files == null || files.length == 0 ? "no file"
        : files[0].getName() + "\n" + new String(Files.readAllBytes(files[0].toPath()), "UTF-8").replace("\uFEFF", "")));
  }

  /**
   * Right-clicks the middle of a column of the column header or of the table (a row of the row header),
   * then clicks the menu item of the action type in the popup menu that opened.
   */
  private static void pick(Robot robot, Component area, int index, String actionType) throws Exception {
    final Point[] at = new Point[1];
    SwingUtilities.invokeAndWait(() -> {
      TableView table = area instanceof TableView ? (TableView) area : null;
      java.awt.Rectangle r = area == table ? table.getCellRect(0, index, true)
          : area instanceof javax.swing.table.JTableHeader ? ((javax.swing.table.JTableHeader) area).getHeaderRect(index)
          : new java.awt.Rectangle(0, 0, area.getWidth(), 1);
      if (area instanceof com.ralnoro.swing.visuals.tableview.RowHeader) {
        r = ((com.ralnoro.swing.visuals.tableview.RowHeader) area).getTable().getCellRect(index, 0, true);
        r.x = 0;
        r.width = area.getWidth();
      }
      Point p = new Point(r.x + r.width / 2, r.y + r.height / 2);
      SwingUtilities.convertPointToScreen(p, area);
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
    });
    if (item[0] == null) {
      robot.keyPress(java.awt.event.KeyEvent.VK_ESCAPE);
      robot.keyRelease(java.awt.event.KeyEvent.VK_ESCAPE);
      throw new IllegalStateException("No " + actionType + " in the popup menu");
    }
    SwingUtilities.invokeAndWait(() -> {
      System.out.println("  clicking \"" + item[0].getText() + "\"");
      item[0].doClick(0);
      javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
    });
    robot.waitForIdle();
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
