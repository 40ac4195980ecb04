/*
 * Shows the filters of an advanced filter model as rows of a two-column table, with the filter
 * text in one column and its AND/OR relation in the other, and lets the user add, edit, delete,
 * negate, group, split and reorder them. The companion AdvancedFilterSelectorPanel edits one
 * filter at a time: Add and Update copy its node into the model, and Edit hands it a copy of a
 * model node. Each button goes through InnerActionListener. It changes the model's selection tree,
 * rebuilds the rows with FilterTableModel.updateRows, recomputes button states in enableButtons
 * and pushes the expression text back. Many steps move the model's shared selection cursor, so
 * each getSelection call needs a setSelectionCursor call before it.
 */
package com.ralnoro.swing.visuals.dataselectors.filters;

import com.ralnoro.dataselectors.filters.AdvancedFilterModelInterface;
import com.ralnoro.dataselectors.filters.DefaultFilterLogicTestNode;
import com.ralnoro.dataselectors.filters.FilterLogicTestNodeInterface;
import com.ralnoro.dataselectors.filters.PromptValueProviderModelInterface;
import com.ralnoro.dataselectors.filters.SimpleFilterLogicTreeInterface;
import com.ralnoro.dataselectors.filters.Util;
import com.ralnoro.swing.visuals.LabelView;
import com.ralnoro.swing.visuals.tableview.DefaultTableCellEditor;
import com.ralnoro.swing.visuals.tableview.DefaultTableCellRenderer;
import com.ralnoro.swing.visuals.tableview.TableView;
import com.ralnoro.swing.visuals.util.LayoutConstants;
import com.ralnoro.util.transforms.TransformInterface;
import com.ralnoro.visuals.AutoSizingGridLayout;
import com.ralnoro.visuals.Resources;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Listens to the definition panel for "selectionComplete" through propertyChange, and fires its
 * own "model" and "combinationsChanged" property changes.
 */
public class AdvancedFilterCombinationPanel extends JComponent implements LayoutConstants, PropertyChangeListener {

    /**
     * Prefix passed as the first argument of every getStringResource lookup in this class,
     * together with keys such as "andLabel.txt".
     */
    public static final String RB_KEY = "AdvancedFilterCombinationPanel.";
    /**
     * AND_COMMAND and OR_COMMAND double as the stored condition values. updateRows converts the
     * display labels back into these constants, and the renderers and the item listener compare
     * against them.
     */
    public static final String AND_COMMAND = "AND";
    public static final String OR_COMMAND = "OR";
    public static final String NOT_COMMAND = "Not";
    public static final String GROUP_COMMAND = "Group";
    public static final String SPLIT_COMMAND = "Split";
    public static final String UP_COMMAND = "Up";
    public static final String DOWN_COMMAND = "Down";
    public static final String EDIT_COMMAND = "Edit";
    public static final String DELETE_COMMAND = "Delete";
    public static final String ADD_COMMAND = "Add";
    public static final String UPDATE_COMMAND = "Update";
    public static final String COMBINATIONS_COMMAND = "Combinations";

    /**
     * When true, the add and edit paths print node details to standard output; nothing in the
     * class changes it.
     */
    private static boolean debug = false;
    
    protected AdvancedFilterModelInterface model;
    protected TableView filterTable;
    protected FilterTableModel filterTableModel;
    protected JPanel combinationsPanel;
    protected JPanel labelPanel;
    protected JPanel upperButtonPanel;
    protected JPanel lowerButtonPanel;
    protected JButton andButton;
    protected JButton orButton;
    protected JButton notButton;
    protected JButton groupButton;
    protected JButton splitButton;
    protected JButton upButton;
    protected JButton downButton;
    protected JButton editButton;
    protected JButton deleteButton;
    protected JButton addButton;
    protected JButton updateButton;
    protected JButton combinationsButton;
    protected Icon foldIcon;
    protected Icon unfoldIcon;
    protected String andLabel;
    protected String orLabel;
    /**
     * Cell editor for the condition column. Its items are the AND and OR literals, shown with
     * their display text through LogicalConditionComboBoxValueRenderer.
     */
    protected JComboBox groupComboBoxEditor;
    /**
     * Stays hidden until setModel gets a model that provides prompt values and is not OLAP. It is
     * not in buttonList, so getButton never returns it.
     */
    protected JCheckBox cascadePromptsCheckBox;
    /**
     * The single-filter editor this panel feeds and reads. It supplies the node on Add and Update,
     * receives copies on Edit and Delete, and reports "selectionComplete" changes.
     */
    protected AdvancedFilterSelectorPanel filterDefinitionPanel;
    protected JLabel filterTableTitleLabel;
    protected JScrollPane scrollPane;
    /**
     * Row selection model of the table. Its min and max selection indices are the tree leaf
     * indices every action works on.
     */
    protected ListSelectionModel filterTableRowSelectionModel;

    /**
     * True from Edit, or from the automatic edit of a single filter in FilterTableModel.setModel,
     * until Update, Add, Delete while editing, or cancelEditing.
     */
    private boolean isEditing;
    /**
     * Row index recorded when editing starts. Update finds the row again through editTestNode
     * rather than reading this index.
     */
    private int editFilterIndex;
    /**
     * The model's own node being edited, not the copy held by the definition panel.
     * getSelectionIndex finds it by identity, so it must stay the exact instance returned by
     * getSelection.
     */
    private FilterLogicTestNodeInterface editTestNode;
    /**
     * Set by updateRows while it removes and re-adds rows, so InnerListSelectionListener skips the
     * selection events that this churn produces.
     */
    private boolean ignoringTableChanges;

    /**
     * Tool tips for the combinations button, one per state. setCombinationsVisible and updateRows
     * switch between them together with the fold and unfold icons.
     */
    private static final String closeCombinationsToolTipText = RB.getStringResource(RB_KEY,
                                                                                   "closeCombinationsToolTip.txt");
    private static final String openCombinationsToolTipText = RB.getStringResource(RB_KEY,
                                                                                   "openCombinationsToolTip.txt");
    /**
     * Display texts for AND and OR. updateRows matches each row's condition against them to
     * recover the constants, and the cell transform and combo renderer map the constants back to
     * them.
     */
    private static final String andStr = com.ralnoro.dataselectors.filters.RB.getStringResource("Util.",
                                                                                            "Boolean.AND.Label.txt");
    private static final String orStr = com.ralnoro.dataselectors.filters.RB.getStringResource("Util.",
                                                                                           "Boolean.OR.Label.txt");
    /**
     * When true, setCombinationsVisible refuses to hide the area.
     */
    private boolean isCombinationsAreaAlwaysShown;
    /**
     * All twelve action buttons in creation order, searched by getButton.
     */
    private List buttonList;

    /**
     * The AND and OR labels are read before createComponents because the AND and OR buttons take
     * their text and mnemonics from them. Listeners are attached only after every component
     * exists.
     */
    public AdvancedFilterCombinationPanel(AdvancedFilterSelectorPanel filterDefinitionPanel) {
        super();
        this.filterDefinitionPanel = filterDefinitionPanel;
        //get localized labels
        andLabel = RB.getStringResource(RB_KEY, "andLabel.txt");
        orLabel = RB.getStringResource(RB_KEY, "orLabel.txt");
        createComponents();
        addListeners();
        foldIcon = Resources.getImageIcon("Fold");
        unfoldIcon = Resources.getImageIcon("Unfold");
    }

    /**
     * Builds every component and the nested panels, with nine of the twelve buttons starting
     * disabled; enableButtons and propertyChange turn them on later. Only labelPanel and
     * combinationsPanel become children of this component, at indices 0 and 1, which is what
     * setCombinationsVisible and isCombinationsAreaVisible rely on.
     */
    protected void createComponents() {

        filterTableTitleLabel = new JLabel();
        //localized name/mnemonics
        filterDefinitionPanel.setComponentMnemonics(RB.getStringResource(RB_KEY, "filterComboTableTitle.txt"), filterTableTitleLabel);
        filterTableTitleLabel.setName("filterTableTitleLabel");

        // Overrides key handling so the combo editor and the Tab key behave inside the table. The
        // Tab path is shared with the combo editor through handleKeyEvent.
        filterTable = new TableView() {
            /**
             * Opens the popup of a combo box cell editor when the down arrow is pressed.
             */
            protected boolean processKeyBinding(KeyStroke stroke,
                                                KeyEvent evt,
                                                int condition,
                                                boolean pressed) {
                //Check to see if cell editor is combo and down arrow is pressed.
                Component cellEditorComp = getEditorComponent();

                // For the down arrow on an active combo editor, super is skipped, so the table's
                // own down-arrow action never runs. Returning false reports the key as not handled
                // by this binding.
                if (cellEditorComp != null && cellEditorComp instanceof JComboBox && evt.getKeyCode() == KeyEvent.VK_DOWN) {
                    JComboBox combo = (JComboBox) cellEditorComp;

                    if (!combo.isPopupVisible()) {
                        //Hit the down arrow on the cell's editor component, but the popup is not visible.
                        //Show popup.
                        combo.showPopup();
                    }

                    return(false);
                } else {
                    return super.processKeyBinding(stroke, evt, condition, pressed);
                }
            }

            /**
             * Catches the Tab key before the focus manager does and moves
             * to the next editable condition cell instead.
             */
            public void processComponentKeyEvent(KeyEvent e) {
                // Only the KEY_PRESSED event of Tab is redirected; typed and released Tab events
                // still take the normal path.
                if (e.getKeyCode() == KeyEvent.VK_TAB && e.getID() == KeyEvent.KEY_PRESSED) {
                    AdvancedFilterCombinationPanel.this.handleKeyEvent(e);
                } else {
                    super.processComponentKeyEvent(e);
                }
            }

            public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
                //Cell (1, 2) is reported as an empty rectangle.
                if (row == 1 && column == 2)
                    return new Rectangle(0, 0, 0, 0);

                return super.getCellRect(row,
                                         column,
                                         includeSpacing);
            }
        };

