/*
 * Builds a form for creating or editing one calculated item: a name, a description, a free-text
 * arithmetic expression and an optional format. The constructor runs createComponents, then
 * populateData, then addListeners. The data items passed in are listed by label, and the transfer
 * button or a double-click inserts the selected item's id into the expression text area at the
 * caret or over the selection. onApply rejects a name that another item in the list already uses,
 * writes the fields into the item and asks the item to validate itself, showing a message and
 * clearing contentsValid on any failure. In edit mode onCancel writes the values captured at
 * population back into the item.
 */
package com.ralnoro.swing.visuals.dataselectors.calculateditems;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.dataselectors.calculateditems.CalculatedItemInterface;
import com.ralnoro.dataselectors.calculateditems.CalculatedItemListInterface;
import com.ralnoro.swing.visuals.LabelView;
import com.ralnoro.swing.visuals.LimitedTextField;
import com.ralnoro.swing.visuals.dataselectors.BaseSwingSelectorPanel;
import com.ralnoro.swing.visuals.dataselectors.format.FormatSelector;
import com.ralnoro.swing.visuals.util.LayoutConstants;
import com.ralnoro.text.Message;
import com.ralnoro.util.errorhandlers.JOptionPaneErrorHandler;
import com.ralnoro.visuals.AutoSizingGridLayout;
import com.ralnoro.visuals.Resources;
import com.ralnoro.visuals.adapters.ProportionalSpacePartitioner;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class provides a GUI that lets a user do simple arithmetic on
 * a list of measures/columns given in the constructor.
 */
@SASScope ("ALL")
public class SimpleCalculatedItemEditPanel extends BaseSwingSelectorPanel implements LayoutConstants {
  // Prefix for every resource key; RB.getStringResource takes it as a separate argument, while the
  // duplicate-name Message concatenates it with the key.
  private static final String RB_KEY = "SimpleCalculatedItemEditPanel.";

  // One shared margin instance for the transfer button and the five arithmetic buttons.
  private static Insets buttonInsets = new Insets(2, 7, 2, 7);

  // Source of the maximum name length, the existing items used for name checks, the format adapter
  // and the level flag read in onApply.
  private CalculatedItemListInterface list;
  // Read for the initial field values when editing, written by onApply, and restored by onCancel
  // in edit mode.
  private CalculatedItemInterface calculatedItem;

  protected LimitedTextField nameTF;
  protected JTextField descTF;
  protected JTextField formatTF;

  private DefaultListModel dataItemsModel;
  protected JList dataItemsList;
  protected JButton transferB;
  protected JTextArea expressionTA;
  protected JButton plusB, minusB, multB, divB, parensB;
  protected JButton selectFormatB, clearFormatB;

  // Each row is {label, id}: index 0 is what the list shows and index 1 is the text inserted into
  // the expression.
  private String[][] dataItems;

  // The four originals are captured only when edit is true; onCancel restores them and onApply
  // compares the name to skip the duplicate check.
  private String originalName;
  private String originalDesc;
  private String originalExpr;
  private String originalFormat;

  // True when calculatedItem already exists; false means the name field gets a generated unique
  // default instead of the item's values.
  private boolean edit;

  // createComponents must run before populateData, because populateData writes into the list model
  // and text fields it creates; listeners are attached only once the data is in place.
  public SimpleCalculatedItemEditPanel (CalculatedItemListInterface list,
                                        CalculatedItemInterface calculatedItem,
                                        boolean                  isRelational,
                                        String[][]               dataItems,
                                        boolean                  edit) {
    this.list           = list;
    this.calculatedItem = calculatedItem;
    this.dataItems      = dataItems;
    this.edit           = edit;
    createComponents ();
    populateData (isRelational);
    addListeners ();
  }

