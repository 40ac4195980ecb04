/*
 * Builds a Swing panel for editing a relative time filter held in an OLAP time-based filter
 * adapter model. The panel stacks three areas: a period type combo box, a Show/Select area, and a
 * start/end date range area. The model supplies every option list, and each user action writes
 * straight back into the model. After each change the panel fires a "selectionChanged" property
 * change so a container can recheck isSelectionComplete. Controls are filled only when setDataItem
 * is called with a model already set. Changing the period type rebuilds the Show choices, and
 * changing the Show choice rebuilds the Select choices and date panels.
 */
package com.ralnoro.swing.visuals.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.commands.DynamicAttributeCommandInterface;
import com.ralnoro.dataselectors.filters.timebased.TimeBasedFilterAdapterInterface;
import com.ralnoro.dataselectors.filters.timebased.olap.OLAPTimeBasedFilterAdapterInterface;
import com.ralnoro.swing.visuals.CheckBoxList;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.visuals.AutoSizingGridLayout;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

@SASScope
public class OLAPRelativeTimeFilterPanel extends JPanel implements FilterValueProviderPanelInterface, ActionListener, PropertyChangeListener, KeyListener, ListSelectionListener {

 /**
  * Prefix passed with each resource key when the panel looks up its label texts.
  */
 public static final String RB_KEY = "OLAPRelativeTimeFilterPanel.";

 /**
  * Adapter that holds the filter state; every handler writes user changes into it, and most
  * handlers skip that step while it is null.
  */
 protected OLAPTimeBasedFilterAdapterInterface model;

 protected Object dataItem;                         // the item on which the filter is to be applied

 protected final int dateTextFieldCols = 7;
 protected final int timeTextFieldCols = 6;
 protected final int unitTextFieldCols = 4;

 protected JPanel periodPanel;                      //==========================================//
 protected JLabel periodTypeLabel;                  //  Period Type panel                       //
 protected JComboBox periodTypeComboBox;            //                                          //
                                                    //==========================================//
 protected JPanel showSelectPanel;

 protected JPanel showPanel;                        //==========================================//
 protected JLabel showLabel;                        //  Show panel                              //
 protected java.util.List showRadioButtons;         //                                          //
 protected JTextField showNUnitsTextField;          //                                          //
                                                    //==========================================//

 protected JPanel verticalDividerPanel;             //==========================================//
 protected JSeparator verticalDividerSeparator;     //  Vertical divider panel between          //
                                                    //  the Show and Select panels.             //
                                                    //==========================================//

 protected JPanel selectPanel;                      //==========================================//
 protected JLabel selectLabel;                      //  Select panel                            //
 protected java.util.List selectRadioButtons;       //                                          //
 protected CheckBoxList selectUnitList;             //                                          //
 protected JScrollPane selectUnitScrollPane;        //                                          //
                                                    //==========================================//

 protected JPanel dateRangePanel;                   //==========================================//
 protected StartEndDatePanel startDatePanel;        //  Date Range panel                        //
 protected StartEndDatePanel endDatePanel;          //                                          //
                                                    //==========================================//

 protected java.util.List periodTypesList;

 /**
  * Name of the chosen Show radio button; the NPERIODS, ACROSS and RANGE values decide the select
  * type and the completeness rules.
  */
 protected String showChoice;
 /**
  * One of the SELECT_TYPE_ constants; periodTypeSelectionChanged reapplies it so the Select area
  * is redrawn for a new period type.
  */
 protected int selectType;
 /**
  * Name of the chosen Select radio button; isSelectionComplete checks it against STARTINGPERIOD
  * and ENDINGPERIOD.
  */
 protected String selectChoice;

 public final int SELECT_TYPE_NONE = 0;
 public final int SELECT_TYPE_RADIOS = 1;
 public final int SELECT_TYPE_LIST = 2;

 protected static final int hGap = 10;
 protected static final int vGap = 5;

 /**
  * Property name used for every change notice; old and new values are both null, and
  * PropertyChangeSupport still delivers it because it does not treat two nulls as equal.
  */
 protected static final String SELECTION_CHANGED = "selectionChanged";

 protected boolean isModified = false;

  // this panel may receive a command that controls its behavior.
 protected DynamicAttributeCommandInterface command; 

///////////////////////////////////////////////////////////////////////////////

 public OLAPRelativeTimeFilterPanel() {

  // Both button lists must exist before createComponents and layoutComponents, because laying out
  // the Show and Select panels iterates them.
  showRadioButtons = new ArrayList();
  selectRadioButtons = new ArrayList();

  createComponents();
  layoutComponents();
  // Runs after layout because it reads the Show panel's preferred size, which depends on what was
  // just added.
  adjustComponents();
  // Listeners are attached last, so building and laying out the components cannot trigger the
  // event handlers.
  addListeners();
 }

///////////////////////////////////////////////////////////////////////////////

