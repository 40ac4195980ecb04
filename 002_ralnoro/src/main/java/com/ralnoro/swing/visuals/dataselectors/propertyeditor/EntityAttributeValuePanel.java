/*
 * Lists an entity's properties in a one-column table and, for the selected row, shows a matching
 * editor card from a CardLayout so the user can change that property's value. The constructor
 * builds the label, table and editor containers, then wires the table. Row 0 is displayed at once
 * and selected later on the event thread. Each time the selection moves, the value of the editor
 * being left is written back through setValue before the next row's editor is shown. previousRow
 * and previousPanel carry the outgoing row and editor between the selection listener,
 * displayContainer, showEditorPanel and commitLastEditedValue, which onApply uses to write and
 * commit the last edit.
 */
package com.ralnoro.swing.visuals.dataselectors.propertyeditor;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.swing.visuals.PanelInterface;
import com.ralnoro.swing.visuals.tableview.TableView;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.visuals.AutoSizingGridLayout;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

@SASScope("ALL") 
public class EntityAttributeValuePanel extends JComponent implements PanelInterface {
  /**
   * Passed as the first argument, together with a key suffix, in the resource lookups for this
   * panel's label texts.
   */
  public static final String RB_KEY = "EntityAttributeValuePanel.";
  
  /**
   * Card names for the built-in editors in cardContainer; custom editors are instead registered
   * under their class name followed by the property name.
   */
  private static final String EMPTY_CARD = "Empty";
  private static final String TEXTFIELD_CARD = "TextField";
  private static final String SINGLE_LIST_CARD = "SingleSelectionList";
  private static final String MULTI_LIST_CARD = "MultipleSelectionList";
  private static final String RADIO_BUTTON_CARD = "RadioButton";
  private static final String DATE_PANEL_CARD = "DatePanel";
  private static final String REQUIRED_DATE_PANEL_CARD = "RequiredDatePanel";
  private static final String TIME_PANEL_CARD = "TimePanel";
  private static final String REQUIRED_TIME_PANEL_CARD = "RequiredTimePanel";
  private static final String TIMESTAMP_PANEL_CARD = "TimestampPanel";
  private static final String REQUIRED_TIMESTAMP_PANEL_CARD = "RequiredTimestampPanel";
  
  private String dialogTitle;
  private String tabTitle;
  private JLabel selectionLabel;
  protected TableView tableView;
  protected EntityAttributeValueTableModelAdapter tableModel;
  protected EntityAttributeValueModelInterface selectorAdapter;
  protected CardLayout cardLayout;
  protected JPanel emptyContainer;
  protected JPanel cardContainer;
  protected TextFieldEditorPanel textFieldContainer;
  protected SingleSelectionListEditorPanel singleListContainer;
  protected MultiSelectionListEditorPanel multiListContainer;
  protected RadioButtonEditorPanel radioButtonContainer;
  protected DateEditorPanel datePanelContainer;
  /**
   * The date, time and timestamp panels built with false are the ones displayContainer shows for
   * required properties; those built with true serve optional ones.
   */
  protected DateEditorPanel requiredDatePanelContainer;
  protected DateEditorPanel requiredTimePanelContainer;
  protected DateEditorPanel timePanelContainer;
  protected DateEditorPanel requiredTimestampPanelContainer;
  protected DateEditorPanel timestampPanelContainer;
  /**
   * Row whose editor is currently on screen; its property name is used when the editor's value is
   * written back.
   */
  protected int previousRow;
  protected JTextField valueField;
  /**
   * Editor showing previousRow's value; null before the first display or when a custom editor does
   * not implement EditorPanelInterface, in which case no value is written back.
   */
  protected EditorPanelInterface previousPanel;
  protected ListSelectionModel rowSM;
  /**
   * Created lazily by showEditorPanel; maps property name to the custom editor instance made for
   * it.
   */
  protected Map editorMap;
  /**
   * Property name to the selected values read from the adapter at construction; the date branch of
   * displayContainer reads it, so it reflects the starting values, not later edits.
   */
  protected Map initialValues;
  protected Container promptIdentifierContainer;
  private boolean firstSelection;
  protected JScrollPane tablePane;
  
  /**
   * Construct a new EntityAttributeValuePanel with a given EntityAttributeValueModelInterface.
   */
  public EntityAttributeValuePanel(EntityAttributeValueModelInterface selectorAdapter) {
    this.selectorAdapter = selectorAdapter;
    // Must exist before initialize, because initializeTableView fills it and displayContainer(0)
    // reads it during construction.
    initialValues = new HashMap();
    initialize();
  }
  