  private void createComponents () {

    AutoSizingGridLayout mainLayout = new AutoSizingGridLayout (3, 1, 5, 10, true, true, true);
    mainLayout.setRemainderRow (2);
    setLayout (mainLayout);

    // Add the top part
    JPanel topPanel = new JPanel (new AutoSizingGridLayout (2, 2, 5, 5, true, false, true));
    topPanel.add (new JLabel (RB.getStringResource (RB_KEY, "name.txt")));

    nameTF = new LimitedTextField ();
    nameTF.setName ("Name");
    try {
      nameTF.setMaxCharacters (list.getMaxLengthOfItemName ());
    } catch (IllegalStateException e) {
      // no maximum available; leave the length unlimited
    }
    topPanel.add (nameTF);

    topPanel.add (new JLabel (RB.getStringResource (RB_KEY, "desc.txt")));
    descTF = new JTextField ();
    descTF.setName ("Description");

    topPanel.add (descTF);
    add (topPanel);

    //
    // ITEM/EXPRESSION PANEL
    //
    JPanel itemExprPanel = new JPanel ();
    AutoSizingGridLayout itemExprPanelLayout = new AutoSizingGridLayout (4, 3, 5, 5, true, true, true);
    itemExprPanelLayout.setRemainderRow (2);
    itemExprPanelLayout.setColumnSpacePartitioner (new ProportionalSpacePartitioner (new double[] { 0.5, -2, 0.5 }));
    itemExprPanel.setLayout (itemExprPanelLayout);

    // first row - titles
    itemExprPanel.add (new JLabel (RB.getStringResource (RB_KEY, "availableDataItems.txt")));
    // Empty header cell above the transfer button column.
    itemExprPanel.add (new JLabel (""));
    itemExprPanel.add (new JLabel (RB.getStringResource (RB_KEY, "expression.txt")));

    // second row - list, transfer, and expression areas
    dataItemsModel = new DefaultListModel ();
    // The list renders each ListElement through its toString, so users see labels while ids stay
    // hidden.
    dataItemsList = new JList (dataItemsModel);
    // Single selection guarantees getSelectedValue names exactly the one item to transfer.
    dataItemsList.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
    dataItemsList.setVisibleRowCount (6);
    dataItemsList.setName ("DataItems");
    JScrollPane dataItemsScrollPane = new JScrollPane (dataItemsList);
    itemExprPanel.add (dataItemsScrollPane);

    AutoSizingGridLayout moveButtonPanelLayout = new AutoSizingGridLayout (1, 1, 5, 5, false, false, false);
    moveButtonPanelLayout.setGridGravity (256);
    JPanel moveButtonPanel = new JPanel (moveButtonPanelLayout);
    transferB = new JButton (Resources.getImageIcon (RB.getStringResource (RB_KEY, "transfer.image")));
    transferB.setMargin (buttonInsets);
    transferB.setName ("Transfer");
    moveButtonPanel.add (transferB);
    itemExprPanel.add (moveButtonPanel);

    expressionTA = new JTextArea ();
    expressionTA.setLineWrap (true);
    itemExprPanel.add (new JScrollPane (expressionTA));

    // third row - arithmetic button panel
    itemExprPanel.add (new JLabel (""));
    // Cells fill row by row, so these two blanks push the arithmetic buttons into the expression
    // column.
    itemExprPanel.add (new JLabel (""));

    // add arithmetic buttons
    JPanel arithButtonsPanel = new JPanel ();
    // One row with zero columns lets GridLayout create as many equal-width columns as buttons are
    // added.
    GridLayout arithButtonsPanelLayout = new GridLayout (1, 0);
    arithButtonsPanelLayout.setHgap (5);
    arithButtonsPanel.setLayout (arithButtonsPanelLayout);

    plusB = new JButton (RB.getStringResource (RB_KEY, "plus.txt"));
    plusB.setName ("Plus");
    plusB.setMargin (buttonInsets);

    minusB = new JButton (RB.getStringResource (RB_KEY, "minus.txt"));
    minusB.setName ("Minus");
    minusB.setMargin (buttonInsets);

    multB = new JButton (RB.getStringResource (RB_KEY, "mult.txt"));
    multB.setName ("Multiply");
    multB.setMargin (buttonInsets);

    divB = new JButton (RB.getStringResource (RB_KEY, "div.txt"));
    divB.setName ("Divide");
    divB.setMargin (buttonInsets);

    parensB = new JButton (RB.getStringResource (RB_KEY, "parens.txt"));
    parensB.setName ("Parens");
    parensB.setMargin (buttonInsets);

    arithButtonsPanel.add (plusB);
    arithButtonsPanel.add (minusB);
    arithButtonsPanel.add (multB);
    arithButtonsPanel.add (divB);
    arithButtonsPanel.add (parensB);

    AutoSizingGridLayout arithButtonsOuterPanelLayout = new AutoSizingGridLayout (1, 1, 5, 5, false, false, false);
    arithButtonsOuterPanelLayout.setGridGravity (256);
    JPanel arithButtonsOuterPanel = new JPanel (arithButtonsOuterPanelLayout);
    arithButtonsOuterPanel.add (arithButtonsPanel);
    itemExprPanel.add (arithButtonsOuterPanel);

    // Blank cells again, so the hint in the last row also sits under the expression column.
    itemExprPanel.add (new JLabel (""));
    itemExprPanel.add (new JLabel (""));

    // last row - note about the arithmetic buttons
    AutoSizingGridLayout hintsPanelLayout = new AutoSizingGridLayout (1, 1, 5, 5, false, false, true);
    hintsPanelLayout.setGridGravity (256);
    JPanel hintsPanel = new JPanel (hintsPanelLayout);
    LabelView hintsLabel = new LabelView ("<html><em>"
                                          + RB.getStringResource (RB_KEY, "arithButtonHint.txt")
                                          + "</html></em>");
    hintsLabel.setHorizontalAlignment (JLabel.CENTER);
    hintsLabel.setWrapStyleWord (true);
    hintsLabel.setLineWrap (true);
    hintsPanel.add (hintsLabel);
    itemExprPanel.add (hintsPanel);

    // fix the width and keep the preferred height
    Dimension size = itemExprPanel.getPreferredSize ();
    // The preferred height is read only after every cell has been added, so this must stay after
    // the last add into itemExprPanel.
    itemExprPanel.setSize (556, (int) size.getHeight ());
    add (itemExprPanel);

    //
    // FORMAT PANEL
    //
    JPanel formatPanel = new JPanel ();
    AutoSizingGridLayout formatPanelLayout = new AutoSizingGridLayout (2, 4, 5, 5, false, false, true);
    formatPanelLayout.setRemainderColumn (2);
    formatPanel.setLayout (formatPanelLayout);
    formatPanel.add (new JLabel (RB.getStringResource (RB_KEY, "format.txt")));

    formatTF = new JTextField ();
    formatTF.setName ("Format");
    // Read-only, so the format changes only through the select and clear buttons.
    formatTF.setEditable (false);
    formatPanel.add (formatTF);

    selectFormatB = new JButton (RB.getStringResource (RB_KEY, "selectFormatButton.txt"));
    selectFormatB.setName ("Select Format");
    formatPanel.add (selectFormatB);

    clearFormatB = new JButton (RB.getStringResource (RB_KEY, "clearFormatButton.txt"));
    clearFormatB.setName ("Clear Format");
    formatPanel.add (clearFormatB);

    // Blank labels pad the four-column grid so the note sits under the format text field.
    formatPanel.add (new JLabel ());
    LabelView noteLabel = new LabelView ("<html><em>" + RB.getStringResource (RB_KEY, "formatNote.txt") + "</html></em>");
    noteLabel.setWrapStyleWord (true);
    noteLabel.setLineWrap (true);
    formatPanel.add (noteLabel);
    formatPanel.add (new JLabel ());
    formatPanel.add (new JLabel ());

    add (formatPanel);
    // Nothing is selected yet, so the transfer button starts disabled.
    setEnabledStateOfTransferButton ();
  }