 public OLAPRelativeTimeFilterPanel(OLAPTimeBasedFilterAdapterInterface model) {

  // The no-argument constructor has already built the date range panel with a null model, so the
  // model's default start and end options are not applied by this path.
  this();
  // Only stores the model; the controls stay empty until setDataItem calls updateVisualsFromModel.
  setModel(model);
 }

///////////////////////////////////////////////////////////////////////////////

 public OLAPTimeBasedFilterAdapterInterface getModel() {

  return model;
 }

///////////////////////////////////////////////////////////////////////////////

 public void setModel(Object model) {

  // Accepts only a new value that is an OLAP adapter or null; the same model, or an object of
  // another type, leaves the field unchanged. The controls are not refreshed here.
  if (this.model != model && ((model instanceof OLAPTimeBasedFilterAdapterInterface) || model == null)) {

   this.model = (OLAPTimeBasedFilterAdapterInterface) model;
  } else {

   return;
  }
 }

///////////////////////////////////////////////////////////////////////////////

 /**
  *  Set the data item/selector on which the filters are to be applied.
  */
 public void setDataItem(Object dataItem) {

  this.dataItem = dataItem;

  // The visuals are refreshed only on this path, so callers must set the model before the data
  // item.
  if (model != null && (model instanceof TimeBasedFilterAdapterInterface)) {

   TimeBasedFilterAdapterInterface tbfa = (TimeBasedFilterAdapterInterface) model;
   tbfa.setDataItem(this.dataItem);

   updateVisualsFromModel();
  }
 }

///////////////////////////////////////////////////////////////////////////////

 protected void updateVisualsFromModel() {

  if (model == null) {

   return;
  }


  String periodType = model.getPeriodType();

  // Each element is a String[] whose index 0 is the display name shown in the combo box and index
  // 1 is the period type code kept by the model.
  periodTypesList = model.getPeriodTypes();

  // The listener is removed while the items are replaced and preselected, so those changes do not
  // reach actionPerformed and push a period type back into the model.
  periodTypeComboBox.removeActionListener(this);
  periodTypeComboBox.removeAllItems();

  Iterator i = periodTypesList.iterator();
  while (i.hasNext()) {

   String[] element = (String[]) i.next();
   periodTypeComboBox.addItem(element[0]);
  }

  // Maps the model's type code back to its display name; if no entry matches, the lookup yields
  // null.
  periodTypeComboBox.setSelectedItem(getPeriodNameFromType(periodType));
  periodTypeComboBox.addActionListener(this);

  // Called directly, since the combo box's own event was suppressed above; it rebuilds the Show
  // choices for this period type.
  periodTypeSelectionChanged();


  //
  //  Set the show controls
 
  showNUnitsTextField.setText(model.getNumberOfPeriods());

  setShowChoice(model.getShowOption());

  JRadioButton radioButton = getShowRadioButton(showChoice);
  if (radioButton != null) {

   radioButton.setSelected(true);
  }

  // Rebuilds the Select choices and updates the select type to match the restored Show choice.
  showChoiceSelectionChanged();
 }

////////////////////////////////////////////////////////////////////////////////
 
 /**
  * Set the current command on which this panel operates
  * @param newCommand the command instance
  */
 public void setCommand(DynamicAttributeCommandInterface newCommand) {
   // The "command" property change fires only when a different instance is set, with the previous
   // command as the old value.
   if (newCommand != this.command) {
     DynamicAttributeCommandInterface old = this.command;
     this.command = newCommand;
     firePropertyChange("command", old, newCommand);
   }
 }
////////////////////////////////////////////////////////////////////////////////

 /**
  * Get the current command on which this panel operates
  * @return the command instance
  */
 public DynamicAttributeCommandInterface getCommand() {
   return this.command;
 }
 
////////////////////////////////////////////////////////////////////////////////

 public boolean isModified() {
  
  return isModified;
 }

///////////////////////////////////////////////////////////////////////////////

 /**
  *  Create the panel's components.
  */
 protected void createComponents() {

  // The Show/Select container is created here but filled in layoutShowSelectPanel; the radio
  // buttons themselves come later from the model.
  createPeriodPanel();

  showSelectPanel = new JPanel();

  createShowPanel();
  createVerticalDividerPanel();
  createSelectPanel();

  createDateRangePanel();
 }

///////////////////////////////////////////////////////////////////////////////

 protected void createPeriodPanel() {

  periodPanel = new JPanel();

  periodTypeLabel = new JLabel(RB.getStringResource(RB_KEY, "periodType.txt"));
  
  periodTypeComboBox = new JComboBox();
  periodTypeComboBox.getAccessibleContext().setAccessibleName("periodTypeComboBox");
 }

///////////////////////////////////////////////////////////////////////////////

 protected void createShowPanel() {

  showPanel = new JPanel();

  showLabel = new JLabel(RB.getStringResource(RB_KEY, "show.txt"));

  // The text field is created once and kept across rebuilds; layoutShowPanelRadioButtons places it
  // next to whichever button is named NPERIODS.
  showNUnitsTextField = new JTextField("", unitTextFieldCols);

  showNUnitsTextField.getAccessibleContext().setAccessibleName("showNUnitsTextField");
 }

///////////////////////////////////////////////////////////////////////////////

