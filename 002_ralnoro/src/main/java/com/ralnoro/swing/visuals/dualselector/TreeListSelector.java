package com.ralnoro.swing.visuals.dualselector;

import com.ralnoro.beans.Util;
import com.ralnoro.swing.models.CollectionToListModelAdapter;
import com.ralnoro.swing.models.ViewDefaultModel;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * The TreeListSelector widget allows a user to select one or more items from a tree and move them into a list.
 *
 * @see BaseDualSelector
 */
public class TreeListSelector extends BaseDualSelector implements TreeSelectionListener, ListSelectionListener, ViewDefaultModel 
{

    // Set while this selector clears the opposite component's selection
    private boolean clearSelection;
    private boolean moveParentsOrChildren;
    private boolean parentNodesMoveable;
    private static final String RB_KEY = "TreeListSelector.";
    private String rootTreeNodeName = RB.getStringResource(RB_KEY, "rootNodeName.txt");
    private transient TreeModel sourceTreeModel;
    private transient ListModel targetListModel;
    protected JTree sourceJTree;
    protected JList targetJList;
    protected DefaultMutableTreeNode rootNode;

    /**
     * Construct an empty TreeListSelector with a DefaultTreeModel and DefaultListModel
     */
    public TreeListSelector() 
    {

        setDesignTime(Util.isDesignTime());

        targetMaximumCount = -1;

        dragAndDropEnabled = true;

        //create the components
        sourceAdapter = new JTreeDualSelectorAdapter(this);
        targetAdapter = new JListDualSelectorAdapter(this);
        //set internal variables
        sourceJTree = (JTree)sourceAdapter.getComponent();
        targetJList = (JList)targetAdapter.getComponent();

        setParentNodesMoveable(false);

        //initialize the BaseDualSelector
        initializeBaseDualSelector();

        //Add Mouse listeners for double-click support
        sourceJTree.addMouseListener(sourceMouseListener);
        targetJList.addMouseListener(targetMouseListener);

        // need to add models for the view
        if (getModel() == null) 
        {
            rootNode = new DefaultMutableTreeNode(rootTreeNodeName);
            setModel(new DefaultTreeModel(rootNode));
        }
        if (getTargetModel() == null) 
        {
            setTargetModel(new DefaultListModel());
        }

        sourceAdapter.setSelectedIndex(1);

        //mark initialization as complete
        initialized = true;

        ensureButtonsEnabled();

        addListeners();

        updateUI();

    }

    protected void addListeners() 
    {
        super.addListeners();
        sourceJTree.removeTreeSelectionListener(this);
        sourceJTree.addTreeSelectionListener(this);
        targetJList.removeListSelectionListener(this);
        targetJList.addListSelectionListener(this);
    }

    /**
     * Returns the cell renderer used by the tree in the source component of the TreeListSelector. To customize the
     * look of the nodes in the source tree, implement a <CODE>TreeCellRenderer</CODE> and assign it with the
     * <CODE>setSourceCellRenderer(TreeCellRenderer)</CODE> method. To customize the look of the items in the target
     * list, use the <CODE>setTargetCellRenderer(ListCellRenderer)</CODE> method.
     */

    public TreeCellRenderer getSourceCellRenderer() 
    {
        return sourceJTree.getCellRenderer();
    }

    /**
     * Sets the cell renderer used by the tree in the sources component of the TreeListSelector. For an example
     * implementation of a <CODE>TreeCellRenderer</CODE>, see <CODE>DefaultTreeCellRenderer</CODE>.
     */
    public void setSourceCellRenderer(TreeCellRenderer newValue) 
    {
        TreeCellRenderer oldValue = sourceJTree.getCellRenderer();
        //if these are the same, bail
        if (newValue == oldValue) 
        {
            return;
        }

        //assign source renderer
        sourceJTree.setCellRenderer(newValue);
        //and notify property change listeners
        firePropertyChange("SourceTreeCellRenderer", oldValue, newValue);
    }