  private void populateData (boolean isRelational) {

    ListElement le;
    // Each row must have at least two entries or the index 1 read throws.
    int numberOfDataItems = dataItems.length;
    for (int i = 0; i < numberOfDataItems; i++) {
      le = new ListElement (dataItems[i][0], dataItems[i][1]);
      dataItemsModel.addElement (le);
    }
    if (edit) {

      originalName = calculatedItem.getLabel ();
      originalDesc = calculatedItem.getDescription ();
      originalExpr = calculatedItem.getExpression ();
      //set original format to the calculated item before editing
      originalFormat = calculatedItem.getFormat ();

      nameTF.setText (originalName);
      descTF.setText (originalDesc);
      expressionTA.setText (originalExpr);
      formatTF.setText (originalFormat);
    } else {  // default name

      // Labels of all existing items, so the default name avoids any of them.
      Collection collection = new ArrayList ();
      for (Iterator it = list.getCalculatedItemList ().iterator (); it.hasNext (); ) {
        CalculatedItemInterface ci = (CalculatedItemInterface) it.next ();
        collection.add (ci.getLabel ());
      }

      // The base name depends on whether the data is relational; if it is taken, Util appends
      // numbers starting at 2.
      nameTF.setText (Util.getUniqueName (
          RB.getStringResource (RB_KEY, "newItemNameTemplate.fmt.txt"),
          RB.getStringResource (RB_KEY, (isRelational ? "newColumnNameForTemplate.txt" : "newMeasureNameForTemplate.txt")),
          collection));
      // Selecting the default name lets the first keystroke replace it.
      nameTF.selectAll ();
    }
  }