 protected void createShowChoices() {

  // The old buttons are dropped and new ones built; the old ButtonGroup is not reused, so only the
  // new buttons exclude each other.
  showRadioButtons.clear();

  //
  //  Create radio buttons and add to panel and button group.

  ButtonGroup group = new ButtonGroup();

  // Each option is a String[] whose index 0 becomes the button text and index 1 becomes its name,
  // which is the value stored in the model.
  java.util.List showOptionsList = (java.util.List) model.getShowOptionsList();

  Iterator iter = showOptionsList.iterator();

  while (iter.hasNext()) {

   String[] element = (String[]) iter.next();

   JRadioButton radioButton = new JRadioButton(element[0]);
   radioButton.setName(element[1]);
   radioButton.getAccessibleContext().setAccessibleName(element[1]);
   // Indents each button by the horizontal gap so the buttons sit under the label.
   radioButton.setMargin(new Insets(0, hGap, 0, 0));
   radioButton.addActionListener(this);
   showRadioButtons.add(radioButton);
   group.add(radioButton);
  }

  // Rebuilds the Show panel's rows from the new button list and resizes the divider to match.
  layoutShowPanelRadioButtons();

  // Selects the button whose name equals the model's current option; if no button has that name,
  // none is selected.
  setShowChoice(model.getShowOption());

  // Each rebuild resets the count field to the model's default number of periods.
  showNUnitsTextField.setText(model.getDefaultNumberOfPeriods());
 }

///////////////////////////////////////////////////////////////////////////////

 protected void createVerticalDividerPanel() {

  verticalDividerPanel = new JPanel();

  // A vertical line between the Show and Select panels; adjustComponents sets its height to that
  // of the Show panel.
  verticalDividerSeparator = new JSeparator(SwingConstants.VERTICAL);

  verticalDividerPanel.add(verticalDividerSeparator);
 }

///////////////////////////////////////////////////////////////////////////////

 protected void createSelectPanel() {

  selectPanel = new JPanel();

  selectLabel = new JLabel(RB.getStringResource(RB_KEY, "select.txt"));
 
  selectUnitList = new CheckBoxList();
  // Single selection means valueChanged passes the model at most one selected period.
  selectUnitList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

  selectUnitList.getAccessibleContext().setAccessibleName("selectUnitList");

  selectUnitScrollPane = new JScrollPane(selectUnitList);
  // Fixes the preferred height of the list viewport at 70 pixels and leaves its width to the
  // layout.
  selectUnitScrollPane.setPreferredSize(new Dimension(0, 70));

  selectUnitScrollPane.getAccessibleContext().setAccessibleName("selectUnitScrollPane");
 }

///////////////////////////////////////////////////////////////////////////////

 protected void createSelectChoices() {

  selectRadioButtons.clear();

  //
  //  Create radio buttons and add to panel and button group.

  ButtonGroup group = new ButtonGroup();

  // Same String[] layout as the Show options: index 0 is the text and index 1 is the name.
  java.util.List selectOptionsList = model.getSelectOptionsList();

  Iterator iter = selectOptionsList.iterator();

  while (iter.hasNext()) {

   String[] element = (String[]) iter.next();

   JRadioButton radioButton = new JRadioButton(element[0]);
   radioButton.setName(element[1]);
   radioButton.getAccessibleContext().setAccessibleName(element[1]);
   radioButton.setMargin(new Insets(0, hGap, 0, 0));
   radioButton.addActionListener(this);
   selectRadioButtons.add(radioButton);
   group.add(radioButton);
  }

  layoutSelectPanelRadioButtons();

  // If the model's current select option has no matching button, the model's default option is
  // applied instead. The unmatched value stays in selectChoice and in the model only until that
  // second call replaces it.
  if (!setSelectChoice(model.getSelectOption())) {

    setSelectChoice(model.getDefaultSelectOption());
  }
 }

///////////////////////////////////////////////////////////////////////////////

 protected void createDateRangePanel() {

  dateRangePanel = new JPanel();

  TitledBorder border = new TitledBorder(RB.getStringResource(RB_KEY, "dateRange.txt"));
  dateRangePanel.setBorder(border);

  //
  //  Create the start and end date panels.

  startDatePanel = new StartEndDatePanel();
  // Type 0 marks the start date panel and type 1 the end date panel.
  startDatePanel.setType(0);

  endDatePanel = new StartEndDatePanel();
  endDatePanel.setType(1);


  // False when reached from the constructor, because the model is not set yet; the selection is
  // then left to updateStartEndDatePanels.
  if (model != null) {

   String s = model.getDefaultStartingPeriodOption();
   // Index 0 is the "first period" choice and any other option maps to index 1, the chosen-date
   // choice; for example "SELECTEDPERIOD" gives 1.
   startDatePanel.setSelectedItem(s.equals("FIRSTPERIOD") ? 0 : 1);

   s = model.getDefaultEndingPeriodOption();
   endDatePanel.setSelectedItem(s.equals("LASTPERIOD") ? 0 : 1);
  }
 }

///////////////////////////////////////////////////////////////////////////////