    /**
     * Returns the cell renderer used by the list in the target component of the TreeListSelector.
     */
    public ListCellRenderer getTargetCellRenderer() 
    {
        return targetJList.getCellRenderer();
    }

    /**
     * Sets the cell renderer used by the list in the targets component of the TreeListSelector. For an example
     * implementation of a <CODE>ListCellRenderer</CODE>, see <CODE>DefaultListCellRenderer</CODE>.
     */
    public void setTargetCellRenderer(ListCellRenderer newValue) 
    {
        ListCellRenderer oldValue = targetJList.getCellRenderer();
        //if these are the same, bail
        if (newValue == oldValue) 
        {
            return;
        }

        //assign target renderer
        targetJList.setCellRenderer(newValue);
        //and notify property change listeners
        firePropertyChange("targetListCellRenderer", oldValue, newValue);
    }

    /**
     * Sets whether or not the root node should be displayed in the source JTree.
     */

    public void setSourceRootVisible(boolean visible) 
    {
        sourceJTree.setRootVisible(visible);

        //if we just hid the root
        if (!visible) 
        {
            // Show handles for the top-level nodes instead.
            sourceJTree.setShowsRootHandles(true);
        }
    }

    /**
     * Returns whether or not the root node should be displayed in the source JTree.
     */
    public boolean isSourceRootVisible() 
    {
        return sourceJTree.isRootVisible();
    }

    /**
     * Sets whether or not parent nodes of the source JTree are moveable into the target JList.
     */

    public void setParentNodesMoveable(boolean moveable) 
    {
        parentNodesMoveable = moveable;

        ((JTreeDualSelectorAdapter)sourceAdapter).setParentNodesMoveable(parentNodesMoveable);
    }

    /**
     * Returns whether or not parent nodes of the source JTree are moveable into the target JList.
     */

    public boolean isParentNodesMoveable() 
    {
        return parentNodesMoveable;
    }

    /**
     * Sets whether or not parent nodes or child nodes of the source JTree are moveable into the target JList. This setting
     * will disregard setParentNodesMoveable and the two will no longer sync.
     */

    public void setParentOrChildrenMoveable(boolean nodes) 
    {
        moveParentsOrChildren = nodes;

        if (moveParentsOrChildren == true) 
        {
            ((JTreeDualSelectorAdapter)sourceAdapter).setParentNodesOnlyMoveable(true);
        }
        else 
        {
            ((JTreeDualSelectorAdapter)sourceAdapter).setChildNodesOnlyMoveable(true);
        }
    }

    /**
     * Returns whether or not parent nodes or child nodes of the source JTree are moveable into the target JList.
     *
     * @return boolean moveParentsOrChildren true signifies that the selected targets in the source JTree will be moved from
     *         parent nodes. Note: This setting will disregard setParentNodesMoveable and the two will no longer sync.
     */
    public boolean isParentsOrChildrenMoveable() 
    {
        return moveParentsOrChildren;
    }

    /**
     * Return the TreeModel being displayed by the JTree
     */
    public TreeModel getModel() 
    {
        return sourceTreeModel;
    }

    /**
     * Return the ListModel being displayed by the JList
     */
    public ListModel getTargetModel() 
    {
        return targetListModel;
    }

    /**
     * Set the TreeModel to be used by the internal JTree
     */

    public void setModel(TreeModel treeModel) 
    {
        TreeModel oldModel = sourceTreeModel;

        if (treeModel != null) // have we been set to something valid?
        {

            sourceTreeModel = treeModel;
            if (sourceJTree != null) 
            {
                sourceJTree.setModel(sourceTreeModel);
            }
        }
        else 
        {
            // no model given, so fall back to a default tree model
            // with a new root node
            rootNode = new DefaultMutableTreeNode(rootTreeNodeName);
            sourceTreeModel =  new DefaultTreeModel(rootNode); // bind this new root node to the tree
            if (sourceJTree != null) 
            {
                sourceJTree.setModel(sourceTreeModel);
            }
        }

        if (sourceJTree.getRowCount() > 0) //Evaluate whether any rows are selectable 
        {
            //Make sure that we do not generate an event when
            //we are just getting set up
            sourceJTree.removeTreeSelectionListener(this);
            sourceJTree.setSelectionRow(0); //Always select the first row in the tree
            sourceJTree.addTreeSelectionListener(this);
        }

        if (!(sourceTreeModel instanceof DefaultTreeModel)) 
        {
            //the source model isn't a DefaultTreeModel, so
            //items can't be added back to it.
            setCopyModeEnabled(true);
        }

        firePropertyChange("model", oldModel, sourceTreeModel);

    }