        // setLabelFor ties the title label's mnemonic to the table, so pressing it moves focus to
        // the table.
        filterTableTitleLabel.setLabelFor(filterTable);
        filterTable.setName("filterCombinationsTable");
        filterTable.setColumnHeaderVisible(false);
        filterTable.setRowHeaderVisible(false);
        filterTable.setPopupMenuEnabled(false);
        // The column calls below need the two columns that FilterTableModel creates, so the model
        // is set first.
        filterTableModel = new FilterTableModel();
        filterTable.setModel(filterTableModel);
        filterTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        filterTable.setAutoResizeMode(TableView.AUTO_RESIZE_LAST_COLUMN);
        filterTable.getTableHeader().setReorderingAllowed(false);
        // Column 0 holds the filter text and column 1 the AND/OR condition. The condition column
        // prefers 60 pixels and is capped there.
        filterTable.getColumnModel().getColumn(0).setPreferredWidth(225);
        filterTable.getColumnModel().getColumn(1).setPreferredWidth(60);
        filterTable.setRowSelectionAllowed(true);
        filterTable.getColumnModel().getColumn(1).setMaxWidth(60);

        //Set the transform that displays the localized logical condition labels.
        DefaultTableCellRenderer tableRender = new DefaultTableCellRenderer();
        tableRender.setTransform(new LogicalConditionCellTransform());
        filterTable.setCellRenderer(-1, 2, tableRender);