 /**
  *  Layout the panel's components.
  *
  *  @see #createComponents
  */
 protected void layoutComponents() {

  int rows = 0;
  int cols = 1;
  AutoSizingGridLayout mainLayout = new AutoSizingGridLayout(rows, cols, hGap, vGap, true, false, false);
  mainLayout.setIgnoreSizeOfNonVisibleComponents(true);

  // Adds a 5-pixel top and bottom margin and a 10-pixel left and right margin around the whole
  // panel.
  this.setBorder(new EmptyBorder(new Insets(5, 10, 5, 10)));

  setLayout(mainLayout);

  // Each call adds its panel to this panel in turn, so the areas stack as period type,
  // Show/Select, then date range. The Show and Select calls only configure panels that
  // layoutShowSelectPanel has already added.
  layoutPeriodPanel();
  layoutShowSelectPanel();
  layoutShowPanel();
  layoutSelectPanel();
  layoutDateRangePanel();
 }

///////////////////////////////////////////////////////////////////////////////

 /**
  *  Layout the period panel
  *
  *  @see #createPeriodPanel
  */
 protected void layoutPeriodPanel() {

  add(periodPanel);

  int rows = 0;
  int cols = 2;
  AutoSizingGridLayout layout = new AutoSizingGridLayout(rows, cols, hGap, vGap, true, false, false);
  layout.setDefaultCellGravity(256);
  layout.setIgnoreSizeOfNonVisibleComponents(true);

  periodPanel.setLayout(layout);

  periodPanel.add(periodTypeLabel);
  // Label and combo box share the grid's single row of two cells.
  periodPanel.add(periodTypeComboBox);
 }

///////////////////////////////////////////////////////////////////////////////

 protected void layoutShowSelectPanel() {

  add(showSelectPanel);

  int rows = 0;
  int cols = 3;
  AutoSizingGridLayout layout = new AutoSizingGridLayout(rows, cols, hGap, vGap, true, false, true);
  layout.setIgnoreSizeOfNonVisibleComponents(true);

  showSelectPanel.setLayout(layout);

  showSelectPanel.add(showPanel);
  showSelectPanel.add(verticalDividerPanel);
  // Three cells side by side: Show options, the divider, then Select options. setSelectType hides
  // the last two when there is nothing to select.
  showSelectPanel.add(selectPanel);
 }

///////////////////////////////////////////////////////////////////////////////

 /**
  *  Layout the show panel
  *
  *  @see #createShowPanel
  */
 protected void layoutShowPanel() {

  int rows = 0;
  int cols = 2;
  // No horizontal gap, so the count text field sits right next to its radio button.
  AutoSizingGridLayout layout = new AutoSizingGridLayout(rows, cols, 0, vGap, true, false, false);
  layout.setDefaultCellGravity(256);
  layout.setIgnoreSizeOfNonVisibleComponents(true);
  showPanel.setLayout(layout);

  layoutShowPanelRadioButtons();
 }

///////////////////////////////////////////////////////////////////////////////

 protected void layoutShowPanelRadioButtons() {

  showPanel.removeAll();

  showPanel.add(showLabel);
  // An empty JPanel fills the second cell so the label row takes a full two-column row of the
  // grid.
  showPanel.add(new JPanel());

  Iterator i = showRadioButtons.iterator();
  while (i.hasNext()) {

   JRadioButton rb = (JRadioButton) i.next();
   showPanel.add(rb);

   // Each button takes the first cell of a row, and the second cell gets the count field for
   // NPERIODS or a filler otherwise. For options named ACROSS, NPERIODS and RANGE, the rows are
   // ACROSS/filler, NPERIODS/field, RANGE/filler.
   if (rb.getName().equals("NPERIODS")) {

    showPanel.add(showNUnitsTextField);
   } else {

    showPanel.add(new JPanel());
   }
  }

  // The number of rows has just changed, so the divider height is recalculated from the new
  // preferred height.
  adjustComponents();
 }

///////////////////////////////////////////////////////////////////////////////

 /**
  *  Layout the select panel
  *
  *  @see #createSelectPanel
  */
 protected void layoutSelectPanel() {

  int rows = 0;
  int cols = 1;
  AutoSizingGridLayout layout = new AutoSizingGridLayout(rows, cols, hGap, vGap, true, false, true);
  layout.setDefaultCellGravity(256);
  layout.setIgnoreSizeOfNonVisibleComponents(true);

  selectPanel.setLayout(layout);

  layoutSelectPanelRadioButtons();
 }

///////////////////////////////////////////////////////////////////////////////

