package com.ralnoro.swing.visuals.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.dataselectors.filters.FilterException;
import com.ralnoro.dataselectors.filters.OLAPMemberTreePathFactoryInterface;
import com.ralnoro.visuals.AutoSizingGridLayout;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Displays the options for specifying what time period of a calendar relative filter is to be applied to. This panel
 * will either have the choice to choose between first or last unit, or selected date.
 */
@SASScope
public class StartEndDatePanel extends JPanel implements ActionListener, TreeSelectionListener {

    /**
     * Resource Bundle key prefix.
     */
    public static final String RB_KEY = "StartEndDatePanel.";

    /**
     * Resource bundle key prefix for the Panel found within the OLAP Relative Time Filter.
     */
    public static final String OLAP_PANEL_RB_KEY = "OLAPRelativeTimeFilterPanel.";


    /**
     * Type starting
     */
    public static final int TYPE_STARTING = 0;

    /**
     * Type ending
     */
    public static final int TYPE_ENDING = 1;

    /**
     * Allows for the first or last unit to be selected.
     */
    public static final int ITEM_FIRST_LAST_UNIT = 0;

    /**
     * Allows for a selected date to be specified rather than the first or last unit.
     */
    public static final int ITEM_SELECTED_UNIT = 1;

    protected final int dateTextFieldCols = 7;
    protected final int timeTextFieldCols = 6;
    protected final int unitTextFieldCols = 4;
    protected JLabel startEndLabel;
    protected JRadioButton firstLastRadioButton;
    protected JLabel firstLastLabel;
    protected JRadioButton selectedRadioButton;
    protected JScrollPane selectedTreeScrollPane;
    protected JTree selectedTree;
    protected static final int hGap = 10;
    protected static final int vGap = 5;

    protected static final String SELECTION_CHANGED = "selectionChanged";
    protected int type;
    protected int selectedItem;
    protected String startingUnitLabel;
    protected String firstUnitLabel;
    protected String endingUnitLabel;
    protected String lastUnitLabel;
    protected String selectedUnitLabel;
    protected String firstLastValue;
    protected GregorianCalendar calendar;

    /** Used for single selection for the tree (which is selectable)
     */
    protected TreePath previousSelectedPath;


    /**
     * Constructor
     */
    public StartEndDatePanel() {
        calendar = new GregorianCalendar();
        init();
    }

    /**
     * Constructor
     */
    public StartEndDatePanel(GregorianCalendar date) {
        calendar = date;
        init();
    }

    protected void init() {
        previousSelectedPath = null;
        createComponents();
        layoutComponents();
        adjustComponents();
        addListeners();

        // Initially we are for the first or last unit date time option
        setType(TYPE_STARTING);
        setSensitivities();
    }

