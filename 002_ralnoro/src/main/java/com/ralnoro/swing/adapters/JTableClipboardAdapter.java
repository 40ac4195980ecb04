package com.ralnoro.swing.adapters;

import com.ralnoro.swing.visuals.LabelView;
import com.ralnoro.table.TableDataValidationInterface;
import com.ralnoro.text.Message;
import com.ralnoro.util.Strings;
import com.ralnoro.util.transforms.BaseTransforms;
import com.ralnoro.util.transforms.ObjectToStringTransform;
import com.ralnoro.util.transforms.TransformException;
import com.ralnoro.util.transforms.TransformInterface;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * This adapter can be used to monitor the system clipboard and perform paste
 * operations to cells (with the KeyStrokes of Ctrl-C, Ctrl-X, Ctrl-V).
 * Paste operations from a tabbed/newlined string will be tokenized and populated
 * into the cell selected range.
 *
 * This adapter specifically allows paste from tabbed/newline buffers from/into external
 * applications...
 *
 *
 * This adapter does provide some reasonable parsing of non-robust grid structures
 * from the buffer data. Namely when there are consecutive newlines/tabs and
 * there are a grid that is offset by several tabs or rows this adapter will
 * try to 'do-something' with the information.
 *
 */
public class JTableClipboardAdapter implements ActionListener
{
 // Used to set the row value when export to clipboard
  private String rowString;
  // Used to set the value when export to clipboard
  private String value;
  // The system clipboard
  protected static Clipboard clipboard;
  // The selected text strings
  protected StringSelection stringSelection;
  // The JTable used to paste or copy
  protected JTable table;

// The transform used to marshall the values on the clipboard to the target
// table columns object
  private TransformInterface transform;

   /**
    * The standard format used when parsing date values.
    * By default this is the default date/time format of the default locale.
    */
   protected static DateFormat df = DateFormat.getDateTimeInstance();

    /**
     * This flag is used to delineate the validate vs setValue mode for the class.
     */
    public static final int VALIDATE_MODE = 0;

    /**
     * Used to delineate the copy vs setValue mode for the class.
     */
    public static final int UPDATE_MODE = 1;

    /**
     * Resource key string for message display components in the class.
     */
    public static final String RB_KEY = "JTableClipboardAdapter.";