 protected void layoutSelectPanelRadioButtons() {

  // The panel is cleared and rebuilt as label, then each Select button, then the period list;
  // setSelectType shows either the buttons or the list.
  selectPanel.removeAll();

  selectPanel.add(selectLabel);

  Iterator i = selectRadioButtons.iterator();
  while (i.hasNext()) {

   JRadioButton rb = (JRadioButton) i.next();
   selectPanel.add(rb);
  }

  selectPanel.add(selectUnitScrollPane);

  adjustComponents();
 }

///////////////////////////////////////////////////////////////////////////////

 /**
  *  Layout the date range panel
  *
  *  @see #createDateRangePanel
  */
 protected void layoutDateRangePanel() {

  add(dateRangePanel);

  int rows = 0;
  int cols = 2;
  AutoSizingGridLayout layout = new AutoSizingGridLayout(rows, cols, hGap, vGap, true, false, false);
  layout.setDefaultCellGravity(256);
  layout.setIgnoreSizeOfNonVisibleComponents(true);

  dateRangePanel.setLayout(layout);

  dateRangePanel.add(startDatePanel);
  dateRangePanel.add(endDatePanel);
 }

///////////////////////////////////////////////////////////////////////////////

 /**
  *  Adjust some the components.
  */
 protected void adjustComponents() {

  // The divider's height follows the Show panel. Its width is 1 pixel so the separator stays a
  // thin line.
  Dimension d = showPanel.getPreferredSize();

  verticalDividerSeparator.setPreferredSize(new Dimension(1, d.height));
 }

///////////////////////////////////////////////////////////////////////////////

 protected void addListeners() {

  // The date panels notify through property changes, which propertyChange turns into model
  // updates.
  periodTypeComboBox.addActionListener(this);

  showNUnitsTextField.addKeyListener(this);

  selectUnitList.addListSelectionListener(this);

  startDatePanel.addPropertyChangeListener(this);
  endDatePanel.addPropertyChangeListener(this);
 }

///////////////////////////////////////////////////////////////////////////////

 public void actionPerformed(ActionEvent evt) {

  Object source = evt.getSource();

  // The combo box only fires here after updateVisualsFromModel has filled it and reattached this
  // listener.
  if (source == periodTypeComboBox) {

   // Translates the shown name back to its type code before storing it, then rebuilds the Show
   // choices for that type.
   setPeriodType(getPeriodTypeFromName((String) periodTypeComboBox.getSelectedItem()));
   periodTypeSelectionChanged();
  } else {
    Iterator i = showRadioButtons.iterator();
    while (i.hasNext()) {

      JRadioButton rb = (JRadioButton) i.next();
      if (source == rb) {

        // A new Show choice changes which Select choices and select type apply, so they are
        // rebuilt before listeners are told.
        setShowChoice(rb.getName());
        showChoiceSelectionChanged();
        firePropertyChange(SELECTION_CHANGED, null, null);
        // Returns early so the change notice fires only once.
        return;
      }
    }

    i = selectRadioButtons.iterator();
    while (i.hasNext()) {

      JRadioButton rb = (JRadioButton) i.next();
      if (source == rb) {

        // Selecting a button already fits the choice to the model, so setSelectChoice returns true
        // here and also refreshes the date panels.
        setSelectChoice(rb.getName());
        firePropertyChange(SELECTION_CHANGED, null, null);
        return;
      }
    }
  }
  // The combo box, and any source that matches no button, reach this single notice.
  firePropertyChange(SELECTION_CHANGED, null, null);
 }

///////////////////////////////////////////////////////////////////////////////

 public void propertyChange(PropertyChangeEvent evt) {

  if (evt.getSource() == startDatePanel) {

   if (model != null) {

    // Index 0 means the first period of the data. Otherwise the model gets the selected-period
    // option and the last node of the tree path the user picked.
    if (startDatePanel.getSelectedItem() == 0) {

     model.setStartingPeriodOption("FIRSTPERIOD");
    } else {

      model.setStartingPeriodOption("SELECTEDPERIOD");

      TreePath selectedTreePath = startDatePanel.getSelectedDateTreePath();
      if (selectedTreePath != null) {

        model.setSelectedStartingPeriod((TreeNode)selectedTreePath.getLastPathComponent());
      } else {

        // The cast selects the String overload of the setter, which receives null when no date is
        // chosen in the tree.
        model.setSelectedStartingPeriod((String)null);
      }
    }
   }
  } else if (evt.getSource() == endDatePanel) {

   if (model != null) {

    // Same mapping as for the start panel, with index 0 meaning the last period.
    if (endDatePanel.getSelectedItem() == 0) {

     model.setEndingPeriodOption("LASTPERIOD");
    } else {

      model.setEndingPeriodOption("SELECTEDPERIOD");

      TreePath selectedTreePath = endDatePanel.getSelectedDateTreePath();
      if (selectedTreePath != null) {

        model.setSelectedEndingPeriod((TreeNode)selectedTreePath.getLastPathComponent());
      } else {

        model.setSelectedEndingPeriod((String)null);
      }
    }
   }
  }
  // Fires for any property change from any source, including changes the date panels report about
  // themselves.
  firePropertyChange(SELECTION_CHANGED, null, null);
 }

///////////////////////////////////////////////////////////////////////////////