  protected void initialize() {
    if (tableView == null) {
      tableView = new TableView();
    }
    
    AutoSizingGridLayout layout = new AutoSizingGridLayout(2, 1, 10, 10, true, true, true);
    setLayout(layout);
    add(makeLabelContainer());
    add(makePromptsContainer());
    
    // Runs after the containers are built, because displayContainer(0) inside it needs cardLayout,
    // cardContainer and promptIdentifierContainer to already exist.
    initializeTableView();
  }
  
  protected Container makeLabelContainer() {
    Container labelContainer = new Container();
    
    AutoSizingGridLayout labelLayout = new AutoSizingGridLayout(1, 1, 5, 0, true,false, true);
    labelContainer.setLayout(labelLayout);
    
    selectionLabel = new JLabel(RB.getStringResource(RB_KEY, "selectPrompt.txt"));
    labelContainer.add(selectionLabel);
    
    return labelContainer;    
  }
  
  protected Container makePromptsContainer() {
    Container promptsContainer = new Container();
    
    AutoSizingGridLayout promptsLayout = new AutoSizingGridLayout(1, 2, 10, 0, true, true, true);
    promptsContainer.setLayout(promptsLayout);
    
    promptsContainer.add(makeTableContainer());
    promptsContainer.add(makeValuesContainer());
    
    return promptsContainer;
  }
  
  protected Container makeTableContainer() {
    Container tableContainer = new Container();
    
    AutoSizingGridLayout tableLayout = new AutoSizingGridLayout(2, 1, 5, 5, true, true, true);
    tableContainer.setLayout(tableLayout);
    
    final JLabel promptsLabel = Util.createLabelForComponent(tableView, RB.getStringResource(RB_KEY, "prompts.txt"));
    tableContainer.add(promptsLabel);
    
    JScrollPane tablePane = new JScrollPane(tableView);
    // Fixes the scroll pane's preferred size at 300 by 100 pixels, whatever the number of property
    // rows.
    tablePane.setPreferredSize(new Dimension(300,100));
    tableContainer.add(tablePane);
    return tableContainer;
  }
  
  protected Container makeValuesContainer() {
    Container valuesContainer = new Container();
    AutoSizingGridLayout valuesContainerLayout = new AutoSizingGridLayout(2, 1, 10, 10, true, false, true);
    valuesContainer.setLayout(valuesContainerLayout);
    
    valuesContainer.add(makePromptIdentifierLabelsContainer());
    valuesContainer.add(makeDefaultValueContainer());
   
    return valuesContainer;
  }
  
  protected Container makePromptIdentifierLabelsContainer() {
    promptIdentifierContainer = new Container();
    AutoSizingGridLayout promptIdentifierLayout = new AutoSizingGridLayout(-1, 2, 5, 0, true, false, true);
    promptIdentifierContainer.setLayout(promptIdentifierLayout);
    
    // Starts with no supplemental labels; displayContainer refills this container for each
    // selected row.
    populatePromptIdentifierLabelsContainer(null);
    
    return promptIdentifierContainer;
  }
  
  protected Container makeDefaultValueContainer() {
    Container valueContainer = new Container();
    AutoSizingGridLayout valueLayout = new AutoSizingGridLayout(1, 2, 5, 0, true, false, true);
    valueContainer.setLayout(valueLayout);
    
    // Each built-in editor is created once and reused for every row of its kind; setModel rebinds
    // it to the selected property.
    textFieldContainer = new TextFieldEditorPanel();
    singleListContainer = new SingleSelectionListEditorPanel();
    multiListContainer = new MultiSelectionListEditorPanel();
    radioButtonContainer = new RadioButtonEditorPanel();
    datePanelContainer = new DateEditorPanel(true);
    requiredDatePanelContainer = new DateEditorPanel(false, 5);
    timePanelContainer = new DateEditorPanel(true, 7);
    requiredTimePanelContainer = new DateEditorPanel(false, 7);
    timestampPanelContainer = new DateEditorPanel(true, 8);
    requiredTimestampPanelContainer = new DateEditorPanel(false, 8);
    
    emptyContainer = new JPanel();
    AutoSizingGridLayout emptyLayout = new AutoSizingGridLayout(1, 0, 5, 0, true, false, true);
    emptyContainer.setLayout(emptyLayout);
    EmptyComponent ec = new EmptyComponent();
    emptyContainer.add(ec);
    
    cardContainer = new JPanel();
    cardLayout = new CardLayout();
    cardContainer.setLayout(cardLayout);
    
    // Added first, so CardLayout shows the empty card until displayContainer picks another.
    cardContainer.add(emptyContainer, EMPTY_CARD);
    cardContainer.add(textFieldContainer, TEXTFIELD_CARD);
    cardContainer.add(singleListContainer, SINGLE_LIST_CARD);
    cardContainer.add(multiListContainer, MULTI_LIST_CARD);
    cardContainer.add(radioButtonContainer, RADIO_BUTTON_CARD);
    cardContainer.add(datePanelContainer, DATE_PANEL_CARD);
    cardContainer.add(requiredDatePanelContainer, REQUIRED_DATE_PANEL_CARD);
    cardContainer.add(timePanelContainer, TIME_PANEL_CARD);
    cardContainer.add(requiredTimePanelContainer, REQUIRED_TIME_PANEL_CARD);
    cardContainer.add(timestampPanelContainer, TIMESTAMP_PANEL_CARD);
    cardContainer.add(requiredTimestampPanelContainer, REQUIRED_TIMESTAMP_PANEL_CARD);
    
    valueContainer.add(cardContainer);
    
    return valueContainer;
  }
  