    protected void createComponents() {
        // Create components

        startEndLabel = new JLabel();
        firstLastRadioButton = new JRadioButton("", true);
        firstLastLabel = new JLabel();
        selectedRadioButton = new JRadioButton();
        selectedTree = new JTree();
        selectedTree.setVisibleRowCount(9);

        selectedTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent event) {
                TreePath newPath = event.getPath();
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)newPath.getLastPathComponent();
                if (node.getChildCount() != 0) {
                    if (previousSelectedPath != null) {
                        if (!previousSelectedPath.equals(newPath)) {
                            selectedTree.setExpandsSelectedPaths(false);
                            selectedTree.setSelectionPath(previousSelectedPath);
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    selectedTree.setExpandsSelectedPaths(true);
                                }
                            });
                        }
                    } else {
                        selectedTree.clearSelection();
                    }
                } else {
                    previousSelectedPath = newPath;
                }
            }
        });

        selectedTreeScrollPane = new JScrollPane(selectedTree);
    }

    protected void setAccessibleNames() {
        String prefix = "";
        if (type == TYPE_STARTING) {
            prefix = "starting_";
        } else if (type == TYPE_ENDING) {
            prefix = "ending_";
        }
        firstLastRadioButton.getAccessibleContext().setAccessibleName(prefix + "firstLastRadioButton");
        selectedRadioButton.getAccessibleContext().setAccessibleName(prefix + "selectedRadioButton");
        selectedTree.getAccessibleContext().setAccessibleName(prefix + "selectedTree");
        selectedTreeScrollPane.getAccessibleContext().setAccessibleName(prefix + "selectedTreeScrollPane");
    }


    protected void layoutComponents() {
        int rows = 0;
        int cols = 1;

        AutoSizingGridLayout mainLayout = new AutoSizingGridLayout(rows, cols, hGap, 0, true, false, false);
        mainLayout.setIgnoreSizeOfNonVisibleComponents(true);
        setLayout(mainLayout);
        setBorder(new EmptyBorder(new Insets(0, hGap, vGap, hGap)));

        add(startEndLabel);
        add(firstLastRadioButton);
        add(firstLastLabel);
        add(selectedRadioButton);

        JPanel treePanel = new JPanel();
        AutoSizingGridLayout layout = new AutoSizingGridLayout(rows, 2, hGap, vGap, true, false, true);
        layout.setIgnoreSizeOfNonVisibleComponents(true);
        treePanel.setLayout(layout);

        add(treePanel);

        JPanel leftPadding = new JPanel();
        leftPadding.setPreferredSize(new Dimension(hGap, 0));

        treePanel.add(leftPadding);
        treePanel.add(selectedTreeScrollPane);

        ButtonGroup group = new ButtonGroup();
        group.add(firstLastRadioButton);
        group.add(selectedRadioButton);
    }

    protected void adjustComponents() {
        // Set border insets of the firstLast radio button to (x,y,0,x)
        // so that the panels layout manager will correctly position
        // the firstLast label beneath the radio button.
        Insets insets = firstLastRadioButton.getBorder().getBorderInsets(firstLastRadioButton);
        firstLastRadioButton.setBorder(new EmptyBorder(insets.top, insets.left, 0, insets.right));

        // Provide for some space between the firstLastLabel and preceeding label
        firstLastLabel.setBorder(new EmptyBorder(0, 20, 0, 0));
    }

    protected void addListeners() {
        firstLastRadioButton.addActionListener(this);
        selectedRadioButton.addActionListener(this);
        selectedTree.addTreeSelectionListener(this);
    }

    protected void removeListeners() {
        firstLastRadioButton.removeActionListener(this);
        selectedRadioButton.removeActionListener(this);
        selectedTree.removeTreeSelectionListener(this);
    }

    /**
     * Called when the user changes the value of one of the radio buttons.
     */
    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();

        if (source == firstLastRadioButton) {
            updateTree();
            setSelectedItem(ITEM_FIRST_LAST_UNIT);
        } else if (source == selectedRadioButton) {
            updateTree();
            setSelectedItem(ITEM_SELECTED_UNIT);
        }
        firePropertyChange(SELECTION_CHANGED, null, null);
    }

    /**
     * Called when the selection in the date tree changes.
     */
    public void valueChanged(TreeSelectionEvent evt) {
        firePropertyChange(SELECTION_CHANGED, null, null);
    }

    public void setUnitLabels(String startingLabel, String firstLabel, String endingLabel, String lastLabel,
            String selectedLabel) {
        startingUnitLabel = startingLabel;
        endingUnitLabel = endingLabel;

        firstUnitLabel = firstLabel;
        lastUnitLabel = lastLabel;

        selectedUnitLabel = selectedLabel;

        // Update the components based on the unit labels
        updateComponents();
    }

    public void setFirstLastValue(String value) {
        firstLastValue = value;
        updateComponents();
    }

    public void setType(int type) {
        this.type = type;
        updateComponents();
        setAccessibleNames();
    }

    public void setSelectedItem(int item) {
        selectedItem = item;
        firstLastRadioButton.setSelected(selectedItem == ITEM_FIRST_LAST_UNIT);
        selectedRadioButton.setSelected(selectedItem == ITEM_SELECTED_UNIT);
        setSensitivities();
    }

    /**
     * Returns the currently selected item, eg, ITEM_FIRST_LAST_UNIT or ITEM_SELECTED_UNIT.
     */
    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedDateTreePath(TreePath path) {
        try {
            removeListeners();
            selectedTree.setSelectionPath(path);
            previousSelectedPath = null;
        } finally {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    addListeners();
                }
            });
        }
    }

    /**
     * Returns the currently selected date, as indicated by the tree path
     */
    public TreePath getSelectedDateTreePath() {
        return selectedTree.getSelectionPath();
    }


    public void setSelectedDate(String memberName) {
        TreeModel treeModel = selectedTree.getModel();

        if (treeModel instanceof OLAPMemberTreePathFactoryInterface) {
            OLAPMemberTreePathFactoryInterface pathFactory = (OLAPMemberTreePathFactoryInterface)treeModel;

            try {
                List pathList = pathFactory.getTreePathNodeList(memberName);
                if (pathList != null) {
                    DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode)pathList.get(pathList.size() - 1);
                    TreePath path = new TreePath(lastNode.getPath());
                    setSelectedDateTreePath(path);
                }
            } catch (FilterException e) {}
        }
    }

    protected void updateComponents() {
        if (type == TYPE_STARTING) {
            startEndLabel.setText(startingUnitLabel);
            firstLastRadioButton.setText(firstUnitLabel);
            String s = MessageFormat.format(RB.getStringResource(RB_KEY, "unitValue.txt"), firstLastValue);
            firstLastLabel.setText(s);
        } else // type == TYPE_ENDING
        {
            startEndLabel.setText(endingUnitLabel);
            firstLastRadioButton.setText(lastUnitLabel);
            String s = MessageFormat.format(RB.getStringResource(RB_KEY, "unitValue.txt"), firstLastValue);
            firstLastLabel.setText(s);
        }
        selectedRadioButton.setText(selectedUnitLabel);
        updateTree();
    }


    /**
     * Sets the visibility of the tree depending on whether selectedRadioButton is selected.
     */
    protected void updateTree() {
        if (selectedRadioButton.isSelected()) {
            selectedTree.setVisible(true);
        } else {
            selectedTree.setVisible(false);
        }
    }

    public void setTree(TreeModel treeModel) {

        selectedTree.setModel(treeModel);
        selectedTree.setRootVisible(false);
        selectedTree.setShowsRootHandles(true);

        // Map the selection model to be a single tree selection model
        selectedTree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);

        selectedTree.setExpandsSelectedPaths(true);

        // Clear the previously selected path
        previousSelectedPath = null;

        // Remove unused icons.
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();

        renderer.setOpenIcon(null);
        renderer.setClosedIcon(null);
        renderer.setLeafIcon(null);
        renderer.setIconTextGap(0);

        selectedTree.setCellRenderer(renderer);

    }


    /**
     * Enables or disables the date tree according to whether the selected date radio button is selected or not.
     */
    protected void setSensitivities() {
        selectedTree.setEnabled(selectedRadioButton.isSelected());
    }

    /**
     * Determines if a selection is complete whereby an Onward button may be enabled
     * 
     * @return Returns true if the first/last unit is chosen or a selected date is selected from the tree
     */
    public boolean isSelectionComplete() {
        if (selectedItem == ITEM_SELECTED_UNIT && getSelectedDateTreePath() == null) {
            return false;
        }
        return true;
    }

}