 public void keyPressed(KeyEvent evt) {

 }

///////////////////////////////////////////////////////////////////////////////

 public void keyReleased(KeyEvent evt) {

  // Copies the raw text on every key release without checking it; isSelectionComplete does the
  // numeric check later.
  if (evt.getSource() == showNUnitsTextField && model != null) {
    model.setNumberOfPeriods(showNUnitsTextField.getText());
  }

  firePropertyChange(SELECTION_CHANGED, null, null);
 }

///////////////////////////////////////////////////////////////////////////////

 public void keyTyped(KeyEvent evt) {

 }

///////////////////////////////////////////////////////////////////////////////

 public void valueChanged(ListSelectionEvent evt) {

  if (evt.getSource() == selectUnitList) {
    // Element casts below hold because setSelectType fills the list model with the String display
    // names of the selectable periods.
    Object[] selections = selectUnitList.getSelectedValues();

    if (model != null) {

      String[] stringSelections = null;

      if (selections != null) {

        stringSelections = new String[selections.length];
        for (int i = 0; i < selections.length; i++) {

          stringSelections[i] = (String)selections[i];
        }
      }

      // Passes null when the list reports no selection array; otherwise it passes a copy typed as
      // String[].
      model.setSelectedPeriods(stringSelections);
    }
  }
  firePropertyChange(SELECTION_CHANGED, null, null);
 }

///////////////////////////////////////////////////////////////////////////////

 public void setShowChoice(String type) {

  // The choice is stored and pushed to the model before the button is selected; if the buttons are
  // not built yet, no button is found and only the stored value changes.
  showChoice = type;

  if (model != null) {

   model.setShowOption(showChoice);
  }

  JRadioButton radioButton = getShowRadioButton(showChoice);
  if (radioButton != null) {

   radioButton.setSelected(true);
  }
 }

///////////////////////////////////////////////////////////////////////////////

 protected void showChoiceSelectionChanged() {

  // Select options depend on the Show choice, so the Select buttons are rebuilt before the select
  // type is set.
  createSelectChoices();

  updateSelectType();
 }

///////////////////////////////////////////////////////////////////////////////

/**
  * Set the current select choice.
  * @param choice the select choice, must be one of the values returned in the select options list.
  * @return true if the choice was set, false otherwise.
  */
 public boolean setSelectChoice(String choice) {

  // The value is stored and sent to the model even when no button matches it, which is the case
  // the false return reports.
  selectChoice = choice;

  if (model != null) {

   model.setSelectOption(selectChoice);
  }

  JRadioButton radioButton = getSelectRadioButton(selectChoice);
  if (radioButton != null) {

   radioButton.setSelected(true);

   // Choosing STARTINGPERIOD or ENDINGPERIOD changes which date panel is enabled, so the date
   // panels are refreshed at once.
   updateStartEndDatePanels();
   return true;
  }
  return false;
 }

///////////////////////////////////////////////////////////////////////////////

 protected void updateSelectType() {

  if (showChoice == null) {

   return;
  }

  // NPERIODS shows the Select buttons, ACROSS shows the period list, and RANGE hides the Select
  // area. Any other value leaves the select type as it was.
  if (showChoice.equals("NPERIODS") ) {

   setSelectType(SELECT_TYPE_RADIOS);
  } else if (showChoice.equals("ACROSS") ) {

   setSelectType(SELECT_TYPE_LIST);
  } else if (showChoice.equals("RANGE") ) {

   setSelectType(SELECT_TYPE_NONE);
  }

  // Refreshes the date panels' enabled state for the new Show choice.
  updateStartEndDatePanels();
 }

///////////////////////////////////////////////////////////////////////////////

 protected JRadioButton getShowRadioButton(String type) {

  Iterator i = showRadioButtons.iterator();
  while (i.hasNext()) {

   JRadioButton rb = (JRadioButton) i.next();
   // Buttons are matched by name, which holds the option code (index 1 of the option) and not the
   // shown text.
   if (rb.getName().equals(type)) {

    return rb;
   }
  }
  return null;
 }

///////////////////////////////////////////////////////////////////////////////

 protected JRadioButton getSelectRadioButton(String type) {

  Iterator i = selectRadioButtons.iterator();
  while (i.hasNext()) {

   JRadioButton rb = (JRadioButton) i.next();
   if (rb.getName().equals(type)) {

    return rb;
   }
  }
  return null;
 }

///////////////////////////////////////////////////////////////////////////////

 protected void setSelectionRadioButtonsVisible(boolean visible) {

  Iterator i = selectRadioButtons.iterator();
  while (i.hasNext()) {

   JRadioButton rb = (JRadioButton) i.next();
   rb.setVisible(visible);
  }
 }

///////////////////////////////////////////////////////////////////////////////

 public void setPeriodType(String type) {

  // With no model the type is dropped, since the panel keeps no period type of its own.
  if (model != null) {

   model.setPeriodType(type);
  }
 }

///////////////////////////////////////////////////////////////////////////////