    /**
     * Build the JTableClipboardAdapter for cut, copy, and paste
     * operation to the JTable.
     * <p>
     * @param table the table which has copy, cut, and paste applied to it
     */
    public JTableClipboardAdapter(JTable table)
    {
        this.table = table;
        // this transform object will be used to marshall values from and to
        // the table objects
        this.transform = new ObjectToStringTransform();
        // null values are turned into empty strings
        ((ObjectToStringTransform)transform).setNullString("");
        // keyboard shortcuts for copy, cut, and paste
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
        KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false);
        KeyStroke cut = KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK, false);
        // Identifying the copy', 'cut', and 'paste' action
        table.registerKeyboardAction(this, "Copy", copy, JComponent.WHEN_FOCUSED);
        // These command strings must match the ones compared in actionPerformed. WHEN_FOCUSED
        // means the keys act only while the table itself has focus.
        table.registerKeyboardAction(this, "Paste", paste, JComponent.WHEN_FOCUSED);
        table.registerKeyboardAction(this, "Cut", cut, JComponent.WHEN_FOCUSED);
    }


    /**
     * Resolve the system clipboard so that we can hold our data to copy from
     * or paste to.
     * <p>
     * @return the obtained system clipboard if reachable
     */
    protected static Clipboard getClipboard() {
        // use the system clipboard if we have permissions
        if (clipboard == null) {
            // The clipboard is static and resolved once, so it is shared by all adapters. When the
            // system clipboard cannot be obtained, a private clipboard is used, and its contents
            // stay inside this JVM.
            try {
                clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            } catch (Exception ex) {
                // otherwise build a local one to use
                clipboard = new Clipboard("Table Clipboard");
            }
        }
        return clipboard;
    }


    /**
     * Returns the currently used JTable on this object.
     * <p>
     * @return the table the clipboard adapter is listening to
     */
    public JTable getTable() {
      return table;
    }


    /**
     * Sets the currently used JTable on this object.
     * <p>
     * @param table the table to use for its cell paste functionality
     */
    public void setTable(JTable table) {
      this.table = table;
    }


    /**
     * Sets the Transform used on this object.  The transform is used to marshall
     * the values from the clipboard string to the target Object value based on
     * the column target type.
     * <p>
     * @param newTransform the transform to use to marshall the clipboard data
     * to the object data of the upper table
     */
    public void setTransform(TransformInterface newTransform) {
    	if (transform != newTransform) {
    		TransformInterface old = transform;
    		transform = newTransform;
    	}
    }


    /**
     * Returns the Transform that is being used on this clipboard adapter.
     * <p>
     * @return the transform that is used to set/get the object values to/from
     * the clipboard string
     */
    public TransformInterface getTransform() {
    	return transform;
    }


    /**
     * Perform the copy operation of the selected cells.  This utility method is
     * here for the outside library user to call without resorting to performEvent()
     * calls.
     * <p>
     */
    public void copySelectedCells() {
        copyCellsToClipboard(false, null);
    }


  /**
   * This method is used to cut the selected item pointed by JTable
   */
    public void cutSelectedCells()
    {
        copyCellsToClipboard(true, null);
        table.repaint();
    }


    // Copies or cuts the selected items to the clipboard
    protected void copyCellsToClipboard(boolean replace, String replaceString) {
        // The variable indicates the how many columns are selected
        int numCols = table.getSelectedColumnCount();
        // The variable indicates the how many rows are selected
        int numRows = table.getSelectedRowCount();
        // The int arrays of the selected rows
        int[] rowsSelected = table.getSelectedRows();
        // The int arrays of the selected columns
        int[] colsSelected = table.getSelectedColumns();

        int colCount = table.getColumnCount();
        Class[] colClasses = new Class[colCount];
        for (int i=0; i < colCount; ++i) {
            colClasses[i] = table.getModel().getColumnClass(i);
        }

        // The buffer string of the JTable
        StringBuffer sbf=new StringBuffer();
        Object model = table.getModel();
        boolean isValid = true;

        // Only a cut changes cells, so only a cut is pre-validated. Every editable cell is checked
        // before any is written, so a rejected value leaves the table untouched. Validate mode
        // appends no text.
        if (replace && model instanceof TableDataValidationInterface) {
            isValid = validateOrCopyCellsToClipboard(replace, replaceString, sbf,
                                numCols, numRows, rowsSelected, colsSelected, VALIDATE_MODE);
        }

        if (isValid) {
            // The update pass both builds the text and writes replaceString. cutSelectedCells
            // passes null, so cut cells receive null.
            validateOrCopyCellsToClipboard(replace, replaceString, sbf,
                                numCols, numRows, rowsSelected, colsSelected, UPDATE_MODE);

            // The system clipboard
            stringSelection = new StringSelection(sbf.toString());
            // The selection is also its own owner, as StringSelection implements ClipboardOwner.
            getClipboard().setContents(stringSelection, stringSelection);
        }
    }


    /**
     * Text format: cells are tab-separated and every row ends in a newline, including the last.
     * Example: a 2x2 selection of a, b / c, d gives "a\tb\nc\td\n". Returns false and appends
     * nothing when neither cell, column nor row selection is enabled.
     */
    private boolean validateOrCopyCellsToClipboard(boolean replace, String replaceString,
                            StringBuffer sbf, int numCols, int numRows, int[] rowsSelected,
                            int[] colsSelected, int validateUpdateMode)
    {
        Object value;
        boolean flag = true;
        boolean appendFlag = validateUpdateMode == UPDATE_MODE;
        if (table.getCellSelectionEnabled())
        {
            for (int i = 0; i < numRows; i++)
            {
                for (int j = 0; j < numCols; j++)
                {
                    // get the value in the current cell, transform it, and replace
                    // any nulls with a valid null string
                    value = replaceNull(transform(table.getValueAt(rowsSelected[i], colsSelected[j])));
                    append(sbf, value, appendFlag);
                    // Only editable cells are overwritten. Read-only cells are still copied.
                    if (replace && table.isCellEditable(rowsSelected[i], colsSelected[j])) {
                        flag = setOrValidateValue(replaceString, rowsSelected[i], colsSelected[j], validateUpdateMode);
                        // Stops at the first rejected cell. In update mode the cells before it
                        // have already been written.
                        if (!flag) {
                            displayCutError(replaceString, rowsSelected[i], colsSelected[j]);
                            return flag;
                        }
                    }
                    if (j < numCols - 1) {
                        append(sbf, "\t", appendFlag);
                    }
                }
                append(sbf, "\n", appendFlag);
            }
        }
        else if (table.getColumnSelectionAllowed()) {
        	// only columns selected, go throught the full number of rows
        	numRows = table.getRowCount();
            // In column-only mode every row of the table is copied, and rowsSelected is ignored.
            for (int i = 0; i < numRows; i++)
            {
                for (int j = 0; j < numCols; j++)
                {
                    // get the value in the current cell, transform it, and replace
                    // any nulls with a valid null string
                    value = replaceNull(transform(table.getValueAt(i, colsSelected[j])));
                    append(sbf, value, appendFlag);
                    if (replace && table.isCellEditable(i, colsSelected[j])) {
                        flag = setOrValidateValue(replaceString, i, colsSelected[j], validateUpdateMode);
                        if (!flag) {
                            displayCutError(replaceString, i, colsSelected[j]);
                            return flag;
                        }
                    }
                    if (j < numCols - 1) {
                        append(sbf, "\t", appendFlag);
                    }
                }
                append(sbf, "\n", appendFlag);
            }
        }
        else if (table.getRowSelectionAllowed()) {
        	// only rows selected, go throught the full number of columns
        	numCols = table.getColumnCount();
            // In row-only mode every column is copied, and colsSelected is ignored.
            for (int i = 0; i < numRows; i++)
            {
                for (int j = 0; j < numCols; j++)
                {
                    // get the value in the current cell, transform it, and replace
                    // any nulls with a valid null string
                    value = replaceNull(transform(table.getValueAt(rowsSelected[i], j)));
                    append(sbf, value, appendFlag);
                    if (replace && table.isCellEditable(rowsSelected[i], j)) {
                        flag = setOrValidateValue(replaceString, rowsSelected[i], j, validateUpdateMode);
                        if (!flag) {
                            displayCutError(replaceString, rowsSelected[i], j);
                            return flag;
                        }
                    }
                    if (j < numCols - 1) {
                        append(sbf, "\t", appendFlag);
                    }
                }
                append(sbf, "\n", appendFlag);
            }
        }
        else {
			return false;
        }    // if
        return flag;
    }


    /**
     * In validate mode nothing is appended, so the buffer holds only the update pass's text.
     */
    protected void append(StringBuffer sbf, Object value, boolean appendFlag) {
        if (appendFlag) {
            sbf.append(value);
        }
    }

    /**
     * validate is asked with model indices because it is called on the model directly, while
     * JTable.setValueAt converts the view indices itself. Any other mode value counts as accepted.
     */
    protected boolean setOrValidateValue(Object value, int row, int col, int validateUpdateMode) {
        // in update mode the value is written to the cell, in validate mode
        // the model is only asked whether the value would be accepted
        if (validateUpdateMode == UPDATE_MODE) {
            table.setValueAt(value, row, col);
        } else if (validateUpdateMode == VALIDATE_MODE) {
            return ((TableDataValidationInterface)table.getModel()).validate(value,
                    table.convertRowIndexToModel(row), table.convertColumnIndexToModel(col));
        }
        return true;
    }


    /**
     * A failed transform falls back to the raw value, so one unconvertible cell never aborts a
     * copy.
     */
    protected Object transform(Object value) {
        if (this.transform != null) {
            try {
                return this.transform.transform(value);
            } catch (TransformException te) {
                // do not transform
            }
        }
        return value;
    }


    /**
     * Without this, StringBuffer.append(null) would write the text "null".
     */
    protected Object replaceNull(Object value) {
        if (value==null) {
            return "";
        } else {
            return value;
        }
    }

  // Paste the selected clipboard items to the table
    /**
     * This method is used to paste the selected item pointed by JTable
     */
    public void pasteSelectedCells() {
        int startRow = 0;
        int startCol = 0;
        // The rows count of the table
        int numRows = table.getRowCount();
        // the variable for columns count
        int numCols = table.getColumnCount();
        // the array of rows selected
        int[] rowsSelected = table.getSelectedRows();
        // the array of columns selected
        int[] colsSelected = table.getSelectedColumns();

        // Classes are read through the view column index, matching setCol, which is also a view
        // index.
        Class[] colClasses = new Class[numCols];
        for (int i=0; i < numCols; ++i) {
            colClasses[i] = table.getColumnClass(i);
        }

        Object model = table.getModel();
        boolean isValid = true;

        // The whole paste is first checked against a validating model without writing. A value it
        // rejects stops the paste before any cell changes.
        if (model instanceof TableDataValidationInterface) {
            isValid = validateOrPasteClipboardToCells(
                			startRow, startCol, numRows, numCols, rowsSelected,
                			colsSelected, colClasses, VALIDATE_MODE
            		);
        }

        if (isValid) {
        	validateOrPasteClipboardToCells(
            			startRow, startCol, numRows, numCols, rowsSelected,
            			colsSelected, colClasses, UPDATE_MODE
            		);
        }

        table.repaint();
    }


    private boolean validateOrPasteClipboardToCells(int startRow, int startCol,
                            int numRows, int numCols, int[] rowsSelected,
                            int[] colsSelected, Class[] colClasses, int validateUpdateMode)
    {
        Object value;
        boolean flag = true;
        // getSelectedRows/getSelectedColumns are ascending, so index 0 is the top-left of the
        // selection.
        if (table.getSelectedRowCount() > 0)
            startRow = table.getSelectedRows()[0];
        if (table.getSelectedColumnCount() > 0)
            startCol = table.getSelectedColumns()[0];


        /*compute the numRows, numCols to paste based upon
         * the JTable selection mode*/
        if (table.getCellSelectionEnabled()) {
            if (table.getSelectedRowCount() > 1) {
                numRows = table.getSelectedRowCount();
            }
            if (table.getSelectedColumnCount() > 1) {
                numCols = table.getSelectedColumnCount();
            }
        } else if (table.getColumnSelectionAllowed()) {
            if (table.getSelectedColumnCount() > 1) {
                numCols = table.getSelectedColumnCount();
            }
            startRow = 0;
        } else if (table.getRowSelectionAllowed()) {
            if (table.getSelectedRowCount() > 1) {
                numRows = table.getSelectedRowCount();
            }
            startCol = 0;
        }

        try {
            Transferable transfer = getClipboard().getContents(this);
            // Clipboard content without a string flavor pastes nothing and returns true.
            if (transfer.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                String data = (String)transfer.getTransferData(DataFlavor.stringFlavor);
                List clipboardGrid = parseContents(data);
                if (clipboardGrid.isEmpty()) {
                    return true;
                }

                // The widest clipboard row sets the width. Shorter rows are padded with "" below,
                // so ragged rows clear the remaining target cells.
                int rowCount = clipboardGrid.size();
                int colCount = 1;
                for (int i=0; i < rowCount; ++i) {
                    if (((List)clipboardGrid.get(i)).size() > colCount) {
                        colCount = ((List)clipboardGrid.get(i)).size();
                    }
                }

                // alignment
                int iTemp = 0;
                int jTemp = 0;
                for (int rIdx=0; rIdx < rowCount; ++rIdx) {

                    if (rIdx >= numRows) {
                        break;
                    }

                    List colList = (List)clipboardGrid.get(rIdx);
                    for (int cIdx=0; cIdx < colCount; ++cIdx) {

                        if (cIdx >= numCols) {
                            break;
                        }

                        value = null;
                        if (cIdx < colList.size()) {
                            value = colList.get(cIdx);
                        } else {
                            value = "";
                        }


                        /*align to the selected rows and/or columns depending on
                         * the selection mode of the table*/
                        if (table.getCellSelectionEnabled()) {
                            /*set the alignment vars*/
                            if (rIdx < rowsSelected.length) {
                                iTemp = rowsSelected[rIdx] - rIdx - startRow;
                            }
                            if (cIdx < colsSelected.length) {
                                jTemp = colsSelected[cIdx] - cIdx - startCol;
                            }
                        } else if (table.getRowSelectionAllowed()) {
                            if (rIdx < rowsSelected.length) {
                                iTemp = rowsSelected[rIdx] - rIdx - startRow;
                            }
                            /*the row is the target*/
                        } else if (table.getColumnSelectionAllowed()) {
                            /*handle pasting into several selected columns*/
                            if (cIdx < colsSelected.length) {
                                jTemp = colsSelected[cIdx] - cIdx - startCol;
                            }
                        }

                        /*will set on or valdiate the selection*/
                        if (startRow + rIdx + iTemp < table.getRowCount() && startCol
                                            + cIdx + jTemp < table.getColumnCount()) {
                            if (table.isCellEditable(startRow + rIdx + iTemp, startCol + cIdx + jTemp)) {
                                int setRow = startRow + rIdx + iTemp;
                                int setCol = startCol + cIdx + jTemp;

                                /*when a dot is pasted, we write an empty*/
                                if (getTransform() instanceof ObjectToStringTransform
                                        && value != null && value.equals(
                                        ((ObjectToStringTransform)getTransform()).getDotString()
                                    )) {
                                    value = "";
                                }

                                //if the transform can get the column type then it means
                                //the object is not string, otherwise set its value directly
                                if (BaseTransforms.defaultInstance.isTransformable(String.class, colClasses[setCol])) {
                                    Object setValue = null;
                                    try {
                                        setValue = BaseTransforms.defaultInstance.transform(value, colClasses[setCol]);
                                    } catch (Exception te) {
                                        flag = false;
                                        displayPasteError(value, setRow, setCol);
                                        return flag;
                                    }
                                    flag = setOrValidateValue(setValue, setRow, setCol, validateUpdateMode);
                                    if (!flag) {
                                        displayPasteError(value, setRow, setCol);
                                        return flag;
                                    }
                                } else if (colClasses[setCol] == Date.class) {
                                    Object setValue = null;
                                    try {
                                        // Dates must match df, the default-locale date/time
                                        // format.
                                        setValue = df.parse((String)value);
                                        flag = setOrValidateValue(setValue, setRow, setCol, validateUpdateMode);
                                        if (!flag) {
                                            displayPasteError(value, setRow, setCol);
                                            return flag;
                                        }
                                    } catch (ParseException ex) {
                                        ex.printStackTrace();
                                        flag = false;
                                    }
                                } else {
                                    // plain value, set directly
                                    flag = setOrValidateValue(value, setRow, setCol, validateUpdateMode);
                                    if (!flag) {
                                        displayPasteError(value, setRow, setCol);
                                        return flag;
                                    }
                                }    // if
                            }
                        }    // the setValue, validate
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return flag;
    }


    /**
     * Returns the 2d string data matrix parsed from the string buffer.  This
     * is used to set the JTable cell contents IF the user does a paste() method to put
     * data into the cells of the JTable.  IF this is a block string copy, the
     * block AND each row string is tokenized via the fields delimiter etc...
     *
     * <p>
     *
     * @param textGrid the text to parse
     *
     * @return the 2-dim parsed string array matrix
     */
    protected static List parseContents(String textGrid) {
        // Both tokenizers also return the delimiters, so runs of tabs or newlines yield empty
        // cells. Examples: "a\t\tb" gives [a, "", b], "\tb" gives ["", b], "a\n\nb" gives [[a],
        // [], [b]]. A single trailing newline adds no row, so "a\tb\nc\td\n" (the copy format)
        // parses back to [[a, b], [c, d]]. An empty string gives an empty grid.
        StringTokenizer rowTokens = new StringTokenizer(textGrid, "\n", true);
        List grid = new ArrayList(Strings.count(textGrid, 0, -1, '\n'));
        int rowTokenPos = 0;
        while (rowTokens.hasMoreTokens()) {
            List valuesList = new ArrayList();
            String textRow = rowTokens.nextToken();

            if (textRow.equals("\n")) {
                if (rowTokenPos == 0 && grid.size() == 0) {
                    grid.add(valuesList);
                }
                if (rowTokens.hasMoreTokens()) {
                    grid.add(valuesList);
                }
                rowTokenPos++;
                continue;
            }

            StringTokenizer colTokens = new StringTokenizer(textRow, "\t", true);
            int colTokenPos = 0;
            while (colTokens.hasMoreTokens()) {
                String textValue = colTokens.nextToken();
                if (textValue.equals("\t")) {
                    if (colTokenPos == 0 && valuesList.size() == 0) {
                        valuesList.add("");
                    }
                    valuesList.add("");
                    colTokenPos++;
                    continue;
                }

                if (textValue == null) {
                    textValue = "";
                }

                if (colTokenPos == 0) {
                    valuesList.add(textValue);
                } else {
                    valuesList.set(colTokenPos, textValue);
                }
            }

            // set into the new row tokens list
            if (rowTokenPos == 0) {
                grid.add(valuesList);
            } else {
                grid.set(rowTokenPos, valuesList);
            }
        }    // collect the array data
        return grid;
    }


    // The command activation method
    /**
     * Dispatches the Copy, Paste and Cut commands registered for the
     * keyboard shortcuts of the table.
     * @param e ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        //check to see if the command string stored in the key-
        //-stroke matches the Copy command strings.
        if (e.getActionCommand().compareTo("Copy") == 0) {
          copySelectedCells();
        }
        // If the command is Paste
        if (e.getActionCommand().compareTo("Paste") == 0) {
          pasteSelectedCells();
        }
        // If the command is Cut
        if (e.getActionCommand().compareTo("Cut") == 0) {
          cutSelectedCells();
        }
    }


    protected void displayCutError(Object value, int row, int col) {
        showMessage("errorCuttingCell.txt", "errorCuttingValue.txt", value, row, col);
    }


    protected void displayPasteError(Object value, int row, int col) {
        showMessage("errorPastingCell.txt", "errorPastingValue.txt", value, row, col);
    }


    private void showMessage(String titleKey, String msgKey, Object value, int row, int col) {
        // Row and column are reported as view indices.
        Message msg = new Message(RB.getStringResource(RB_KEY, msgKey), value, String.valueOf(row), String.valueOf(col), null);
        String title = RB.getStringResource(RB_KEY, titleKey);
        LabelView label = new LabelView();
        label.setReplaceNewline(false);
        label.setReplaceTab(false);
        label.setText(msg.toString());
        // The label is kept at least 100 pixels wide and 150 pixels narrower than the screen. The
        // -1 height lets the label size itself.
        label.setPreferredSpanSize(new Dimension(Math.max(100, (Toolkit.getDefaultToolkit().getScreenSize()).width - 150), -1));
        JOptionPane.showMessageDialog(null, label, title, JOptionPane.ERROR_MESSAGE);
    }
}