  private void addListeners () {

    dataItemsList.addListSelectionListener (
        new ListSelectionListener () {
          public void valueChanged (ListSelectionEvent e) {
            // Skips the interim events fired while a selection is still changing and acts only on
            // the settled one.
            if (e.getValueIsAdjusting ()) {
              return;
            }
            setEnabledStateOfTransferButton ();
          }
        }
    );

    dataItemsList.addMouseListener (
        new MouseAdapter () {
          public void mouseClicked (MouseEvent e) {
            // A double-click inserts the same id the transfer button would; the null check covers
            // a double-click when nothing is selected.
            if (e.getClickCount () == 2) {
              ListElement le = (ListElement) dataItemsList.getSelectedValue ();
              if (le != null) {
                replaceSelectionAndSetFocusInExpressionArea (le.id);
              }
            }
          }
        }
    );

    transferB.addActionListener (
        new ActionListener () {
          public void actionPerformed (ActionEvent e) {
            ListElement le = (ListElement) dataItemsList.getSelectedValue ();
            // The button is enabled only while setEnabledStateOfTransferButton sees a selection.
            replaceSelectionAndSetFocusInExpressionArea (le.id);
          }
        }
    );

    // One listener serves all five buttons and tells them apart by event source.
    MathButtonsListener mathButtonsListener = new MathButtonsListener ();
    plusB.addActionListener (mathButtonsListener);
    minusB.addActionListener (mathButtonsListener);
    multB.addActionListener (mathButtonsListener);
    divB.addActionListener (mathButtonsListener);
    parensB.addActionListener (mathButtonsListener);

    // The panel is passed so the format dialog can be parented to it and centered over it.
    selectFormatB.addActionListener (new FormatButtonListener (this));
    clearFormatB.addActionListener (
        new ActionListener () {
          public void actionPerformed (ActionEvent e) {
            formatTF.setText ("");
          }
        }
    );
  }

  public void onApply () {

    // Resets validity first so a failure from an earlier apply does not linger; each failure path
    // clears it again.
    setContentsValid (true);

    // The trimmed text is used both for the duplicate check and as the stored label.
    String nameInDialog = nameTF.getText ().trim ();

    // don't let a duplicate name to be entered
    // and *don't* check if its editing,
    // and *hasn't* changed its name.
    if (!edit || !originalName.equals (nameInDialog)) {
      for (Iterator it = list.getCalculatedItemList ().iterator (); it.hasNext (); ) {
        CalculatedItemInterface ci = (CalculatedItemInterface) it.next ();
        // The identity test skips the item being edited, so only other items can clash.
        if (ci != calculatedItem && ci.getLabel ().equals (nameInDialog)) {

          Message msg = new Message (RB.getResources (), RB_KEY + "Exsts.fmt.txt", nameInDialog);
          displayMessageAndSetStatusAndFocus (this, msg, nameTF);
          return;
        }
      }
    }

    // Values are written only after the name check passes; if validation then fails they stay on
    // the item, and in edit mode onCancel puts the originals back.
    calculatedItem.setLabel (nameInDialog);
    calculatedItem.setExpression (expressionTA.getText ());
    calculatedItem.setDescription (descTF.getText ());

    String format = formatTF.getText ().trim ();
    // A blank or all-space format is stored as null, not as an empty string.
    if (format.length () > 0) {
      calculatedItem.setFormat (format);
    } else {
      calculatedItem.setFormat (null);
    }
    // The expression type depends only on the list's level flag.
    if (list.getLevelHasMembers ()) {
      calculatedItem.setExpressionType (-2);
    } else {
      calculatedItem.setExpressionType (2);
    }

    // show the validation error if the item is not valid
    if (calculatedItem.validate ()) {
      return;
    } else {
      // The item supplies its own error text; no focus target is given, so focus stays where it
      // is.
      String errorMessage = calculatedItem.getLastInvalidCalculatedItemMessage ();
      displayMessageAndSetStatusAndFocus (this, new Message (errorMessage), null);
      return;
    }
  }

  // In edit mode this undoes onApply's writes to label, description, expression and format; a new
  // item is left unchanged before the base cancel runs.
  public void onCancel () {

    // restore the original values of the edited item
    if (edit) {
      calculatedItem.setLabel (originalName);
      calculatedItem.setDescription (originalDesc);
      calculatedItem.setExpression (originalExpr);
      calculatedItem.setFormat (originalFormat);
    }
    super.onCancel ();
  }

  // Called once at construction and on every settled selection change.
  private void setEnabledStateOfTransferButton () {
    // The transfer button is enabled if there is a selection.
    transferB.setEnabled (dataItemsList.getSelectedIndex () >= 0);
  }