        // The combo editor repeats the table's Tab override because its key events reach the combo
        // instead of the table while it has focus.
        groupComboBoxEditor = new JComboBox() {
            public void processComponentKeyEvent(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_TAB && e.getID() == KeyEvent.KEY_PRESSED) {
                    AdvancedFilterCombinationPanel.this.handleKeyEvent(e);
                } else {
                    super.processComponentKeyEvent(e);
                }
            }
        };
        // The literals "AND" and "OR" are the same interned String instances as AND_COMMAND and
        // OR_COMMAND, so the identity checks in the renderer and the transform match them.
        groupComboBoxEditor.addItem("AND");
        groupComboBoxEditor.addItem("OR");
        groupComboBoxEditor.setRenderer(new LogicalConditionComboBoxValueRenderer());
        // The editor wraps the combo for column 1 only. InnerItemListener handles the choice of an
        // item and writes the relation into the tree.
        DefaultTableCellEditor conditionComboEditor = new DefaultTableCellEditor(groupComboBoxEditor);
        filterTable.getColumnModel().getColumn(1).setCellEditor(conditionComboEditor);

        scrollPane = new JScrollPane(filterTable);
        scrollPane.setPreferredSize(new Dimension(350, 64));

        // AND, OR, Not, Group, Split, Up and Down all start disabled; enableButtons sets their
        // state from the current row selection.
        andButton = new JButton();
        andButton.setName("combinationAndButton");
        andButton.setActionCommand(AND_COMMAND);
        //localized name/mnemonics
        filterDefinitionPanel.setComponentMnemonics(andLabel, andButton);
        andButton.setToolTipText(RB.getStringResource(RB_KEY, "andToolTip.txt"));
        andButton.setEnabled(false);

        orButton = new JButton();
        orButton.setName("combinationOrButton");
        orButton.setActionCommand(OR_COMMAND);
        //localized name/mnemonics
        filterDefinitionPanel.setComponentMnemonics(orLabel, orButton);
        orButton.setToolTipText(RB.getStringResource(RB_KEY, "orToolTip.txt"));
        orButton.setEnabled(false);

        notButton = new JButton();
        notButton.setName("combinationNotButton");
        notButton.setActionCommand(NOT_COMMAND);
        //localized name/mnemonics
        filterDefinitionPanel.setComponentMnemonics(RB.getStringResource(RB_KEY, "notLabel.txt"), notButton);
        notButton.setToolTipText(RB.getStringResource(RB_KEY, "notToolTip.txt"));
        //enabled during group selection for single filter
        notButton.setEnabled(false);

        groupButton = new JButton();
        groupButton.setName("combinationGroupButton");
        groupButton.setActionCommand(GROUP_COMMAND);
        //localized name/mnemonics
        filterDefinitionPanel.setComponentMnemonics(RB.getStringResource(RB_KEY, "groupLabel.txt"), groupButton);
        groupButton.setToolTipText(RB.getStringResource(RB_KEY, "groupToolTip.txt"));
        //enabled during multiple selection
        groupButton.setEnabled(false);

        splitButton = new JButton();
        splitButton.setName("combinationSplitButton");
        splitButton.setActionCommand(SPLIT_COMMAND);
        //localized name/mnemonics
        filterDefinitionPanel.setComponentMnemonics(RB.getStringResource(RB_KEY, "splitLabel.txt"), splitButton);
        splitButton.setToolTipText(RB.getStringResource(RB_KEY, "splitToolTip.txt"));
        splitButton.setEnabled(false);

        // Up and Down carry only an icon and a tool tip, with no text or mnemonic.
        upButton = new JButton(Resources.getImageIcon("UpArrow"));
        upButton.setName("combinationUpButton");
        upButton.setActionCommand(UP_COMMAND);
        //localized tool tip
        upButton.setToolTipText(RB.getStringResource(RB_KEY, "upToolTip.txt"));
        upButton.setEnabled(false);

        downButton = new JButton(Resources.getImageIcon("DownArrow"));
        downButton.setName("combinationDownButton");
        downButton.setActionCommand(DOWN_COMMAND);
        //localized tool tip
        downButton.setToolTipText(RB.getStringResource(RB_KEY, "downToolTip.txt"));
        downButton.setEnabled(false);

        editButton = new JButton();
        editButton.setName("combinationEditButton");
        editButton.setActionCommand(EDIT_COMMAND);
        //localized name/mnemonics
        filterDefinitionPanel.setComponentMnemonics(RB.getStringResource(RB_KEY, "editLabel.txt"), editButton);
        editButton.setToolTipText(RB.getStringResource(RB_KEY, "editToolTip.txt"));
        editButton.setHorizontalTextPosition(SwingConstants.LEADING);
        // Edit shows an upward pointer and Add/Update a downward one, with the text placed before
        // the icon.
        Icon upIcon = Resources.getImageIcon("PointerUp");
        editButton.setIcon(upIcon);

        deleteButton = new JButton();
        deleteButton.setName("combinationDeleteButton");
        deleteButton.setActionCommand(DELETE_COMMAND);
        //localized name/mnemonics
        filterDefinitionPanel.setComponentMnemonics(RB.getStringResource(RB_KEY, "deleteLabel.txt"), deleteButton);
        deleteButton.setToolTipText(RB.getStringResource(RB_KEY, "deleteToolTip.txt"));

        addButton = new JButton();
        addButton.setName("combinationAddButton");
        addButton.setActionCommand(ADD_COMMAND);
        //localized name/mnemonics
        filterDefinitionPanel.setComponentMnemonics(RB.getStringResource(RB_KEY, "addLabel.txt"), addButton);
        addButton.setToolTipText(RB.getStringResource(RB_KEY, "addToolTip.txt"));
        addButton.setHorizontalTextPosition(SwingConstants.LEADING);
        Icon downIcon = Resources.getImageIcon("PointerDown");
        addButton.setIcon(downIcon);
        addButton.setEnabled(false);

        updateButton = new JButton();
        updateButton.setName("combinationUpdateButton");
        updateButton.setActionCommand(UPDATE_COMMAND);
        //localized name/mnemonics
        filterDefinitionPanel.setComponentMnemonics(RB.getStringResource(RB_KEY, "updateLabel.txt"), updateButton);
        updateButton.setToolTipText(RB.getStringResource(RB_KEY, "updateToolTip.txt"));
        updateButton.setHorizontalTextPosition(SwingConstants.LEADING);
        updateButton.setIcon(downIcon);
        updateButton.setEnabled(false);

        // The toggle starts with the open tool tip. setCombinationsVisible and updateRows later
        // switch its icon, tool tip and enabled state.
        combinationsButton = new JButton();
        combinationsButton.setName("combinationsButton");
        combinationsButton.setActionCommand(COMBINATIONS_COMMAND);
        //localized name/mnemonics
        filterDefinitionPanel.setComponentMnemonics(RB.getStringResource(RB_KEY, "combinationsLabel.txt"), combinationsButton);
        combinationsButton.setToolTipText(openCombinationsToolTipText);
        combinationsButton.setHorizontalTextPosition(SwingConstants.LEADING);
        combinationsButton.setIcon(unfoldIcon);

        LabelView groupingWarningMessage = new LabelView() {
            public JToolTip createToolTip() {
                return new MultiLineToolTip();
            }
        };
        groupingWarningMessage.setPreferredSpanSize(new Dimension(450, -1));
        groupingWarningMessage.setText(RB.getStringResource(RB_KEY,
                                                            "groupingWarningMessage.txt"));
        groupingWarningMessage.setToolTipText(RB.getStringResource(RB_KEY,
                                                                   "groupingWarningToolTipMessage.txt"));
        groupingWarningMessage.setFont(groupingWarningMessage.getFont().deriveFont(Font.ITALIC));
        groupingWarningMessage.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));

        //all content in one container
        AutoSizingGridLayout mainLayout = new AutoSizingGridLayout(2,
                                                                   1,
                                                                   5,
                                                                   5,
                                                                   true,
                                                                   true,
                                                                   true);
        mainLayout.setRemainderRow(2);
        mainLayout.setIgnoreSizeOfNonVisibleComponents(true);
        setLayout(mainLayout);

        // upper button panel with right justified buttons
        upperButtonPanel = new JPanel();
        upperButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 3, 5));
        upperButtonPanel.setOpaque(false);
        FlowLayout upperButtonPanelLayout = new FlowLayout(FlowLayout.RIGHT,
                                                           0,
                                                           0);
        // ensure constant width for components in a column
        JPanel bPanel = new JPanel();
        bPanel.setOpaque(false);
        AutoSizingGridLayout bPanelLayout = new AutoSizingGridLayout(1,
                                                                     1,
                                                                     5,
                                                                     5,
                                                                     false,
                                                                     false,
                                                                     false);
        bPanelLayout.setIgnoreSizeOfNonVisibleComponents(true);
        bPanel.setLayout(bPanelLayout);
        bPanel.add(addButton);
        bPanel.add(updateButton);
        bPanel.add(combinationsButton);
        upperButtonPanel.setLayout(upperButtonPanelLayout);
        upperButtonPanel.add(bPanel);
        
        labelPanel = new JPanel();
        labelPanel.setOpaque(false);
        AutoSizingGridLayout labelPanelLayout = new AutoSizingGridLayout(1,
                                                                         1,
                                                                         5,
                                                                         5,
                                                                         false,
                                                                         false,
                                                                         false);
        labelPanel.setLayout(labelPanelLayout);
        labelPanel.add(filterTableTitleLabel);

        // "combinations" panel with scrollable table and up/down + selection buttons
        JPanel filterTableAndButtonsPanel = new JPanel();
        filterTableAndButtonsPanel.setOpaque(false);
        AutoSizingGridLayout filterTableAndButtonsPanelLayout = new AutoSizingGridLayout(3,
                                                                                         1,
                                                                                         5,
                                                                                         5,
                                                                                         true,
                                                                                         true,
                                                                                         true);
        filterTableAndButtonsPanelLayout.setRemainderRow(1);
        filterTableAndButtonsPanel.setLayout(filterTableAndButtonsPanelLayout);
        filterTableAndButtonsPanel.add(scrollPane);

        // One row of seven cells, one for each logic button. setModel hides Group, Not and Split
        // for OLAP models, and this layout is set to ignore the size of invisible components.
        lowerButtonPanel = new JPanel();
        lowerButtonPanel.setOpaque(false);
        AutoSizingGridLayout lowerButtonPanelLayout = new AutoSizingGridLayout(1,
                                                                               7,
                                                                               5,
                                                                               5,
                                                                               true,
                                                                               false,
                                                                               false);
        lowerButtonPanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
        lowerButtonPanelLayout.setIgnoreSizeOfNonVisibleComponents(true);
        lowerButtonPanel.setLayout(lowerButtonPanelLayout);
        lowerButtonPanel.add(andButton);
        lowerButtonPanel.add(orButton);
        lowerButtonPanel.add(notButton);
        lowerButtonPanel.add(groupButton);
        lowerButtonPanel.add(splitButton);
        lowerButtonPanel.add(upButton);
        lowerButtonPanel.add(downButton);

        filterTableAndButtonsPanel.add(lowerButtonPanel);

        // Starts unchecked and hidden; setModel decides its visibility, enabled state and
        // selection.
        cascadePromptsCheckBox = new JCheckBox(RB.getStringResource(RB_KEY,
                                                                    "cascadePromptsLabel.txt"));
        cascadePromptsCheckBox.setName("cascadePromptsCheckBox");
        cascadePromptsCheckBox.setSelected(false);
        cascadePromptsCheckBox.setVisible(false);

        JPanel cascadePromptsPanel = new JPanel();
        cascadePromptsPanel.setBorder(BorderFactory.createEmptyBorder(-1, 0, 3,
                                                                      0));
        cascadePromptsPanel.setOpaque(false);
        AutoSizingGridLayout cascadePromptsPanelLayout = new AutoSizingGridLayout(1,
                                                                                  1,
                                                                                  0,
                                                                                  0,
                                                                                  false,
                                                                                  false,
                                                                                  false);
        cascadePromptsPanelLayout.setIgnoreSizeOfNonVisibleComponents(true);
        cascadePromptsPanel.setLayout(cascadePromptsPanelLayout);
        cascadePromptsPanel.add(cascadePromptsCheckBox);

        filterTableAndButtonsPanel.add(cascadePromptsPanel);

        // edit/delete button panel
        JPanel editDeleteButtonPanel = new JPanel();
        editDeleteButtonPanel.setOpaque(false);
        AutoSizingGridLayout editDeleteButtonPanelLayout = new AutoSizingGridLayout(2,
                                                                                    1,
                                                                                    5,
                                                                                    5,
                                                                                    true,
                                                                                    false,
                                                                                    false);
        editDeleteButtonPanel.setLayout(editDeleteButtonPanelLayout);
        editDeleteButtonPanel.add(editButton);
        editDeleteButtonPanel.add(deleteButton);
        // combinations panel of table and buttons side-by-side
        combinationsPanel = new JPanel();
        combinationsPanel.setOpaque(false);
        AutoSizingGridLayout combinationsPanelLayout = new AutoSizingGridLayout(1,
                                                                                2,
                                                                                5,
                                                                                5,
                                                                                true,
                                                                                true,
                                                                                true);
        combinationsPanelLayout.setRemainderColumn(1);
        combinationsPanel.setLayout(combinationsPanelLayout);
        combinationsPanel.add(filterTableAndButtonsPanel);
        combinationsPanel.add(editDeleteButtonPanel);

        // Only these two panels are direct children. Their order, 0 then 1, must match the indices
        // setCombinationsVisible uses when it removes and re-adds them.
        add(labelPanel);
        add(combinationsPanel);
        // Order matters only for getButton, which returns the first button with a matching action
        // command; every command here is distinct.
        buttonList = new ArrayList();
        buttonList.add(andButton);
        buttonList.add(orButton);
        buttonList.add(notButton);
        buttonList.add(groupButton);
        buttonList.add(splitButton);
        buttonList.add(upButton);
        buttonList.add(downButton);
        buttonList.add(editButton);
        buttonList.add(deleteButton);
        buttonList.add(addButton);
        buttonList.add(updateButton);
        buttonList.add(combinationsButton);
    }

    /**
     * Linear scan by action command, for example getButton("Split") returns splitButton. An
     * unknown command returns null.
     */
    public JButton getButton(String actionCommand) {
        Iterator iter = buttonList.iterator();
        while (iter.hasNext()) {
            JButton button = (JButton) iter.next();
            if (button.getActionCommand().equals(actionCommand)) return button;
        }
        return null;
    }

    /**
     * Passing true shows the area and hides the toggle button. Passing false only clears the flag
     * and leaves the area and the toggle as they are; nothing in this class shows the toggle
     * again.
     */
    public void setCombinationsAreaAlwaysShown(boolean isShown) {
        isCombinationsAreaAlwaysShown = isShown;
        if (isCombinationsAreaAlwaysShown) {
            // make the area visible
            setCombinationsVisible(true);
            // hide the combination area toolbar button
            combinationsButton.setVisible(false);
        } 
    }

    /**
     * Returns upperButtonPanel, which holds Add, Update and the combinations toggle.
     */
    protected JPanel getCombinationsButtonPanel() {
        return upperButtonPanel;
    }

    /*
     * Tab handling: Tab moves forward, Shift+Tab moves backward.
     */
    private void handleKeyEvent(KeyEvent e) {
        if (e.isShiftDown()) tabToNextEditableTableCell(1); else tabToNextEditableTableCell(0);
        e.consume();
    }

    /**
     * Moves to the condition column (1) of the next or previous row, wrapping around at both ends.
     * It starts editing that cell if allowed and otherwise cancels any edit. Example with 3 rows:
     * forward from row 2 goes to row 0, and backward from row 0 goes to row 2. With 1 row the row
     * stays 0. With no rows nextRow stays -1 and nothing happens.
     */
    private void tabToNextEditableTableCell(int direction) {
        int nextRow = filterTable.getSelectedRow();
        int numRows = filterTable.getRowCount();

        //If no row is selected, start at the first row.
        if (nextRow == -1 && numRows > 0) {
            nextRow = 0;
            filterTable.setCurrentRow(0);
            filterTable.setCurrentColumn(1);
        }

        if (nextRow >= 0) {

            //Direction 0 moves forward to the next row.
            if (direction == 0) {
                if (nextRow == numRows - 1) {
                    //We are at the last row, wrap around to the first row
                    //if there is more than one row.
                    if (numRows > 1)
                        nextRow = 0;
                } else {
                    //Take the row below.
                    nextRow++;
                }
            } else {
                //Moving backward uses the reverse logic.
                if (numRows == 1 || nextRow == 0) {
                    if (numRows > 1)
                        nextRow = numRows - 1;
                } else {
                    nextRow--;
                }
            }
            // The target row and column are selected before editing so the editor and the AND/OR
            // actions act on that row.
            filterTable.changeSelection(nextRow, 1, false, false);

            //Try to edit.
            if (filterTable.isCellEditable(nextRow, 1)) {
                filterTable.editCellAt(nextRow, 1);

                Component editorComp = filterTable.getEditorComponent();

                //Got it editing. 
                if (editorComp != null)
                    editorComp.requestFocus();
            } else {
                if (filterTable.isEditing())
                    filterTable.editingCanceled(new ChangeEvent(this));
            }
        }
    }

    /**
     * One InnerActionListener serves all twelve buttons and the cascade check box and tells them
     * apart by event source. The property listener on the definition panel drives the Add and
     * Update states, and the row selection listener drives the other buttons.
     */
    protected void addListeners() {
        InnerActionListener myActionListener = new InnerActionListener(this);
        InnerListSelectionListener myListSelectionListener = new InnerListSelectionListener();
        ItemListener myItemListener = new InnerItemListener();

        //listen to combo box for selection
        groupComboBoxEditor.addItemListener(myItemListener);

        //add action listener for all buttons
        andButton.addActionListener(myActionListener);
        orButton.addActionListener(myActionListener);
        notButton.addActionListener(myActionListener);
        groupButton.addActionListener(myActionListener);
        splitButton.addActionListener(myActionListener);
        upButton.addActionListener(myActionListener);
        downButton.addActionListener(myActionListener);
        editButton.addActionListener(myActionListener);
        deleteButton.addActionListener(myActionListener);
        addButton.addActionListener(myActionListener);
        updateButton.addActionListener(myActionListener);
        combinationsButton.addActionListener(myActionListener);

        //listen to filter definition panel changes for enabling/disabling "Add" button
        filterDefinitionPanel.addPropertyChangeListener(this);

        cascadePromptsCheckBox.addActionListener(myActionListener);

        //hook up listsel listener for enabling/disabling buttons
        filterTableRowSelectionModel = filterTable.getRowModel().getSelectionModel();
        filterTableRowSelectionModel.addListSelectionListener(myListSelectionListener);
    }

    /**
     * Sets the model of this panel.
     *
     * @param model to set
     */
    public void setModel(Object model) {
        //update table using passed in, possibly null model instance
        if (this.model != model && (model instanceof AdvancedFilterModelInterface || model == null)) {
            Object old = this.model;
            this.model = (AdvancedFilterModelInterface) model;

            // For OLAP models Group, Not and Split are hidden rather than disabled, and the
            // cascade check box is hidden as well below.
            if (model instanceof AdvancedFilterModelInterface) {
                //hide grouping, negation and split for OLAP filters
                boolean isOLAP = ((AdvancedFilterModelInterface) model).isOLAP();
                groupButton.setVisible(!isOLAP);
                notButton.setVisible(!isOLAP);
                splitButton.setVisible(!isOLAP);

                //update view with model
                filterTableModel.setModel(this.model);
                //update cascade prompts display
                if (model instanceof PromptValueProviderModelInterface && !isOLAP) {
                    cascadePromptsCheckBox.setVisible(true);
                    boolean modelContainsCascade = ((PromptValueProviderModelInterface) model).isCascadingPrompts();
                    if (modelContainsCascade) {
                        cascadePromptsCheckBox.setEnabled(true);
                        cascadePromptsCheckBox.setSelected(true);
                    } else {
                        // When the model does not already cascade, a cascadable value of 1
                        // disables the check box and any other value leaves it enabled. Either way
                        // it ends up unchecked. Example: 0 gives enabled and unchecked, 1 gives
                        // disabled and unchecked.
                        int cascadable = ((PromptValueProviderModelInterface) model).isCascadable();
                        cascadePromptsCheckBox.setSelected(false);
                        boolean isEnabled = cascadable != 1;
                        cascadePromptsCheckBox.setEnabled(isEnabled);
                    }
                } else {
                    cascadePromptsCheckBox.setSelected(false);
                    cascadePromptsCheckBox.setVisible(false);
                }

                enableButtons();

                updateExpressionText();
            }

            // The "model" property change fires for every accepted change, including a change to
            // null.
            firePropertyChange("model", old, this.model);
        }
    }

    /**
     * Re-evaluates the check box after the filter list changes. A cascadable value of 0 enables it
     * and keeps its state. Values 2 or 4 switch enforcement off and keep the box enabled,
     * unchecking it with a warning if it was checked. Any other value switches enforcement off,
     * then unchecks and disables the box. Models that do not provide prompt values are left alone.
     */
    private void enableCascadePromptsCheckBox() {
        if (model instanceof PromptValueProviderModelInterface) {
            int cascadable = ((PromptValueProviderModelInterface) model).isCascadable();
            if (cascadable == 0)
                cascadePromptsCheckBox.setEnabled(true);
            else {
                //not cascadable, so do not enforce the cascade of prompts.
                ((PromptValueProviderModelInterface) model).setEnforcePromptCascades(false);
                if (cascadable == 2 || cascadable == 4) {
                    cascadePromptsCheckBox.setEnabled(true);
                    //If the cascade prompt check box is selected then display the invalid message
                    //so the user knows why we unchecked it.
                    if (cascadePromptsCheckBox.isSelected()) {
                        displayInvalidCascadeMessage(cascadable);
                        cascadePromptsCheckBox.setSelected(false);
                    }
                } else {
                    //Cascade is not possible, so disable the check box.
                    cascadePromptsCheckBox.setSelected(false);
                    cascadePromptsCheckBox.setEnabled(false);
                }
            }
        }
    }

    /**
     * Uses the definition panel's error title when it has one, else this panel's own title. Reason
     * 2 picks one message and any other value picks the shared-prompt message; the callers here
     * pass only 2 or 4.
     */
    protected void displayInvalidCascadeMessage(int reason) {

        String errorTitle = filterDefinitionPanel.getErrorDialogTitle();
        String title = errorTitle != null ? errorTitle : RB.getStringResource(RB_KEY, "invalidCascadeTitle.txt");
        String errorMessage = null;
        if (reason == 2)
            errorMessage = RB.getStringResource(RB_KEY, "invalidCascade.txt");
        else
            errorMessage = RB.getStringResource(RB_KEY, "invalidCascade_shared.txt");

        LabelView errorMessageLabel = new LabelView(errorMessage);
        errorMessageLabel.setPreferredSpanSize(new Dimension(400, -1));
        JOptionPane.showMessageDialog(this, errorMessageLabel, title, JOptionPane.WARNING_MESSAGE);

    }

    /**
     * Forces the table to refresh combination rows.
     */
    public void refreshCombinations() {
        if (filterTableModel != null)
            filterTableModel.updateRows();
    }

    /** FilterSelectorPanel has canceled edit, reset editing state */
    public void cancelEditing() {
        isEditing = false;
        editTestNode = null;
        updateButton.setEnabled(false);
        //disable Add until a new selection is made
        addButton.setEnabled(false);
        
        if (filterTable.isEditing())
            filterTable.editingCanceled(new ChangeEvent(this));
    }

    /**
     * Returns the selection model underlying this group panel.
     *
     * @return the selection model
     */
    public Object getModel() {
        return model;
    }

    //returns number of combinations filters currently displayed
    public int getFilterCount() {
        return filterTableModel.getRowCount();
    }

    /**
     * Holds the delete confirmation label and title so they are built once, and uses panel as the
     * dialog parent. Each branch changes the model or the tree first, cancels any open cell
     * editor, rebuilds rows, then restores the selection and recomputes button states.
     */
    private class InnerActionListener implements ActionListener {
        private AdvancedFilterCombinationPanel panel;
        private LabelView deleteMessageLabel;
        private String groupDeleteDialogTitle;

        public InnerActionListener(AdvancedFilterCombinationPanel combinationPanel) {
            super();
            panel = combinationPanel;
            groupDeleteDialogTitle = RB.getStringResource(RB_KEY, "groupDeleteDialogTitle.txt");

            deleteMessageLabel = new LabelView();
            deleteMessageLabel.setPreferredSpanSize(new Dimension(400, -1));
            deleteMessageLabel.setText(RB.getStringResource(RB_KEY, "groupDeleteMessage.txt"));
        }

        public void actionPerformed(ActionEvent event) {
            Object source = event.getSource();

            // Turning the check box on with a cascadable value of 2 or 4 is rejected: the warning
            // is shown, the box is unchecked and enforcement is switched off. With any other
            // value, and when turning the box off, its state goes straight to
            // setEnforcePromptCascades.
            if (source == cascadePromptsCheckBox && model instanceof PromptValueProviderModelInterface) {
                boolean cascadePrompts = cascadePromptsCheckBox.isSelected();

                if (cascadePrompts) {
                    int cascadable = ((PromptValueProviderModelInterface) model).isCascadable();
                    if (cascadable == 2 || cascadable == 4) {
                        //message dialog        
                        displayInvalidCascadeMessage(cascadable);

                        cascadePromptsCheckBox.setSelected(false);
                        ((PromptValueProviderModelInterface) model).setEnforcePromptCascades(false);
                        return;
                    } else {
                        ((PromptValueProviderModelInterface) model).setEnforcePromptCascades(cascadePrompts);
                    }
                }

                ((PromptValueProviderModelInterface) model).setEnforcePromptCascades(cascadePrompts);
            } else if (source == addButton) {
                //check that the current selection model is valid
                boolean isValid = filterDefinitionPanel.validateFilterDefinition();
                if (!isValid) {
                    return;
                }

                //reset editing flags since we are returning to non-edit mode
                isEditing = false;
                editTestNode = null;
                updateButton.setEnabled(false);

                //add current test node to model
                FilterLogicTestNodeInterface node = filterDefinitionPanel.getChangableSelectionModel();
                // The model receives a copy, so later edits in the definition panel cannot change
                // the filter just added.
                DefaultFilterLogicTestNode testNode = new DefaultFilterLogicTestNode(node);

                if (model != null && testNode != null) {
                    // put new node into model
                    if (debug) {
                        System.out.println("\nAdding test node with this info:");
                        System.out.println(testNode);
                    }

                    model.addSelection(testNode);

                    //prepare filter definition panel for new selection
                    if (!filterDefinitionPanel.isItemSelectable() || model.isOLAP()) {
                        // create new test node with only filter field/item
                        DefaultFilterLogicTestNode newNode = new DefaultFilterLogicTestNode();
                        // set filter item
                        newNode.setFilterItem(testNode.getFilterItem());

                        filterDefinitionPanel.setSelectionModel(newNode);
                    }

                    // For OLAP the item selector is enabled only while the model has no filters,
                    // and from two filters on the OLAP fields are disabled. Example: after the
                    // first Add the count is 1, so the selector is disabled but the fields stay
                    // enabled; after the second Add both are disabled.
                    if (model.isOLAP()) {
                        boolean itemSelectorEnabled = model.getSelectionCount() > 0 ? false : true;
                        filterDefinitionPanel.setFilterItemSelectorEnabledState(itemSelectorEnabled);

                        if (model.getSelectionCount() > 1)
                            filterDefinitionPanel.setOLAPFieldsEnabled(false);
                    } else
                        filterDefinitionPanel.setSelectionModel(new DefaultFilterLogicTestNode());

                    if (debug)
                        System.out.println("selection count after add= " + model.getSelectionCount());
                }

                //refresh view
                //cancel any pending editing for table
                if (filterTable.isEditing())
                    filterTable.editingCanceled(new ChangeEvent(this));
                // Any open editor is cancelled before the rows are rebuilt, so no editor value is
                // written into a row that is being replaced.
                filterTableModel.updateRows();

                // Reselects the new row only if the model holds the very copy passed to
                // addSelection, because the lookup is by identity.
                selectAndScrollToNode(testNode);

                //update button enabled states
                enableButtons();
                enableCascadePromptsCheckBox();
       
                updateExpressionText();

            } else if (source == updateButton) {
                //check that the current selection model is valid
                boolean isValid = filterDefinitionPanel.validateFilterDefinition();
                if (!isValid) {
                    return;
                }
                //reset editing flags since we are returning to non-edit mode
                isEditing = false;
                updateButton.setEnabled(false);
                // replace old test node with new one at its location

                FilterLogicTestNodeInterface node = filterDefinitionPanel.getChangableSelectionModel();
                // find index of the node just edited
                int editNodeIndex = getSelectionIndex(editTestNode);

                // position model selection pointer at corresponding index
                model.setSelectionCursor(editNodeIndex);

                // Set a copy of the node so later changes in the definition panel
                // do not change the model.
                model.setSelection(new DefaultFilterLogicTestNode(node));
                editTestNode = null;

                //refresh view row
                //cancel any pending editing for table
                if (filterTable.isEditing())
                    filterTable.editingCanceled(new ChangeEvent(this));
                filterTableModel.updateRows();
                // Clearing first guarantees a selection change event even when the edited row was
                // already selected, so InnerListSelectionListener recomputes the buttons.
                filterTableRowSelectionModel.clearSelection();
                filterTable.setRowSelectionInterval(editNodeIndex, editNodeIndex);

                //prepare filter definition panel for new selection
                if (!filterDefinitionPanel.isItemSelectable() || model.isOLAP()) {
                    // create new test node with only filter field/item
                    DefaultFilterLogicTestNode newNode = new DefaultFilterLogicTestNode();
                    // set filter item
                    newNode.setFilterItem(node.getFilterItem());

                    filterDefinitionPanel.setSelectionModel(newNode);

                    if (model.isOLAP() && model.getSelectionCount() > 1)
                        filterDefinitionPanel.setOLAPFieldsEnabled(false);
                } else
                    filterDefinitionPanel.setSelectionModel(new DefaultFilterLogicTestNode());
                
                // Disable the update button since there is nothing left to update.
                updateButton.setEnabled(false);
                
                //update button enabled states
                enableCascadePromptsCheckBox();
            } else if (source == combinationsButton) {
                //toggle open / close of combinations view component
                boolean isVisible = getComponentCount() == 0;
                final boolean visible = isVisible;

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setCombinationsVisible(visible);
                    }
                });
            } else if (source == editButton) {
                // Edit works on the first selected row. The model's own node is kept in
                // editTestNode and the panel gets a copy, so cancelling leaves the model
                // untouched.
                isEditing = true;
                updateButton.setEnabled(true);

                //remember model index we are editing
                //get editing filter index from the selection model
                editFilterIndex = filterTableRowSelectionModel.getMinSelectionIndex();

                if (debug) {
                    System.out.println("\n\nEdit button clicked:");
                    System.out.println("editing index=" + editFilterIndex);
                    System.out.println("\n moving selection cursor to index " + editFilterIndex);
                }

                //position model pointer at editing index
                model.setSelectionCursor(editFilterIndex);

                //get test node we are to edit
                editTestNode = model.getSelection();
                if (debug) {
                    System.out.println("creating a new DefaultFilterLogicTestNode for editing for node info = " +
                                       editTestNode);
                }

                //edit a copy of the test node, so editing can be canceled
                DefaultFilterLogicTestNode editableTestNode = new DefaultFilterLogicTestNode(editTestNode);
                //add edit node to definition panel for editing
                filterDefinitionPanel.setSelectionModel(editableTestNode);
                
                if (model.isOLAP()) {
                    boolean itemSelectorEnabled = model.getSelectionCount() > 0 ? false : true;
                    filterDefinitionPanel.setFilterItemSelectorEnabledState(itemSelectorEnabled);
                }

                //refresh view row
                //cancel any pending editing for table
                if (filterTable.isEditing())
                    filterTable.editingCanceled(new ChangeEvent(this));
                filterTable.setRowSelectionInterval(editFilterIndex, editFilterIndex);
                enableButtons();
                updateExpressionText();

            } else if (source == deleteButton) {
                // Picks the node the definition panel shows after the delete. While editing it is
                // a fresh node, keeping only the filter item for non-selectable or OLAP items;
                // otherwise it is a copy of whatever the panel currently holds.
                DefaultFilterLogicTestNode currentFilterDefinitionNode = null;

                //case 1: delete while editing, cancel editing and clear edit test node
                if (isEditing) {
                    currentFilterDefinitionNode = new DefaultFilterLogicTestNode();
                    if ((!filterDefinitionPanel.isItemSelectable() || model.isOLAP())&& editTestNode != null) {
                        // set filter item
                        currentFilterDefinitionNode.setFilterItem(editTestNode.getFilterItem());                        
                    }
                    isEditing = false;
                    editTestNode = null;
                    updateButton.setEnabled(false);
                    addButton.setEnabled(false);
                }
                //case 2: delete while adding, keep the definition panel selections
                else
                    currentFilterDefinitionNode = new DefaultFilterLogicTestNode(filterDefinitionPanel.getChangableSelectionModel());

                // Only the first selected row is deleted; enableButtons enables Delete only when
                // exactly one row is selected.
                int index = filterTableRowSelectionModel.getMinSelectionIndex();
                SimpleFilterLogicTreeInterface tree = model.getSelectionTree();

                if (tree != null) {
                    //if the row is grouped, confirm the delete with the user

                    boolean doDeleteFilter = true;

                    // Deleting a grouped leaf needs confirmation, and any answer other than OK,
                    // including closing the dialog, keeps the filter.
                    if (tree.isLeafGrouped(index)) {
                        //add an option pane, ok is delete, cancel is cancel
                        int returnCode = JOptionPane.showConfirmDialog(panel,
                                                                       deleteMessageLabel,
                                                                       groupDeleteDialogTitle,
                                                                       JOptionPane.OK_CANCEL_OPTION,
                                                                       JOptionPane.WARNING_MESSAGE);
                        if (returnCode != JOptionPane.OK_OPTION)
                            doDeleteFilter = false;
                    }

                    if (doDeleteFilter) {
                        tree.removeLeafAt(index);

                        //set the selection model to the current filter panel selection
                        model.setSelectionCursor(-1);
                        DefaultFilterLogicTestNode selNode = (DefaultFilterLogicTestNode) model.getSelection();
                        selNode.setFilterItem(currentFilterDefinitionNode.getFilterItem());
                        //copy qualifiers, use null for an empty list
                        List qualifiers = currentFilterDefinitionNode.getFilterItemQualifiers();
                        if (qualifiers != null && qualifiers.size() > 0)
                            selNode.setFilterItemQualifiers(new ArrayList(qualifiers));
                        else
                            selNode.setFilterItemQualifiers(null);

                        selNode.setCondition(currentFilterDefinitionNode.getCondition());
                        //set selected values into selection model, but make sure a copy is made
                        if (currentFilterDefinitionNode.getTestValuesList() == null)
                            selNode.setTestValuesList(null);
                        else
                            selNode.setTestValuesList(new ArrayList(currentFilterDefinitionNode.getTestValuesList()));
                        filterDefinitionPanel.setSelectionModel(selNode);

                        //refresh view
                        //cancel any pending editing for table
                        if (filterTable.isEditing())
                            filterTable.editingCanceled(new ChangeEvent(this));
                        filterTableModel.updateRows();
                        filterTableRowSelectionModel.clearSelection();
                        enableButtons();
                        //check to disable cascade prompts
                        enableCascadePromptsCheckBox();

                        //for OLAP, enable Add after a deletion when fewer than two rows remain
                        //and the selection is complete
                        if (model.isOLAP() && filterTable.getRowCount() < 2 && filterDefinitionPanel.isSelectionComplete())
                            addButton.setEnabled(true);
                        updateExpressionText();

                        // For OLAP the item selector reopens once the last filter is gone, and the
                        // OLAP fields are always re-enabled after a delete.
                        if (model.isOLAP()) {
                            boolean itemSelectorEnabled = model.getSelectionCount() > 0 ? false : true;
                            filterDefinitionPanel.setFilterItemSelectorEnabledState(itemSelectorEnabled);
                            filterDefinitionPanel.setOLAPFieldsEnabled(true);
                        }
                    }
                }
            } else if (source == andButton || source == orButton) {
                // Stores AND or OR as the selected leaf's relation type, then writes the constant
                // into column 1 directly instead of rebuilding all rows. changeSelection keeps the
                // same row selected on the condition column.
                SimpleFilterLogicTreeInterface tree = model.getSelectionTree();
                if (tree != null) {
                    //which row to update?
                    int selectedRow = filterTableRowSelectionModel.getMinSelectionIndex();

                    String leafRelationType = (source == andButton) ? AND_COMMAND : OR_COMMAND;
                    tree.setLeafConditionalRelationType(selectedRow, leafRelationType);

                    tree.refreshNodeList();
                    //refresh view row
                    //cancel any pending editing for table
                    if (filterTable.isEditing()) 
                        filterTable.editingCanceled(new ChangeEvent(this));
                    filterTable.setValueAt(leafRelationType, selectedRow, 1);
                    filterTable.changeSelection(selectedRow, 1, false, false);

                    enableButtons();

                    updateExpressionText();
                }
            } else if (source == notButton) {
                SimpleFilterLogicTreeInterface tree = model.getSelectionTree();
                if (tree != null) {
                    //which row to update?
                    int selectedRow = filterTableRowSelectionModel.getMinSelectionIndex();

                    // Toggles negation, so pressing Not twice restores the row. All rows are
                    // rebuilt because the description text changes.
                    boolean currentState = tree.isLeafNegated(selectedRow);
                    tree.setLeafNegated(selectedRow, !currentState);
                    //updateRows will update all rows and make necessary Not descriptions
                    filterTableModel.updateRows();
                    filterTable.setRowSelectionInterval(selectedRow, selectedRow);
                }
            } else if (source == groupButton) {
                SimpleFilterLogicTreeInterface tree = model.getSelectionTree();
                if (tree != null) {
                    //which rows to group?
                    int minRow = filterTableRowSelectionModel.getMinSelectionIndex();
                    int maxRow = filterTableRowSelectionModel.getMaxSelectionIndex();
                    tree.groupLeaves(minRow, maxRow);

                    filterTableModel.updateRows();
                    //update button states after grouping
                    enableButtons();

                    updateExpressionText();
                }
            } else if (source == splitButton) {
                SimpleFilterLogicTreeInterface tree = model.getSelectionTree();
                if (tree != null) {
                    //which row to update?
                    int selectedRow = filterTableRowSelectionModel.getMinSelectionIndex();
                    // After the split the row stays selected, is scrolled into view, and focus
                    // returns to the table so keyboard work can continue.
                    tree.splitGroup(selectedRow);
                    filterTableModel.updateRows();
                    //keep split item row selected
                    filterTable.setRowSelectionInterval(selectedRow, selectedRow);
                    filterTable.scrollRectToVisible(filterTable.getCellRect(selectedRow, 0, true));
                    filterTable.requestFocus();
                    enableButtons();

                    updateExpressionText();
                }
            } else if (source == upButton || source == downButton) {
                SimpleFilterLogicTreeInterface tree = model.getSelectionTree();

                if (tree != null) {
                    // The node is captured by identity before the move and found again afterwards,
                    // because its row index changes with the move.
                    int moveFilterIndex = filterTableRowSelectionModel.getMinSelectionIndex();
                    //save the moved node for reselection after the filter is moved
                    model.setSelectionCursor(moveFilterIndex);
                    FilterLogicTestNodeInterface movedTestNode = model.getSelection();

                    if (source == upButton)
                        tree.moveLeafUp(moveFilterIndex);
                    else
                        tree.moveLeafDown(moveFilterIndex);

                    tree.refreshNodeList();

                    //refresh view
                    filterTableModel.updateRows();

                    //reselect changed filter and display it properly scrolled
                    //and set focus on it
                    int movedNodeIndex = getSelectionIndex(movedTestNode);
                    filterTable.setRowSelectionInterval(movedNodeIndex, movedNodeIndex);
                    filterTable.scrollRectToVisible(filterTable.getCellRect(movedNodeIndex, 0, true));
                    selectAndScrollToNode(movedTestNode);
                    enableButtons();

                    // Focus stays on the pressed button only while it is still enabled; for
                    // example, Up is disabled once the row reaches index 0.
                    if (((JButton) source).isEnabled()) ((JButton) source).requestFocus();
                }
            }
        }
    }

    /**
     * Performs the model half of Update without touching editing flags, buttons or rows. It
     * locates editTestNode by identity, moves the cursor there and stores a copy of the definition
     * panel's node, so editTestNode must still be the model's instance.
     */
    protected void processUpdateAction() {
        FilterLogicTestNodeInterface node = filterDefinitionPanel.getChangableSelectionModel();
        // find index of the node just edited
        int editNodeIndex = getSelectionIndex(editTestNode);

        // position model selection pointer at corresponding index
        model.setSelectionCursor(editNodeIndex);

        // Set a copy of the node so later changes in the definition panel
        // do not change the model.
        model.setSelection(new DefaultFilterLogicTestNode(node));
    }

    /**
     * Scans the model with setSelectionCursor and compares by identity, so a copy never matches.
     * The cursor is left on the match, or on the last index when nothing matches, and -2 is then
     * returned, distinct from the -1 cursor used for the model's separate node. Example: with
     * three filters and the node at index 1, the cursor ends at 1 and 1 is returned.
     */
    private int getSelectionIndex(FilterLogicTestNodeInterface testNode) {
        // get original index of testnode
        if (model != null) {
            int count = model.getSelectionCount();

            for (int i = 0; i < count; i++) {
                model.setSelectionCursor(i);
                FilterLogicTestNodeInterface currentNode = model.getSelection();
                // do identity comparison to find correct node
                if (testNode == currentNode)
                    return i;
            }
        }

        return -2;
    }

    /**
     * Does nothing when the node is not in the model, so the -2 index never reaches the table.
     */
    private void selectAndScrollToNode(FilterLogicTestNodeInterface testNode) {
        //reselect filter and display it properly scrolled
        //and set focus on it
        int movedNodeIndex = getSelectionIndex(testNode);

        if (movedNodeIndex != -2) { // -2 means the node was not found
            filterTable.setRowSelectionInterval(movedNodeIndex, movedNodeIndex);
            filterTable.scrollRectToVisible(filterTable.getCellRect(movedNodeIndex, 0, true));
            filterTable.requestFocus();
        }
    }

    //(un)enable appropriate buttons depending on selection
    protected void enableButtons() {
        int selectedRowCount = filterTable.getSelectedRowCount();
        int selectedRow = filterTableRowSelectionModel.getMinSelectionIndex();
        SimpleFilterLogicTreeInterface tree = model.getSelectionTree();

        if (selectedRowCount != 1) {
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
            andButton.setEnabled(false);
            orButton.setEnabled(false);
            notButton.setEnabled(false);
            splitButton.setEnabled(false);
            upButton.setEnabled(false);
            downButton.setEnabled(false);
            // Example: rows 1 to 3 selected give selectedRow 1 and max 3, which are passed to
            // canGroupLeaves; with nothing selected the tree is not asked.
            boolean groupEnabled = (selectedRowCount == 0) ? false :
                                   tree.canGroupLeaves(selectedRow,
                                                       filterTableRowSelectionModel.getMaxSelectionIndex());
            groupButton.setEnabled(groupEnabled);
        } else if (selectedRowCount == 1) {
            int filterCount = model.getSelectionCount();
            if (filterCount == 1) {
                editButton.setEnabled(isFilterEditable(selectedRow));
                deleteButton.setEnabled(true);
                andButton.setEnabled(false);
                orButton.setEnabled(false);
                notButton.setEnabled(true);
                splitButton.setEnabled(false);
                upButton.setEnabled(false);
                downButton.setEnabled(false);
            } else {
                editButton.setEnabled(isFilterEditable(selectedRow));
                deleteButton.setEnabled(true);
                andButton.setEnabled(true);
                orButton.setEnabled(true);
                notButton.setEnabled(true);
                boolean splitEnabled = tree.isLeafGrouped(selectedRow);
                splitButton.setEnabled(splitEnabled);
                upButton.setEnabled(true);
                downButton.setEnabled(true);
                //check for last row, don't allow AND or OR
                if (filterTableModel.getRowCount() == selectedRow + 1) {
                    downButton.setEnabled(false);
                    andButton.setEnabled(false);
                    orButton.setEnabled(false);
                } else {
                    if (selectedRow == 0) {
                        upButton.setEnabled(false);
                    }
                    SimpleFilterLogicTreeInterface logicTree = model.getSelectionTree();

                    if (logicTree != null) {
                        String conditionType = logicTree.getLeafConditionalRelationType(selectedRow);
                        // Only one of AND and OR is enabled at a time. A row already marked AND
                        // offers OR, and any other relation, including null, offers AND.
                        boolean andEnabledState = !AND_COMMAND.equals(conditionType);
                        andButton.setEnabled(andEnabledState);
                        orButton.setEnabled(!andEnabledState);
                    }
                }
            }

            groupButton.setEnabled(false);
        }
    }

    /**
     * Moves the model cursor to the row as a side effect. When the definition panel disallows
     * prompt editing, a filter with exactly one or two values is not editable if any value is
     * prompted, while lists of other sizes stay editable. Example: two values with one prompted
     * return false, and three prompted values return true. A null node returns false.
     */
    private boolean isFilterEditable(int selectionIndex) {
        //if prompt editing is not allowed, a filter with one or two values
        //is not editable when any of its values is prompted
        model.setSelectionCursor(selectionIndex);
        FilterLogicTestNodeInterface filter = model.getSelection();

        if (filter != null && filterDefinitionPanel != null) {
            if (!filterDefinitionPanel.isPromptEditingAllowed()) {
                List values = filter.getTestValuesList();
                if (values != null) {
                    int size = values.size();
                    if (size == 1 || size == 2)
                        //check if even one value is promptedValue, if so, return false (not editable)
                        return !containsPromptedValue(values);
                }
            }
            return true;
        } else
            return false;
    }

    /**
     * Asks the model about each value in turn and stops at the first prompted one; a null list
     * counts as none.
     */
    private boolean containsPromptedValue(List values) {
        if (values != null) {
            Iterator iter = values.iterator();
            while (iter.hasNext())
                if (model.isPromptedValue(iter.next()))
                    return true;
        }
        return false;
    }

    /**
     * True only while both labelPanel and combinationsPanel are children.
     */
    public boolean isCombinationsAreaVisible() {
        return getComponentCount() == 2;
    }

    /**
     * Adds the two panels at fixed indices to show the area, or removes index 1 before 0 so the
     * first index stays valid. Hiding is refused when the area is always shown. Add and Update are
     * shown only with the area, and the definition panel is told the new state.
     */
    private void setCombinationsVisible(boolean isVisible) {
        if (!isVisible && isCombinationsAreaAlwaysShown) return; // don't allow the area to hide if always shown

        int count = getComponentCount();
        if (isVisible) {
            add(labelPanel, 0);
            add(combinationsPanel, 1);
        } else {
            if (count == 2) {
                remove(1);
                remove(0);
            }
        }

        //switch fold icon and tool tip
        boolean isFoldEnabled = (filterTableModel.getRowCount() <= 0);
        Icon currentFoldIcon = isVisible ? foldIcon : unfoldIcon;
        String currentCombinationsToolTipText = isVisible ? closeCombinationsToolTipText
                                                          : openCombinationsToolTipText;

        combinationsButton.setIcon(currentFoldIcon);
        combinationsButton.setToolTipText(currentCombinationsToolTipText);
        combinationsButton.setEnabled(isFoldEnabled);

        //Add and Update are only shown with the combinations area
        updateButton.setVisible(isVisible);
        addButton.setVisible(isVisible);

        filterDefinitionPanel.setCombinationsVisible(isVisible);
    }

    protected boolean isEditing() {
        return isEditing;
    }

    protected FilterLogicTestNodeInterface getEditTestNode() {
        return editTestNode;
    }

    //show the formatted expression of the whole filter in the definition panel
    private void updateExpressionText() {
        if (model != null) {
            SimpleFilterLogicTreeInterface tree = model.getSelectionTree();
            if (tree != null) {
                String expText = Util.getFormattedExpressionString(tree, getLocale(), 1, -1, -1);
                filterDefinitionPanel.updateExpressionText(expText);
            }
        }
    }

    /**
     * Two unnamed columns hold the filter description and its AND/OR condition. Its model field
     * shadows the outer panel's model; the outer setModel passes the same instance to setModel
     * here.
     */
    class FilterTableModel extends DefaultTableModel {
        AdvancedFilterModelInterface model;

        public FilterTableModel() {
            super();
            createColumns();
        }

        protected void createColumns() {
            addColumn("");
            addColumn("");
        }

        /**
         * Rebuilds the rows, then sets the area's visibility and the definition panel's content
         * from the row count. Exactly one editable filter is opened for editing at once. Zero
         * filters load the model's node at cursor -1. Otherwise the panel starts with a new node,
         * which keeps the first filter's item for OLAP. For OLAP with more than one filter, Add
         * and the OLAP fields are disabled.
         */
        public void setModel(AdvancedFilterModelInterface advancedFilterModel) {
            this.model = advancedFilterModel;
            updateRows();

            int count = getRowCount();

            boolean combinationsVisible = count > 0;

            // OLAP models hide the area whenever the definition panel does not show qualifiers,
            // whatever the row count.
            if (!filterDefinitionPanel.isQualifiersVisible() && model.isOLAP())
                combinationsVisible = false;

            setCombinationsVisible(combinationsVisible);

            filterTable.setFocusable(combinationsVisible);

            // Example: one filter holding one prompted value, with prompt editing disallowed, is
            // not opened for editing and falls through to the last branch.
            if (count == 1 && isFilterEditable(0)) {
                //a single editable filter is opened for editing
                model.setSelectionCursor(0);
                isEditing = true;
                updateButton.setEnabled(true);
                addButton.setEnabled(true);

                editFilterIndex = 0;

                //get test node we are to edit
                editTestNode = model.getSelection();

                //edit a copy of the test node, so editing can be canceled
                DefaultFilterLogicTestNode editableTestNode = new DefaultFilterLogicTestNode(editTestNode);
                //add edit node to definition panel for editing
                filterDefinitionPanel.setSelectionModel(editableTestNode);

                filterTable.setRowSelectionInterval(editFilterIndex, editFilterIndex);
            } else if (count == 0) {
                model.setSelectionCursor(-1);
                filterDefinitionPanel.setSelectionModel(model.getSelection());
            } else {
                //reset value panel to new state; for OLAP keep the field of the first filter
                DefaultFilterLogicTestNode newNode = new DefaultFilterLogicTestNode();
                if (model.isOLAP()) {
                    model.setSelectionCursor(0);
                    FilterLogicTestNodeInterface firstNode = model.getSelection();
                    newNode.setFilterItem(firstNode.getFilterItem());
                }
                filterDefinitionPanel.setSelectionModel(newNode);
            }

            if (model.isOLAP()) {
                boolean itemSelectorEnabled = count > 0 ? false : true;
                filterDefinitionPanel.setFilterItemSelectorEnabledState(itemSelectorEnabled);

                if (count > 1) {
                    addButton.setEnabled(false);
                    filterDefinitionPanel.setOLAPFieldsEnabled(false);
                }
            }
        }

        /**
         * Synchronize table data with underlying model.
         */
        public void updateRows() {
            ignoringTableChanges = true;

            //remove any existing rows
            int numRows = getRowCount();

            if (numRows > 0) {
                //Go backwards so we don't have to keep moving the selection back on up.
                for (int k = numRows - 1; k >= 0; k--) {
                    removeRow(k);
                }
            }

            if (model != null) {
                SimpleFilterLogicTreeInterface tree = model.getSelectionTree();
                if (tree != null) {
                    // One array is reused for every row. addRow copies its elements into a new
                    // row, so refilling it does not change rows already added.
                    Object[] vals = new Object[2];

                    //retrieve Rule (VirText) and logical condition information
                    List expressionInfo = Util.getExpressionInfo(tree, 1, getLocale(), true);

                    if (expressionInfo != null) {
                        Iterator iter = expressionInfo.iterator();

                        while (iter.hasNext()) {
                            Map infoMap = (Map) iter.next();
                            String filterInfo = (String) infoMap.get("VirText");
                            String relationship = (String) infoMap.get("Cond");
                            infoMap.get("Node");

                            //the table internally uses AND and OR, only the display is translated
                            if (relationship != null) {
                                if (relationship.equals(andStr))
                                    relationship = AND_COMMAND;
                                else if (relationship.equals(orStr))
                                    relationship = OR_COMMAND;
                            }

                            // A missing text or condition becomes an empty string, so the cells
                            // never hold null.
                            vals[0] = filterInfo == null ? "" : filterInfo;
                            vals[1] = relationship == null ? "" : relationship;

                            addRow(vals);
                        }
                    }
                }
            }

            //reset combination view if any added rows
            numRows = getRowCount();

            // With rows present, a visible table keeps the area open and locks the toggle;
            // otherwise the area is opened. With no rows the toggle is unlocked and the table
            // leaves the focus cycle.
            if (numRows > 0) {
                if (filterTable.isVisible()) {
                    combinationsButton.setEnabled(false);
                    combinationsButton.setIcon(foldIcon);
                    //Localized resource
                    combinationsButton.setToolTipText(closeCombinationsToolTipText);
                } else
                    setCombinationsVisible(true);

                filterTable.setFocusable(true);
            } else {
                combinationsButton.setEnabled(true);
                filterTable.setFocusable(false);

                if (filterTable.isVisible())
                    combinationsButton.setIcon(foldIcon);
                else {
                    combinationsButton.setIcon(unfoldIcon);
                }
            }

            firePropertyChange("combinationsChanged", false, true);

            //make sure to repaint peer table after adding rows.
            filterTable.repaint();

            //ok to resume firing events
            ignoringTableChanges = false;
        }

        /**
         * Every column is typed as Object, so no type-specific renderer or editor is chosen.
         */
        public Class getColumnClass(int col) {
            return Object.class;
        }

        //only the condition column is editable, except on the last row
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex == 1 && rowIndex < getRowCount() - 1)
                return true;

            return false;
        }
    }

    /**
     * Maps the two constants to their display text by identity; any other value, including an
     * empty string, passes through unchanged. Identity holds because updateRows and the AND/OR
     * actions store the constants themselves.
     */
    class LogicalConditionCellTransform implements TransformInterface {
        //Convert the internal AND and OR values to their localized labels.
        public Object transform(Object obj) {
            if (obj == OR_COMMAND)
                return orStr;
            else if (obj == AND_COMMAND)
                return andStr;

            return obj;
        }
    }

    /**
     * Shows the display text for the constants and the value's own text otherwise; for null it
     * leaves the text set by the default renderer.
     */
    class LogicalConditionComboBoxValueRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            if (value == OR_COMMAND)
                setText(orStr);
            else if (value == AND_COMMAND)
                setText(andStr);
            else if (value != null)
                setText(value.toString());

            return component;
        }
    }

    /**
     * Runs only on settled selection changes. Changes caused by updateRows are skipped, so buttons
     * are not recomputed against a half-built table.
     */
    private class InnerListSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting() || ignoringTableChanges)
                return;

            //also update buttons: for Or/And/Group
            enableButtons();
            updateExpressionText();
        }
    }

    /**
     * Writes the chosen relation into the tree only while the table is editing and only for
     * SELECTED events, so each choice updates once rather than for both the deselect and the
     * select event.
     */
    private class InnerItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            if (!filterTable.isEditing())
                return;

            if (e.getSource() == groupComboBoxEditor && e.getStateChange() == ItemEvent.SELECTED) {
                SimpleFilterLogicTreeInterface tree = model.getSelectionTree();
                if (tree != null) {
                    Object obj = groupComboBoxEditor.getSelectedItem();
                    // Items other than AND and OR are ignored. The relation goes to the first
                    // selected row, which the Tab handling and changeSelection keep on the edited
                    // row.
                    if ((obj instanceof String && obj.equals(OR_COMMAND)) || obj.equals(AND_COMMAND)) {
                        int selectedRow = filterTableRowSelectionModel.getMinSelectionIndex();
                        tree.setLeafConditionalRelationType(selectedRow, (String) obj);
                        tree.refreshNodeList();
                        enableButtons();

                        updateExpressionText();
                    }
                }
            }
        }
    }

    /**
     * Reacts only to "selectionComplete" from the definition panel, whose new value is unboxed to
     * a boolean. Add follows completeness, except for OLAP models with two or more rows, where its
     * state is left alone. Update is on only while editing a complete selection.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        Object source = evt.getSource();
        String property = evt.getPropertyName();

        //the definition panel fires "selectionComplete" when its selection changes
        if (source == filterDefinitionPanel && property != null && property.equals("selectionComplete")) {
            boolean isSelectionComplete = (Boolean) evt.getNewValue();

            //for OLAP, adding is only possible while fewer than two rows exist
            if (!model.isOLAP() || filterTable.getRowCount() < 2)
                addButton.setEnabled(isSelectionComplete);

            //Update is only enabled while editing a complete selection
            if (!isSelectionComplete)
                updateButton.setEnabled(false);
            else if (isEditing)
                updateButton.setEnabled(true);
            else
                updateButton.setEnabled(false);

        }
    }
}