  protected void initializeTableView() {
    tableView.setRowHeaderVisible(false);
    tableView.setColumnHeaderVisible(false);
    tableView.setPopupMenuEnabled(false);
    tableView.setRowSelectionAllowed(true);
    tableView.setColumnSelectionAllowed(false);
    tableView.setCellSelectionEnabled(false);
    tableView.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    
    JTableHeader header = tableView.getTableHeader();
    // Header lookup is guarded because the header may be absent once column headers are hidden.
    if (header != null) {
      header.setReorderingAllowed(false);
    }
    // Rows follow the model's name list, built from a HashMap's key order, so row order is not the
    // adapter's order.
    tableModel = new EntityAttributeValueTableModelAdapter(selectorAdapter);
    tableView.setModel(tableModel);
    tableView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
    // Captures every property's starting values before any editing occurs.
    Set propertyNames = selectorAdapter.getProperties(getLocale()).keySet();
    Iterator iter = propertyNames.iterator();
    while (iter.hasNext()) {
      String attributeName = (String) iter.next();
      initialValues.put(attributeName, selectorAdapter.getSelectedValues(attributeName));
    }

    rowSM = tableView.getRowModel().getSelectionModel();
    // Selecting row 0 later, after the listener below is registered, fires that listener:
    // previousRow is 0, so row 0's editor value is written back and row 0 is shown again.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        tableView.requestFocus();
        tableView.setRowSelectionInterval(0,0);
      } 
    });
    
    // Shows row 0's editor at once. This needs at least one property: with none, the name list
    // lookup for row 0 fails and construction throws.
    displayContainer(0);
    
    rowSM.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Skips the intermediate events fired while a selection is still being dragged.
        if (e.getValueIsAdjusting()) {
          return;
        }
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        // A cleared selection leaves the current editor and previousRow as they are.
        if (!lsm.isSelectionEmpty()) {
          int selectedRow = lsm.getMinSelectionIndex();
          if (previousPanel != null) {
            try {
              // Saves the outgoing editor's value under previousRow's property before the new
              // row's editor is displayed.
              selectorAdapter.setValue((String) tableModel.getPropertyAt(previousRow), previousPanel.getValue());
            }
            catch (IllegalArgumentException ex) {
              // Example: leaving row 2 for row 5 with a rejected value shows the dialog and
              // reselects row 2. That fires this listener again with selectedRow 2. If the value
              // is still rejected it returns silently, because previousRow equals selectedRow, so
              // the dialog is not repeated in a loop.
              if (previousRow != selectedRow) {
                JFrame frame = Util.getParentFrame(tableView);
                JOptionPane.showMessageDialog(frame, ex.getMessage(), RB.getStringResource("errorDialogTitle.txt"), JOptionPane.ERROR_MESSAGE);
                tableView.setRowSelectionInterval(previousRow, previousRow);
              }
              // Returns without calling displayContainer, so the rejected value stays in the
              // editor for correction.
              return;
            }
          }
          displayContainer(selectedRow);
        }
      } 
    });
  }
 
  protected void displayContainer(int selectedRow) {
    String propertyName = (String) tableModel.getPropertyAt(selectedRow);
    Map supplementalProperties = selectorAdapter.getSupplementalProperties(propertyName);
    populatePromptIdentifierLabelsContainer(supplementalProperties);
    // Recorded before the editor is chosen, so previousRow always names the row whose editor is
    // being shown.
    previousRow = selectedRow;
    // A null editor type, or the text field's class name, shows the text field. Other built-in
    // class names pick their cards, and any other name goes to showEditorPanel.
    String editorType = selectorAdapter.getEditor(propertyName, "JavaPanel"); 
    if (editorType == null) { // Use textfield editor by default
      previousPanel = textFieldContainer; 
      textFieldContainer.setModel(selectorAdapter, propertyName);
      cardLayout.show(cardContainer, TEXTFIELD_CARD);
    }
    else {
      if (editorType.equals("com.ralnoro.swing.visuals.dataselectors.propertyeditor.TextFieldEditorPanel")) {
        previousPanel = textFieldContainer;
        textFieldContainer.setModel(selectorAdapter, propertyName);
        cardLayout.show(cardContainer, TEXTFIELD_CARD);
      }
      else if (editorType.equals("com.ralnoro.swing.visuals.dataselectors.propertyeditor.SingleSelectionListEditorPanel")) {
        previousPanel = singleListContainer;
        singleListContainer.setModel(selectorAdapter, propertyName);
        cardLayout.show(cardContainer, SINGLE_LIST_CARD);
      }
      else if (editorType.equals("com.ralnoro.swing.visuals.dataselectors.propertyeditor.MultiSelectionListEditorPanel")) {
        previousPanel = multiListContainer;
        multiListContainer.setModel(selectorAdapter, propertyName);
        cardLayout.show(cardContainer, MULTI_LIST_CARD);
      }
      else if (editorType.equals("com.ralnoro.swing.visuals.dataselectors.propertyeditor.RadioButtonEditorPanel")) {
        previousPanel = radioButtonContainer;
        radioButtonContainer.setModel(selectorAdapter, propertyName);
        cardLayout.show(cardContainer, RADIO_BUTTON_CARD);
      }
      else if (editorType.equals("com.ralnoro.swing.visuals.dataselectors.propertyeditor.DateEditorPanel")) {
        // The first initial value's formatted text decides between cards; the property's initial
        // value list must be non-null and non-empty or this branch throws.
        List propValue = (List) initialValues.get(propertyName);
        String formattedValue = ((PropertyValueInterface)propValue.get(0)).getFormattedValue();
        int type = selectorAdapter.getType(propertyName);
        // Type 7 selects the time cards, 8 the timestamp cards and any other type the date cards.
        // Within each group, required properties get the required card, as do optional ones whose
        // initial text is null or not blank. Example: an optional type 7 property starting as "  "
        // gets TIME_PANEL_CARD, and one starting as "12:00" gets REQUIRED_TIME_PANEL_CARD.
        if (type == 7) {
          if (selectorAdapter.isRequired(propertyName)) {
            previousPanel = requiredTimePanelContainer;
            requiredTimePanelContainer.setModel(selectorAdapter, propertyName);
            cardLayout.show(cardContainer, REQUIRED_TIME_PANEL_CARD);
          }
          else if ((formattedValue != null && formattedValue.trim().equals(""))){
            previousPanel = timePanelContainer;
            timePanelContainer.setModel(selectorAdapter, propertyName);
            cardLayout.show(cardContainer, TIME_PANEL_CARD);
          }
          else {
            previousPanel = requiredTimePanelContainer;
            requiredTimePanelContainer.setModel(selectorAdapter, propertyName);
            cardLayout.show(cardContainer, REQUIRED_TIME_PANEL_CARD);
          }
        }
        else if (type == 8) {
          if (selectorAdapter.isRequired(propertyName)) {
            previousPanel = requiredTimestampPanelContainer;
            requiredTimestampPanelContainer.setModel(selectorAdapter, propertyName);
            cardLayout.show(cardContainer, REQUIRED_TIMESTAMP_PANEL_CARD);
          }
          else if ((formattedValue != null && formattedValue.trim().equals(""))){
            previousPanel = timestampPanelContainer;
            timestampPanelContainer.setModel(selectorAdapter, propertyName);
            cardLayout.show(cardContainer, TIMESTAMP_PANEL_CARD);
          }
          else {
            previousPanel = requiredTimestampPanelContainer;
            requiredTimestampPanelContainer.setModel(selectorAdapter, propertyName);
            cardLayout.show(cardContainer, REQUIRED_TIMESTAMP_PANEL_CARD);
          }
        }
        else {
          if (selectorAdapter.isRequired(propertyName)) {
            previousPanel = requiredDatePanelContainer;
            requiredDatePanelContainer.setModel(selectorAdapter, propertyName);
            cardLayout.show(cardContainer, REQUIRED_DATE_PANEL_CARD);
          }
          else if ((formattedValue != null && formattedValue.trim().equals(""))){
            previousPanel = datePanelContainer;
            datePanelContainer.setModel(selectorAdapter, propertyName);
            cardLayout.show(cardContainer, DATE_PANEL_CARD);
          }
          else {
            previousPanel = requiredDatePanelContainer;
            requiredDatePanelContainer.setModel(selectorAdapter, propertyName);
            cardLayout.show(cardContainer, REQUIRED_DATE_PANEL_CARD);
          }
        }
      }
      else {
        showEditorPanel(propertyName, editorType);
      }
    }
  }
  
  protected void populatePromptIdentifierLabelsContainer(Map supplementalProperties) {
    // Clears the previous row's labels first, so only the current row's entries remain.
    promptIdentifierContainer.removeAll();
    if (supplementalProperties != null) {
      int items = supplementalProperties.size();
      Iterator iterator = supplementalProperties.keySet().iterator();
      while (iterator.hasNext()) {
        String propertyName = (String) iterator.next();
        // Adds a key label and a value label for each entry; map values are cast to String, so
        // they must be Strings.
        promptIdentifierContainer.add(new JLabel(propertyName));
        promptIdentifierContainer.add(new JLabel((String)supplementalProperties.get(propertyName)));
      }
    }
    // Validate and repaint are needed because the children change after the container is already
    // on screen.
    promptIdentifierContainer.validate();
    promptIdentifierContainer.repaint();
  }
  
  /**
   * Shows a custom editor, instantiated by class name and cached per property, on a card of its own.
   */
  protected void showEditorPanel(String propertyName, String editorType) {
    if (editorMap == null) {
      editorMap = new HashMap();
    }
    
    // A property's editor is created only once; later selections of the same property reuse the
    // cached instance and its card.
    if (editorMap.containsKey(propertyName)) {
      previousPanel = (EditorPanelInterface) editorMap.get(propertyName);
      previousPanel.setModel(selectorAdapter, propertyName);
      // The card name joins the class name and the property name, so two properties using the same
      // editor class get separate instances and cards.
      cardLayout.show(cardContainer, editorType + propertyName);
    }
    else {
      try {
        // Needs a public no-argument constructor; any failure, including a class that is not a
        // JComponent, is caught below and rethrown as IllegalStateException naming the property.
        JComponent editor = (JComponent) Class.forName(editorType).newInstance();
        cardContainer.add(editor, editorType + propertyName);
        editorMap.put(propertyName, editor);
        // Cleared first so that an editor not implementing EditorPanelInterface leaves no stale
        // previousPanel, which would otherwise have its value written under the wrong property.
        previousPanel = null;
        if (editor instanceof EditorPanelInterface) {
          previousPanel = (EditorPanelInterface) editor;
          previousPanel.setModel(selectorAdapter, propertyName);
        }
        cardLayout.show(cardContainer, editorType + propertyName);
      }
      catch (Exception e) {
        throw new IllegalStateException(MessageFormat.format(RB.getStringResource("editorError.ex.txt"), propertyName));
      }
    }
  }
  
  /**
   * Commit any unsaved value in the selector component into the underlying model.
   */
  public void commitLastEditedValue() {
    // Does nothing until an EditorPanelInterface editor is shown. An IllegalArgumentException from
    // setValue is not caught here and reaches the caller, and commitChanges is then skipped.
    if (selectorAdapter != null && previousPanel != null){
      String propertyName = (String)tableModel.getPropertyAt(previousRow);
      selectorAdapter.setValue(propertyName, previousPanel.getValue());
      selectorAdapter.commitChanges();
    }
  }

  public void setDialogTitle( String dialogTitle ) {
    this.dialogTitle = dialogTitle;
  }

  public void setTabTitle( String tabTitle ) {
    this.tabTitle = tabTitle;
  }

  public void onApply() {
	// Apply is the only dialog action that writes the open editor's value and commits the adapter.
	commitLastEditedValue();
    }

  /**
   * Does nothing; values already passed to setValue on row changes stay in the adapter, and
   * commitChanges is not called.
   */
  public void onCancel() {
  }

  public void onClose() {
  }

  public String getDialogTitle() {
    // A title that was never set is reported as an empty string rather than null.
    return ( dialogTitle == null ? "" : dialogTitle );
  }

  public String getTabTitle() {
    return ( tabTitle == null ? "" : tabTitle );
  }

  public JComponent getPanel() {
    // The component itself is the page content handed to the dialog.
    return this;
  }

  public String getHelpID() {
    return null;
  }

  public boolean isYesNo() {
    return false;
  }

  public boolean isContentsValid() {
    // Always true; rejected values surface instead as IllegalArgumentException from setValue when
    // rows change or on apply.
    return true;
  }

  /**
   * The flag is ignored, so isContentsValid keeps returning true.
   */
  public void setContentsValid( boolean key ) {
  }

  
}