 protected void periodTypeSelectionChanged() {

  // Rebuilding the Show choices also resets the period count field to the model's default.
  createShowChoices();

  updateStartEndDatePanels();

  // Reapplies the current select type so the Select area, and for list mode the selectable
  // periods, reflect the new period type.
  setSelectType(selectType);
 }

///////////////////////////////////////////////////////////////////////////////

 protected String getPeriodTypeFromName(String name) {

  // Linear search over the String[] entries that maps a display name to its type code; returns
  // null when no name matches.
  Iterator i = periodTypesList.iterator();
  while (i.hasNext()) {

   String[] element = (String[]) i.next();
   if (element[0].equals(name)) {

    return element[1];
   }
  }
  return null;
 }

///////////////////////////////////////////////////////////////////////////////

 protected String getPeriodNameFromType(String type) {

  // Inverse of getPeriodTypeFromName: maps a type code to its display name, or null.
  Iterator i = periodTypesList.iterator();
  while (i.hasNext()) {

   String[] element = (String[]) i.next();
   if (element[1].equals(type)) {

    return element[0];
   }
  }
  return null;
 }

///////////////////////////////////////////////////////////////////////////////

 protected void updateStartEndDatePanels() {

  /////////////////////////////////
  //  Update start end date panels


  //
  //  Update panel tree models

  javax.swing.tree.TreeModel startTree = model.getStartTreeModel();
  // The date trees come from the model on each call, so they follow the current period type. This
  // method reads the model with no null check and needs one to be set.
  javax.swing.tree.TreeModel endTree = model.getEndTreeModel();
  startDatePanel.setTree(startTree);
  endDatePanel.setTree(endTree);


  // 
  //  Set the selected date radio button
  
  String startingPeriodOption = model.getStartingPeriodOption();
  // A null option leaves the panel's current radio choice alone. Otherwise FIRSTPERIOD picks index
  // 0, and any other value picks index 1 and restores the saved starting period.
  if (startingPeriodOption != null) {
   if (startingPeriodOption.equals("FIRSTPERIOD")) {
    startDatePanel.setSelectedItem(0);
   } else {
    startDatePanel.setSelectedItem(1);
    startDatePanel.setSelectedDate(model.getSelectedStartingPeriod());
   }
  }

  String endingPeriodOption = model.getEndingPeriodOption();
  // Same rule for the end panel, with LASTPERIOD mapping to index 0.
  if (endingPeriodOption != null) {
   if (model.getEndingPeriodOption().equals("LASTPERIOD")) {
    endDatePanel.setSelectedItem(0);
   } else {
    endDatePanel.setSelectedItem(1);
    endDatePanel.setSelectedDate(model.getSelectedEndingPeriod());
   }
  }
  
  ///////////////
  //
  //  Work out if the start or end date panel should be disabled.

  boolean startDateEnabled = true;
  boolean endDateEnabled = true;

  JRadioButton showNPeriodsRadioButton = getShowRadioButton("NPERIODS");
  // Both panels stay enabled unless the NPERIODS Show button is selected. Then the start panel is
  // enabled only while STARTINGPERIOD is selected, and the end panel only while ENDINGPERIOD is.
  // For example, with STARTINGPERIOD selected the start panel is enabled and the end panel is
  // disabled.
  if (showNPeriodsRadioButton != null && showNPeriodsRadioButton.isSelected()) {

   // disable start date panel if starting date period not selected
   // disable end date panel if ending date period not selected

   JRadioButton rb;

   rb = getSelectRadioButton("STARTINGPERIOD");
   if (rb != null) {

    startDateEnabled = rb.isSelected();
   }

   rb = getSelectRadioButton("ENDINGPERIOD");
   if (rb != null) {

    endDateEnabled = rb.isSelected();
   }
  }


  //
  //  Set unit labels.

  java.util.List startingPeriodList = model.getStartingPeriodOptionsList();
  // Labels are set only when the option list has exactly two entries: the first-period option and
  // then the selected-period option, each using its display text at index 0.
  if (startingPeriodList.size() == 2) {

   String[] firstPeriodLabels = (String[]) startingPeriodList.get(0);
   String[] selectedPeriodLabels = (String[]) startingPeriodList.get(1);

   startDatePanel.setUnitLabels(model.getStartingPeriodLabel(), firstPeriodLabels[0], null, null, selectedPeriodLabels[0]);
  }


  startDatePanel.setFirstLastValue(model.getCurrentFirstPeriod());


  java.util.List endingPeriodList = model.getEndingPeriodOptionsList();
  if (endingPeriodList.size() == 2) {

   String[] lastPeriodLabels = (String[]) endingPeriodList.get(0);
   String[] selectedPeriodLabels = (String[]) endingPeriodList.get(1);

   // The end panel receives null for the start-side label slots and fills the last-period slots
   // instead.
   endDatePanel.setUnitLabels(null, null, model.getEndingPeriodLabel(), lastPeriodLabels[0], selectedPeriodLabels[0]);
  }

  endDatePanel.setFirstLastValue(model.getCurrentLastPeriod());


  ////////////////////////
  //
  //  Enable or disable start and end date panels 

  Util.setEnabledOnContainer(startDatePanel, startDateEnabled);
  Util.setEnabledOnContainer(endDatePanel, endDateEnabled);
 }

///////////////////////////////////////////////////////////////////////////////