    /**
     * Set the ListModel to be used by the internal JList
     */
    public void setTargetModel(ListModel listModel) throws IllegalArgumentException 
    {
        // is the model we are being asked to set of the right type
        if (!(listModel instanceof DefaultListModel) && !(listModel instanceof CollectionToListModelAdapter)) 
        {
            throw new IllegalArgumentException();
        }

        ListModel oldModel = targetListModel;

        if (listModel != null) // have we been set to something valid?
        {
            targetListModel = listModel;
        }

        if (targetJList != null) 
        {
            targetJList.setModel(targetListModel);
        }
        else 
        {
            targetListModel = new DefaultListModel(); // bind a new (empty) list model to the target list object
            if (targetJList != null) 
            {
                targetJList.setModel(targetListModel);
            }
        }
        firePropertyChange("targetListModel", oldModel, targetListModel);
    }

    /**
     * Returns <code>true</code> if the source model is a <code>DefaultTreeModel</code>, otherwise
     * <code>false</code>.
     */
    public boolean isDefaultModelAttached() 
    {
        if (getModel() instanceof DefaultTreeModel) 
        {
            return true;
        }
        return false;
    }

    /**
     * Called when the selection in the source tree changes. Updates the buttons and clears the selection
     * in the target list.
     */
    public void valueChanged(TreeSelectionEvent e) 
    {

        Object source = e.getSource();

        if (!(e.getNewLeadSelectionPath() == null) && source == sourceJTree) 
        {
            direction = false;
        }
        else 
        {
            direction = true;
        }

        // if the tree was not just deselected
        if (!(e.getNewLeadSelectionPath() == null) && source == sourceJTree) 
        {
            if (alternatingMultipleButtonStyle) 
            {
                alternatingMultipleButton.setIcon(getAlternatingButtonIcon("alternatingMultipleButton", false));
            }
            if (alternatingSingleButtonStyle) 
            {
                alternatingSingleButton.setIcon(getAlternatingButtonIcon("alternatingSingleButton", false));
            }
            ensureButtonsEnabled();

            // deselect any selected items in the target list
            clearSelection = true;
            try 
            {
                targetJList.getSelectionModel().clearSelection();
                direction = false;
            }
            finally 
            {
                clearSelection = false;
            }
        }
    }

    /**
     * Called when the selection in the target list changes. Updates the buttons and clears the selection
     * in the source tree.
     */
    public void valueChanged(ListSelectionEvent e) 
    {
        if (e.getFirstIndex() >= 0) 
        {
            direction = true;
        }
        else 
        {
            direction = false;
        }

        Object source = e.getSource();
        // if the list changed and we are not clearing it ourselves
        if (!clearSelection && e.getFirstIndex() >= 0 && source == targetJList) 
        {
            if (alternatingMultipleButtonStyle) 
            {
                alternatingMultipleButton.setIcon(getAlternatingButtonIcon("alternatingMultipleButton", true));
            }
            if (alternatingSingleButtonStyle) 
            {
                alternatingSingleButton.setIcon(getAlternatingButtonIcon("alternatingSingleButton", true));
            }
            ensureButtonsEnabled();

            // deselect any selected items in the source tree
            clearSelection = true;
            try 
            {
                sourceJTree.getSelectionModel().clearSelection(); // clear the tree's selection
                direction = true;
            }
            finally 
            {
                clearSelection = false;
            }
        }
    }
}