  // Shows the message through the error handler, then clears contentsValid so the caller sees the
  // apply failed, and optionally focuses the field to correct.
  private void displayMessageAndSetStatusAndFocus (Component component, Message message, Component focusComponent) {
    new JOptionPaneErrorHandler ().handleError (component, message, null);
    contentsValid = false;
    // give the focus to the component if one is given
    if (focusComponent != null) {
      focusComponent.requestFocus ();
    }
  }

  @SASScope
  private class MathButtonsListener implements ActionListener {

    /**
     * Inserts an arithmetic operator or parentheses into the expression.
     */
    public void actionPerformed (ActionEvent e) {

      JButton buttonPressed = (JButton) e.getSource ();
      // Parentheses wrap any selection: selecting "a + b" yields "(a + b)". replaceSelection
      // leaves the caret after the inserted text, so stepping back one puts it just before ")";
      // with no selection it lands between "()".
      if (buttonPressed == parensB) {
        String selectedText = expressionTA.getSelectedText ();
        expressionTA.replaceSelection (selectedText == null ? "()" : "(" + selectedText + ")");
        int newCaretPos = expressionTA.getCaretPosition () - 1;
        expressionTA.setCaretPosition (newCaretPos);
        expressionTA.requestFocus ();
      } else {
        // Operators are padded with spaces so inserted tokens stay separated in the expression.
        String insertString = null;
        if (buttonPressed == plusB) {
          insertString = " + ";
        } else if (buttonPressed == minusB) {
          insertString = " - ";
        } else if (buttonPressed == divB) {
          insertString = " / ";
        } else if (buttonPressed == multB) {
          insertString = " * ";
        }
        replaceSelectionAndSetFocusInExpressionArea (insertString);
      }
    }
  }

  private void replaceSelectionAndSetFocusInExpressionArea (String insertText) {
    expressionTA.replaceSelection (insertText);
    expressionTA.requestFocus ();
  }

  @SASScope
  private class FormatButtonListener implements ActionListener {
    /**
     * Parent for the format dialog and the window it is centered over.
     */
    Component component;

    FormatButtonListener (Component component) {
      this.component = component;
    }

    public void actionPerformed (ActionEvent e) {
      // The current format text is passed as the dialog's starting value.
      FormatSelector formatSelector = new FormatSelector (component, list.getFormatAdapter (),
                                                          8,
                                                          formatTF.getText ());
      com.ralnoro.swing.visuals.util.Util.centerOverWindow (formatSelector, component);
      formatSelector.setVisible (true);
      // Only a non-cancelled dialog with a non-null result replaces the field; otherwise the
      // previous format stays.
      if (!formatSelector.wasCancelled ()) {
        String format = formatSelector.getFormatString ();
        if (format != null) {
          formatTF.setText (format);
        }
      }
    }
  }

  @SASScope
  private static class ListElement {
    String label, id;

    ListElement (String label, String id) {
      this.label = label;
      this.id = id;
    }

    public String toString () {
      return label;
    }
  }

  @SASScope
  private static class Util {
    /**
     * Returns name unchanged when no existing label equals it; otherwise numbering starts at 2.
     * For example, with template "{0} {1}" and labels "Measure" and "Measure 2" taken, the result
     * is "Measure 3".
     */
    public static String getUniqueName (String template, String name, Collection collection) {
      if (containsName (name, collection)) {
        return getNumberedName (template, name, 2, collection);
      } else {
        return name;
      }
    }

    /**
     * Recurses with number + 1 until a formatted candidate is free, one call deep per taken
     * number. The number is passed as a String so MessageFormat inserts digits without locale
     * grouping (1000 rather than "1,000").
     */
    private static String getNumberedName (String template, String name, int number, Collection collection) {

      String candidateName = MessageFormat.format (template, new Object[] { name, String.valueOf (number) });
      if (containsName (candidateName, collection)) {
        return getNumberedName (template, name, number + 1, collection);
      } else {
        return candidateName;
      }
    }

    private static boolean containsName (String name, Collection collection) {

      // A null name, or a null or empty collection, counts as not contained.
      if (name == null || collection == null || collection.isEmpty ()) {
        return false;
      }
      for (Iterator iterator = collection.iterator (); iterator.hasNext (); ) {
        Object next = iterator.next ();
        // Compares by calling equals on each element, so elements must be non-null.
        if (next.equals (name)) {
          return true;
        }
      }
      return false;
    }
  }
}