 public void setSelectType(int type) {

  selectType = type;

  // The divider and the Select panel are hidden together, leaving the Show panel alone in the
  // middle area.
  verticalDividerPanel.setVisible(type != SELECT_TYPE_NONE);

  selectPanel.setVisible(type != SELECT_TYPE_NONE);

  switch (selectType) {

   case SELECT_TYPE_NONE:
    {
    }

    break;

   // Radio mode restores the plain Select label, because list mode may have replaced it with a
   // formatted one.
   case SELECT_TYPE_RADIOS:
    {
     selectLabel.setText(RB.getStringResource(RB_KEY, "select.txt"));

     setSelectionRadioButtonsVisible(true);

     selectUnitScrollPane.setVisible(false);
    }

    break;

   case SELECT_TYPE_LIST:
    {
     String selectUnitLabel = (String)model.getLocalizedSelectLabelParameter();
     String selectUnitText = RB.getStringResource(RB_KEY, "selectUnit.txt");
     // The resource text is a MessageFormat pattern whose argument is the model's localized select
     // label.
     selectLabel.setText(MessageFormat.format(selectUnitText, selectUnitLabel));
     
     setSelectionRadioButtonsVisible(false);

     java.util.List selectablePeriodsList = (java.util.List) model.getSelectablePeriods();
     // With no selectable periods the scroll pane is hidden and the list gets an empty model.
     selectUnitScrollPane.setVisible(selectablePeriodsList != null);
     DefaultListModel selectUnitListModel = new DefaultListModel();

     if (selectablePeriodsList != null) {

      Iterator i = selectablePeriodsList.iterator();
      while (i.hasNext()) {

       String[] element = (String[]) i.next();
       selectUnitListModel.addElement(element[0]);
      }
     }
     // A new list model is built on each call, and JList clears its selection when its model is
     // replaced.
     selectUnitList.setModel(selectUnitListModel);
    }

    break;
  }
 }

///////////////////////////////////////////////////////////////////////////////

 protected void resizeWindow() {

  // Packs the enclosing window so it takes the preferred size of its contents; it does nothing
  // while the panel is not yet in a window.
  Window parentWindow = (Window) this.getTopLevelAncestor();
  if (parentWindow != null) {

   parentWindow.pack();
  }
 }

///////////////////////////////////////////////////////////////////////////////
//      FilterValueProviderPanelInterface
///////////////////////////////////////////////////////////////////////////////

 public void setSelectedValues(java.util.List values) {

  // do nothing
 }

///////////////////////////////////////////////////////////////////////////////

 public java.util.List getSelectedValues() {

  // The filter value is the model itself: a one-element list, or an empty list when no model is
  // set.
  ArrayList list = new ArrayList();

  if (model != null) {

   list.add(model);
  }

  return list;
 }

///////////////////////////////////////////////////////////////////////////////

 public boolean isSelectionComplete() {

  // Nothing is complete until a Show choice exists. A choice other than NPERIODS, ACROSS or RANGE
  // counts as complete.
  if (showChoice == null) {

   return false;
  }

  if (showChoice.equals("NPERIODS")) {

   // check for valid integer value
   String value = showNUnitsTextField.getText();
   // The count must parse as an int other than zero. "3" passes, while "0" fails, and "" or "abc"
   // fail through the parse exception.
   try {

    int i = Integer.parseInt(value);
    if (value.length() == 0 || i == 0) {

     return false;
    }
   } catch (Exception e) {

    return false;
   }

   if (selectChoice == null) {

    return false;
   }

   // if starting period selected must select a fixed date
   if (selectChoice.equals("STARTINGPERIOD")) {

    if (!startDatePanel.isSelectionComplete()) {

     return false;
    }
   } else if (selectChoice.equals("ENDINGPERIOD")) {

    if (!endDatePanel.isSelectionComplete()) {

     return false;
    }
   }
  } else if (showChoice.equals("ACROSS") ) {

    // ACROSS needs periods selected in the model, which valueChanged sets from the list, as well
    // as complete start and end dates.
    if (((OLAPTimeBasedFilterAdapterInterface)model).getSelectedPeriods() == null) {

      return false;
    }
   // check start date
   if (!startDatePanel.isSelectionComplete()) {

    return false;
   }
   if (!endDatePanel.isSelectionComplete()) {

    return false;
   }
  } else if (showChoice.equals("RANGE")) {

   // check start date
   if (!startDatePanel.isSelectionComplete()) {

    return false;
   }

   // check end date
   if (!endDatePanel.isSelectionComplete()) {

    return false;
   }
  }

  return true;
 }

}
