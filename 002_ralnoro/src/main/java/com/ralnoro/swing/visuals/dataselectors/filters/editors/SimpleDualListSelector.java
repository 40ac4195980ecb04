/*
 * Shows one list of items split into two Swing lists, available and selected, and lets the user
 * move items between them with four arrow buttons or by dragging from one list to the other. A
 * SimpleDualListSelectorAdapter holds the all-items model and serves the two side models that the
 * JLists display. The button handlers and the drop handler read the view selections, call the
 * adapter, re-select a nearby row, notify registered ListSelectionListeners and refresh the button
 * states. The public getters and setters work in all-items indices, and ensureIndexIsVisible maps
 * such an index to a row in one side list. The constructor must run setModel before init, because
 * init builds the lists from the adapter and attaches the shared data listener that setModel
 * creates.
 */
package com.ralnoro.swing.visuals.dataselectors.filters.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SimpleDualListSelector extends JComponent
{

	/**
	 * Prefix passed with each key suffix when the label texts below are looked up.
	 */
	public static final String RB_KEY = "SimpleDualListSelector.";

	/**
	 * Default heading for the available list; init hands it to availableLabel, and
	 * setAvailableListLabel can replace it later.
	 */
	private String _labelAvailableValues = RB.getStringResource(RB_KEY, "LabelAvailableValues.txt");
	private String _labelSelectedValues  = RB.getStringResource(RB_KEY, "LabelSelectedValues.txt");


  private transient JLabel        availableLabel         = null;
  private transient JLabel        selectedLabel          = null;
  private transient JList         availableList          = null;
  private transient JList         selectedList           = null;
  private transient JButton       selectAllButton        = null;
  private transient JButton       selectButton           = null;
  private transient JButton       deselectAllButton      = null;
  private transient JButton       deselectButton         = null;
  private transient JScrollPane   scrollAvailable        = null;
  private transient JScrollPane   scrollSelected         = null;
  private transient JPanel        layoutPanelLeft             = null;
  private transient JPanel        layoutPanelSelectButtons    = null;
  private transient JPanel        layoutPanelRight            = null;
  private transient JPanel        layoutPanelDeselectButtons  = null;

  /**
   * Splits the all-items model into the two side models and is replaced wholesale by setModel;
   * every public query delegates to it, so it must be non-null before init runs.
   */
  private transient SimpleDualListSelectorAdapter adapter = null;

  /**
   * One listener shared by both side models, so any data change re-evaluates the buttons; setModel
   * creates it lazily, and the constructor calls setModel before init attaches it.
   */
  private transient InnerListDataListener  myDualListListDataListener = null;

  /**
   * External ListSelectionListeners in registration order, without duplicates;
   * notifyListSelectionListeners calls each of them after every selection change.
   */
  private transient List listSelectionListeners = new ArrayList(); 

	/**
	 * Recomputes button states on every add, remove or change in either side model; the public
	 * selection setters never call setButtonStates themselves, so the buttons follow those changes
	 * only through these events.
	 */
	private class InnerListDataListener implements ListDataListener 
	{

    public void contentsChanged(ListDataEvent e)
    {
      setButtonStates();
    }

    public void intervalAdded(ListDataEvent e)
    {
      setButtonStates();
    }

    public void intervalRemoved(ListDataEvent e)
    {
      setButtonStates();
    }
  }

  private class InnerFocusListener implements FocusListener
  {
      public void focusGained(FocusEvent event)
      {
          if(event.getSource() == availableList || event.getSource() == selectedList)
          {
          }
      }

      public void focusLost(FocusEvent event)
      {
      }

  };


    /**
     *  default constructor
     */
    public SimpleDualListSelector()
    {
    	// setModel must come first: it builds the adapter and the shared data listener that init
    	// reads, and because availableList is still null here it builds nothing else.
    	setModel(new DefaultListModel());
        init();
    }

    /**
     *  Replaces the backing list model.
     */
    public void setModel(ListModel listModel)
    {
    	// A new adapter on every call; the two lists are rebound below only once init has created
    	// them.
    	adapter = new SimpleDualListSelectorAdapter(listModel);
    	if (myDualListListDataListener == null)
    	{
			myDualListListDataListener = new InnerListDataListener();
		}
    	
    	if (availableList != null)
    	{
			// Removing before adding means the shared listener ends up registered once on the new
			// side model, even if it already listened to it.
			ListModel alm = adapter.getAvailableItemsModel();
			if (alm != null)
			{
				alm.removeListDataListener(myDualListListDataListener);
			}
			availableList.setModel(adapter.getAvailableItemsModel());
			alm = adapter.getAvailableItemsModel();
			if (alm != null)
			{
				alm.addListDataListener(myDualListListDataListener);
			}
			availableList.validate();
    	}
    	if (selectedList != null)
    	{
			ListModel slm = adapter.getSelectedItemsModel();
			if (slm != null)
			{
				slm.removeListDataListener(myDualListListDataListener);
			}
			selectedList.setModel(adapter.getSelectedItemsModel());
			slm = adapter.getSelectedItemsModel();
			if (slm != null)
			{
				slm.addListDataListener(myDualListListDataListener);
			}
			selectedList.validate();
    	}
    }
    
    /**
     * Returns the all-items model, not either side model.
     */
    public ListModel getModel()
    {
    	return adapter.getModel();
    }

    public void setOrdered (boolean keepInOrder)
    {
    	adapter.setOrdered(keepInOrder);
    }
    
    public boolean isOrdered()
    {
    	return adapter.isOrdered();
    }

    /**
     * The label accessors need init to have run, which the constructor guarantees.
     */
    public void setSelectedListLabel(String label)
    {
        selectedLabel.setText(label);
    }

    public String getSelectedListLabel()
    {
        return selectedLabel.getText();
    }

    public void setAvailableListLabel(String label)
    {
        availableLabel.setText(label);
    }

    public String getAvailableListLabel()
    {
        return availableLabel.getText();
    }

    private void init()
    {
        // sort out the GridBagLayouter mess

        setLayout(new GridBagLayout());

        // gridx 1 with gridy RELATIVE stacks every component added with this template in one
        // column, top to bottom in add order; both button panels reuse it.
        GridBagConstraints gbc = new GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTH, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0);
        
        layoutPanelLeft             = new JPanel(new GridBagLayout());
        layoutPanelSelectButtons    = new JPanel(new GridBagLayout());
        layoutPanelRight            = new JPanel(new GridBagLayout());
        layoutPanelDeselectButtons  = new JPanel(new GridBagLayout());

        // we need it to be non-opaque here
        setOpaque(false);

        // building the left panel
        availableLabel = new JLabel(_labelAvailableValues);
        layoutPanelLeft.add(availableLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 0), 0, 0));

        // Built from the adapter's side model, so the adapter must already exist.
        availableList = new JList(adapter.getAvailableItemsModel());
        availableList.setName("Available Items JList");
        // The shared data listener goes on the model this list was built with, so the button
        // states follow changes to it.
        availableList.getModel().addListDataListener(myDualListListDataListener);
        JScrollPane scrollAvailable = new JScrollPane(availableList);
        
        // borrow the combo box border for the scroll panes
        JComboBox tmpBug = new JComboBox();
        // The combo box serves only as a source for its border, so both scroll panes match the
        // combo box look.
        scrollAvailable.setBorder(tmpBug.getBorder());

        layoutPanelLeft.add(scrollAvailable, new GridBagConstraints(0, 1, 1, GridBagConstraints.REMAINDER, 1.0, 1.0,
            GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH, new Insets(0, 2, 2, 0), 0, 0));
        availableLabel.setLabelFor(availableList);

        // building the central buttons
        selectButton   = new JButton(">");
        // Narrow margins keep the arrow buttons small in the middle column.
        selectButton.setMargin(new Insets(1,1,1,1));
        
        selectAllButton   = new JButton(">>");
        selectAllButton.setMargin(new Insets(1,1,1,1));

        deselectButton = new JButton("<");
        deselectButton.setMargin(new Insets(1,1,1,1));
        
        deselectAllButton = new JButton("<<");
        deselectAllButton.setMargin(new Insets(1,1,1,1));

        // gbc is already set !!!

        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.weightx = 0.0;
        // The separators above and below the buttons each take weighty 0.1 and so absorb the spare
        // height, leaving the buttons centred; the buttons get weighty 0 and fill horizontally.
        gbc.weighty = 0.1;

        // Each add gets a clone, so later edits to gbc cannot reach constraints already handed to
        // the layout.
        layoutPanelSelectButtons.add(new JSeparator(), gbc.clone());

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;

        layoutPanelSelectButtons.add(selectButton, gbc.clone());
        layoutPanelSelectButtons.add(selectAllButton, gbc.clone());

        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.weightx = 0.0;
        gbc.weighty = 0.1;

        layoutPanelSelectButtons.add(new JSeparator(), gbc.clone());

        // building the right panel
        selectedLabel = new JLabel(_labelSelectedValues);
        layoutPanelRight.add(selectedLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
            GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 2), 0, 0));

        selectedList = new JList(adapter.getSelectedItemsModel());
        selectedList.setName("Selected Items JList");
        selectedList.getModel().addListDataListener(myDualListListDataListener);
        JScrollPane scrollSelected = new JScrollPane(selectedList);
        
        scrollSelected.setBorder(tmpBug.getBorder());
        
        layoutPanelRight.add(scrollSelected, new GridBagConstraints(2, 1, 1, GridBagConstraints.REMAINDER, 1.0, 1.0,
            GridBagConstraints.SOUTHEAST, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
        selectedLabel.setLabelFor(selectedList);

        // building the right buttons
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.weightx = 0.0;
        gbc.weighty = 0.1;
        layoutPanelDeselectButtons.add(new JSeparator(), gbc.clone());
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;

        layoutPanelDeselectButtons.add(deselectButton, gbc.clone());
        layoutPanelDeselectButtons.add(deselectAllButton, gbc.clone());
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.weightx = 0.0;
        gbc.weighty = 0.1;
        layoutPanelDeselectButtons.add(new JSeparator(), gbc.clone());


        // Outer grid: the two list panels span both rows of columns 0 and 2 with weight 1.0, while
        // column 1 holds the select buttons in row 0 and the deselect buttons in row 1 with no
        // horizontal weight, so extra width goes to the lists.
        add(layoutPanelLeft, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.SOUTHWEST,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(layoutPanelSelectButtons, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.VERTICAL, new Insets(2, 2, 2, 2), 0, 0));
        add(layoutPanelRight, new GridBagConstraints(2, 0, 1, 2, 1.0, 1.0, GridBagConstraints.SOUTHWEST,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(layoutPanelDeselectButtons, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.VERTICAL, new Insets(2, 2, 2, 2), 0, 0));

        // end of layout
        setButtonStates();

        // One listener serves all four buttons and dispatches on the event source.
        ActionListener actionListener = new InnerButtonsActionListener();
        selectButton.addActionListener(actionListener);
        deselectButton.addActionListener(actionListener);
        selectAllButton.addActionListener(actionListener);
        deselectAllButton.addActionListener(actionListener);

        FocusListener focusListener = new InnerFocusListener();
        selectedList.addFocusListener(focusListener);
        availableList.addFocusListener(focusListener);

        // A selection change in either view list re-evaluates the single-item buttons.
        ListSelectionListener selectionListener = new InnerListSelectionListener();
        selectedList.addListSelectionListener(selectionListener);
        availableList.addListSelectionListener(selectionListener);
        
        DragSource defaultDragSource = DragSource.getDefaultDragSource();
        // Each list is both a drag source and a drop target, so items can be dragged either way;
        // the data carried by a drag is the source JList itself.
        defaultDragSource.createDefaultDragGestureRecognizer(availableList, DnDConstants.ACTION_COPY_OR_MOVE,
				new ListDragGestureListener(availableList));
        // The true flag makes the target active at once; setDropTarget then binds the same target
        // object to the list.
        DropTarget availableDropTarget = new DropTarget(availableList, DnDConstants.ACTION_COPY_OR_MOVE, new ListDropTargetListener(), true);
        availableList.setDropTarget(availableDropTarget);
        
        defaultDragSource.createDefaultDragGestureRecognizer(selectedList, DnDConstants.ACTION_COPY_OR_MOVE,
				new ListDragGestureListener(selectedList));
        DropTarget selectedDropTarget = new DropTarget(selectedList, DnDConstants.ACTION_COPY_OR_MOVE, new ListDropTargetListener(), true);
        selectedList.setDropTarget(selectedDropTarget);
	}

    private class InnerButtonsActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            // Identity comparison; an event from any other source is ignored.
            if(event.getSource() == selectButton)
            {
                doActionMoveSelectItemsToSelectedList();
            }
            else if(event.getSource() == deselectButton)
            {
                doActionReturnSelectItemsToAvailableList();
            }
            else if(event.getSource() == selectAllButton)
            {
                doActionMoveAllItemsToSelectedList();
            }
            else if(event.getSource() == deselectAllButton)
            {
                doActionReturnAllItemsToAvailableList();
            }
        }
    }

	/**
	 * Moves one or more items from the Available Items list to the Selected
	 * Items list.
	 */
	private void doActionMoveSelectItemsToSelectedList()
	{
        // View indices in the available list, as the adapter receives them.
        int indices[] = availableList.getSelectedIndices();
        
        // set exact output list index item
        int selectToIndex = selectedList.getSelectedIndex();
        
        // The lowest selected row of the selected list, or -1 when nothing is selected there, is
        // given to the adapter as the insert position before the move.
        adapter.setSelectToIndex(selectToIndex);
        adapter.selectFromAvailableItems(indices);
        // Listeners are told before the view re-selection below.
        notifyListSelectionListeners();
    
		if (indices.length > 0)
		{
			// The size is re-read after the move to keep a nearby row selected: if rows 1 and 3 of
			// 5 were moved and 3 remain, row 1 is selected; if rows 3 and 4 were moved, 3 is not
			// below 3, so the last row, 2, is selected; if none remain, the selection is cleared.
			int size = availableList.getModel().getSize();
			if (size > 0)
			{
				if ( indices[0] < size )
				{
					availableList.setSelectedIndex(indices[0]);
				}
				else
				{
					availableList.setSelectedIndex(size-1);
				}
			}
			else
			{
				availableList.clearSelection();
			}
		}

        // Runs last so the buttons reflect both the adapter change and the new view selection.
        setButtonStates();
	}
	
	/**
	 * Moves one or more items from the Selected Items list to the Available
	 * Items list.
	 */
	private void doActionReturnSelectItemsToAvailableList()
	{
        int indices[] = selectedList.getSelectedIndices();
        adapter.deselectFromSelectedItems(indices);
        notifyListSelectionListeners();
        
		// Same re-selection rule as the move to the selected list, applied to the selected list
		// after its rows go back.
		if (indices.length > 0)
		{
			int size = selectedList.getModel().getSize();
			if (size > 0)
			{
				if ( indices[0] < size )
				{
					selectedList.setSelectedIndex(indices[0]);
				}
				else
				{
					selectedList.setSelectedIndex(size-1);
				}
			}
			else
			{
				selectedList.clearSelection();
			}
		}
        setButtonStates();
    }

	/**
	 * Moves all the items from the Available Items list to the Selected Items
	 * list.
	 */
	private void doActionMoveAllItemsToSelectedList()
	{
		// Insert position taken from the selected list, as for the single-item move.
		int selectToIndex = selectedList.getSelectedIndex();
		adapter.setSelectToIndex(selectToIndex);
        adapter.selectAllItems();
        // No row of the available list stays selected after a move-all.
        availableList.clearSelection();
        notifyListSelectionListeners();
        setButtonStates();
    }
	
	/**
	 * Moves all the items from the Selected Items list to the Available Items
	 * list.
	 */
	private void doActionReturnAllItemsToAvailableList()
	{
		// deselectAllItems is also what clearSelection and setSelectedValues use to empty the
		// selection.
		adapter.deselectAllItems();
		selectedList.clearSelection();
        notifyListSelectionListeners();
        setButtonStates();
	}

    /**
     *  setButtonStates() ensures that the correct buttons are enabled at all times.
     */
    private void setButtonStates()
    {
        // Each button needs the component enabled; the single-item buttons also need a selected
        // row in their source list, while the move-all buttons only need their side of the adapter
        // to be non-empty.
        selectButton.setEnabled(isEnabled() && !availableList.isSelectionEmpty());
        selectAllButton.setEnabled(isEnabled() && !adapter.isAvailableEmpty());
        deselectButton.setEnabled(isEnabled() && !selectedList.isSelectionEmpty());
        deselectAllButton.setEnabled(isEnabled() && !adapter.isSelectionEmpty());
    }

	private class InnerListSelectionListener implements ListSelectionListener
    {
		public void valueChanged(ListSelectionEvent e)
		{
            // Intermediate events while the user drags out a selection are ignored; only the final
            // event updates the buttons.
            if (!e.getValueIsAdjusting())
            {
                Object obj = e.getSource();
                if (obj instanceof JList && (obj == availableList || obj == selectedList ) )
                {
                    setButtonStates();
                }
            }
        }
	}
	
	/**
	 * Empties the current selection.
	 */
	public void clearSelection()
	{
		// Unlike the deselect-all button handler, this neither clears the view selection nor
		// recomputes the buttons directly.
		adapter.deselectAllItems();
		// not completely sure this needs to be fired...
		notifyListSelectionListeners();
    }

	/**
	 * Scrolls whichever list holds the item at the given all-items index
	 * so that the item is visible.
	 */
	public void ensureIndexIsVisible(int allItemsIndex)
    {
    	// it's possible (and common) to receive a 
    	// call ensureIndexIsVisible(0) on an empty list...
    	ListModel allItemsListModel = adapter.getModel();
		// Also covers an empty model, where index 0 is already out of range.
		if ( allItemsIndex >= allItemsListModel.getSize() )
		{
			return;
		}
    	
		// optimize with sorted list
    	// must do a lookup first to see if the index is in the selectedList...
		int countSkip = 0;
		// Counts the selected all-items indices that lie before the target, which is how far the
		// target shifts left in the available list. With selected indices [1, 4]: index 4 matches
		// at position 1, so row 1 of the selected list is scrolled; index 5 skips both, giving
		// available row 3; index 2 skips one, giving available row 1.
		int[] allIndicesSelected = adapter.getSelectedIndices();
		for (int i=0;i<allIndicesSelected.length;i++)
		{
			if ( allItemsIndex > allIndicesSelected[i])
			{
				countSkip++;
			}
			else if ( allItemsIndex == allIndicesSelected[i])
			{
	            selectedList.ensureIndexIsVisible(i);
	            return;
			}
		}
		// if it was selected, we can finish now...
		//
		// otherwise, turn it into an Available Items list based index...

		// guard against a negative Available Items index
		if ( allItemsIndex < countSkip )
		{
			// A negative index ends here too, since countSkip is never below zero.
			return;
		}
		availableList.ensureIndexIsVisible(allItemsIndex-countSkip);
		return;
    }
    
    public void ensureObjectIsVisible(Object anObject)
    {
		// the item may be in either list...
		// but not both...
		// but we have to search entire all items list to find it...
		ListModel allItemsListModel = adapter.getModel();
		// Linear scan of the all-items model; the first element equal to anObject wins, and a null
		// argument matches the first null element.
		for (int i=0;i<allItemsListModel.getSize();i++)
		{
			Object objInList = allItemsListModel.getElementAt(i);
			if ( objInList == null)
			{
				if ( anObject == null )
				{
					ensureIndexIsVisible(i);
					return;
				}
			}
			else
			{
				if ( objInList.equals(anObject) )
				{
					ensureIndexIsVisible(i);
					return;
				}
			}
		}
    }

    public boolean isSelectionEmpty()
    {
    	return adapter.isSelectionEmpty();
    }
    
    /**
     * Returns the first of the adapter's selected all-items indices, or -1 when none are selected;
     * it is an all-items index, not a row of either view list.
     */
    public int getSelectedIndex()
	{
		int[] indices = adapter.getSelectedIndices();
		if ( indices.length == 0 )
		{
			return -1;
		}
		else
		{
			return indices[0];
		}
	}
    public int[] getSelectedIndices()
	{
    	return adapter.getSelectedIndices();
	}
    public Object getSelectedValue()
	{
    	int i = getSelectedIndex();
    	if ( i == -1 )
    	{
			return null;
    	}
    	else
    	{
			// Looks the value up in the all-items model, matching the index returned above.
			return adapter.getModel().getElementAt(i);
    	}
	}
    
    public Object[] getSelectedValues()
	{
    	// Values come out in the order of the adapter's selected indices.
    	int[] indices = adapter.getSelectedIndices();
    	Object[] objs = new Object[indices.length];
    	ListModel lm = adapter.getModel();
    	for (int i=0;i<indices.length;i++)
    	{
			Object obj = lm.getElementAt(indices[i]);
			objs[i] = obj;
    	}
    	return objs;
	}
    
    /**
     * Returns whether the item at the given all-items index is selected.
     */
    public boolean isSelectedIndex(int index)
	{
    	return adapter.isSelected(index);
	}
    /**
     *  Builds a DefaultListModel based on the listData array, replacing any previous content.
     */
    public void setListData(Object[] listData)
    {
		// Copies the array into a fresh model, so later writes to the listData array are not seen;
		// the adapter instance is kept and only its backing model is replaced, unlike setModel,
		// which builds a new adapter.
		DefaultListModel dlm = new DefaultListModel();
    	for (int i=0;i<listData.length;i++)
    	{
			dlm.addElement(listData[i]);
    	}
    	adapter.setModel(dlm);
    	notifyListSelectionListeners();
    }
    public void setListData(Vector listData)
    {
    	// A Vector goes through the same copy by way of toArray.
    	setListData(listData.toArray());
    }
    public void setSelectedIndex(int index)
	{
    	// insert at the index selected in the Selected Items list
		int selectToIndex = selectedList.getSelectedIndex();
		adapter.setSelectToIndex(selectToIndex);
    	// index is an all-items index, passed to selectFromAllItems rather than the available-view
    	// method that the buttons use.
    	adapter.selectFromAllItems(index);
    	notifyListSelectionListeners();
	}
    public void setSelectedIndices(int[] indices)
    {
    	// insert at the index selected in the Selected Items list
		int selectToIndex = selectedList.getSelectedIndex();
		adapter.setSelectToIndex(selectToIndex);
    	adapter.selectFromAllItems(indices);
    	notifyListSelectionListeners();
    }
    public void setSelectedValues(Object[] objects)
    {
    	// Clearing first makes the given values replace the current selection; setSelectedValue
    	// below adds to it without clearing.
    	adapter.deselectAllItems();
    	for (int i=0;i<objects.length;i++)
    	{
			adapter.setSelectedValue(objects[i]);
    	}
    	notifyListSelectionListeners();
    }
	public void setSelectedValue(Object anObject, boolean shouldScroll)
	{
		// Adds anObject to the selection without clearing the others; scrolling happens before the
		// listeners are told.
		adapter.setSelectedValue(anObject);
		if ( shouldScroll == true )
		{
			ensureObjectIsVisible(anObject);
		}
    	notifyListSelectionListeners();
    }
    public void addListSelectionListener(ListSelectionListener listener)
    {
		// we're not using null as a special event, for now
    	if ( ! listSelectionListeners.contains(listener) )
    	{
			// contains uses equals, so a listener equal to one already registered is skipped.
			listSelectionListeners.add(listener);
    	}
    }
    protected void notifyListSelectionListeners()
    {
		int[] indices = adapter.getSelectedIndices();
		// The event spans 0 to the number of selected indices minus one, so with nothing selected
		// its last index is -1; it is never marked as adjusting.
		ListSelectionEvent event = new ListSelectionEvent(this, 0, indices.length-1, false);
		// Iterates by index with the size re-read each pass, so a listener added during the loop
		// also receives this event.
		for (int i=0;i<listSelectionListeners.size();i++)
		{
			ListSelectionListener l = (ListSelectionListener)listSelectionListeners.get(i);
			l.valueChanged(event);
		}
    }
    void removeListSelectionListener(ListSelectionListener listener)
    {
		if ( listSelectionListeners.contains(listener) )
		{
			listSelectionListeners.remove(listener);
		}
    }

    public ListCellRenderer getAvailableListCellRenderer()
    {
        return availableList.getCellRenderer();
    }

    public void setAvailableListCellRenderer(ListCellRenderer cellRenderer)
    {
        availableList.setCellRenderer(cellRenderer);
    }

    public ListCellRenderer getSelectedListCellRenderer()
    {
        return selectedList.getCellRenderer();
    }

    public void setSelectedListCellRenderer(ListCellRenderer cellRenderer)
    {
        selectedList.setCellRenderer(cellRenderer);
    }

    
    
	/**
	 * Decides whether a drag may land on either list and, on a drop, performs the same move a
	 * button would, using the source list's current selection.
	 */
	class ListDropTargetListener implements DropTargetListener
	{
		public void dragEnter(DropTargetDragEvent dtDragEvent)
		{
			// The check runs on enter, over and action change so the feedback stays current while
			// the drag moves.
			doDragAllowedCheck(dtDragEvent);
		}

		public void dragOver(DropTargetDragEvent dtDragEvent)
		{
			doDragAllowedCheck(dtDragEvent);
		}

		public void dropActionChanged(DropTargetDragEvent dtDragEvent)
		{
			doDragAllowedCheck(dtDragEvent);
		}

		public void dragExit(DropTargetEvent dtEvent)
		{
		}

		public void drop(DropTargetDropEvent dtDropEvent)
		{
			// The component this drop target is bound to, that is, the list being dropped on.
			DropTarget source = (DropTarget) dtDropEvent.getSource();
			Component sourceComponent = source.getComponent();
			
			// The transferred value is a JVM-local reference to a JList, which is only usable
			// inside the same JVM.
			if (!dtDropEvent.isLocalTransfer())
			{
				dtDropEvent.rejectDrop();
				return;
			}
			
	      	int dropAction = dtDropEvent.getDropAction();
			// Masking with ACTION_COPY_OR_MOVE drops any link bit; a pure link drop leaves
			// ACTION_NONE and is rejected.
			int allowed = dropAction & DnDConstants.ACTION_COPY_OR_MOVE;
			if (allowed == DnDConstants.ACTION_NONE)
			{
				dtDropEvent.rejectDrop();
				return;
			}

			DataFlavor chosenFlavor = chooseFlavor(dtDropEvent);
			if (chosenFlavor == null)
			{
				dtDropEvent.rejectDrop();
				return;
			}
			
			// Once the drop is accepted, every exit below reports success or failure through
			// dropComplete.
			dtDropEvent.acceptDrop(dropAction);
			
			Object data = null;
			try
			{
				Transferable trans = dtDropEvent.getTransferable();
				data = trans.getTransferData(chosenFlavor);
				if (data == null)
				{
					// A null payload is turned into an exception so it takes the same failure path
					// as a failed transfer.
					throw new NullPointerException();
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace();
				dtDropEvent.dropComplete(false);
				return;
			}
			
			if (data instanceof JList)
			{
				JList sourceList = (JList) data;
				// dropping onto the list the drag started from does nothing
				if (sourceComponent == sourceList)
				{
					// A drag that ends on the list it started from completes as a failure and
					// changes nothing.
					dtDropEvent.dropComplete(false);
					return;
				}

				// assume it's either one
				if ( sourceList == availableList )
				{
					// Items dragged from the available list are selected; any other source list is
					// handled as the selected list, and its selected rows go back to available.
					doActionMoveSelectItemsToSelectedList();
				}
				else
				{
					doActionReturnSelectItemsToAvailableList();
				}
				dtDropEvent.dropComplete(true);
			}
			else
			{
				dtDropEvent.dropComplete(false);
			}
		}

		private void doDragAllowedCheck(DropTargetDragEvent dtDragEvent)
		{
			// Only drags that offer this component's flavor are accepted; everything else is
			// rejected.
			if (!dtDragEvent.isDataFlavorSupported(listDragItemsDataFlavor))
			{
				dtDragEvent.rejectDrag();
				return;
			}

			int dropAction = dtDragEvent.getDropAction();
			int allowed = dropAction & DnDConstants.ACTION_COPY_OR_MOVE;
			// Accepts with the masked action, which is ACTION_NONE when only a link was requested.
			dtDragEvent.acceptDrag(allowed);
		}

		private DataFlavor chooseFlavor(DropTargetDropEvent dtDropEvent)
		{
			// The single supported flavor; null tells drop to reject.
			if (dtDropEvent.isDataFlavorSupported(listDragItemsDataFlavor))
			{
				return listDragItemsDataFlavor;
			}
			return null;
		}
	};
    
	/**
	 * One per list: starts a drag only when that list has a selected row, carrying the list itself
	 * as the data.
	 */
	protected class ListDragGestureListener implements DragGestureListener
	{
		/**
		 * Shared by every drag this gesture listener starts.
		 */
		ListDragSourceListener _dsListener = new ListDragSourceListener();
		JList _srcList = null;

		public ListDragGestureListener(JList srcList)
		{
			_srcList = srcList;
		}

		public void dragGestureRecognized(DragGestureEvent dge)
		{
			// if there aren't any selected items, quit right here.
			if (_srcList.isSelectionEmpty())
			{
				return;
			}
			
        	ListDragItemsTransferable draggerTransferable = new ListDragItemsTransferable(_srcList);
			
			try
			{
				// A null cursor leaves the first cursor to the default drag handling; the source
				// listener then sets cursors on enter and exit.
				dge.startDrag(null, draggerTransferable, _dsListener);
			}
			catch (InvalidDnDOperationException idoe)
			{
				// Thrown when the drag system cannot start a drag; the gesture is then dropped
				// after the trace is printed.
				idoe.printStackTrace();
			}
		}
	}

    /**
     * Field initializers run before the constructor body, so this flavor already exists when init
     * builds the drag and drop listeners that compare against it.
     */
    private DataFlavor listDragItemsDataFlavor = new DataFlavor(
			"application/x-java-jvm-local-objectref",
			"List of values");

	class ListDragItemsTransferable implements Transferable
	{
		protected JList _srcList;

		public ListDragItemsTransferable(JList srcList)
		{
			_srcList = srcList;
		}

		/**
		 * Hands out the source JList itself rather than its values; the drop side reads the
		 * current selection from it.
		 */
		public synchronized Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException
		{
			if (flavor.equals(listDragItemsDataFlavor))
			{
				return _srcList;
			}
			throw new UnsupportedFlavorException(flavor);
		}

		/**
		 * Reads the outer instance's flavor field, which is set by the time any transferable is
		 * created.
		 */
		public DataFlavor flavors[] =
		{
			listDragItemsDataFlavor
		};
		/**
		 * A fixed-size List view of flavors, used for the equals-based lookup in
		 * isDataFlavorSupported.
		 */
		private List flavorList = Arrays.asList(flavors);

		public synchronized DataFlavor[] getTransferDataFlavors()
		{
			return flavors;
		}

		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			return flavorList.contains(flavor);
		}
	};

	/**
	 * Only sets cursors: a move-drop cursor when the masked action is copy or move, a copy no-drop
	 * cursor otherwise, and a move no-drop cursor on exit.
	 */
	protected class ListDragSourceListener implements DragSourceListener
	{
		public void dragOver(DragSourceDragEvent e)
		{
		}

		public void dropActionChanged(DragSourceDragEvent e)
		{
		}

		public void dragEnter(DragSourceDragEvent e)
		{
			DragSourceContext context = e.getDragSourceContext();

			int dropAction = e.getDropAction();
			int allowed = dropAction & DnDConstants.ACTION_COPY_OR_MOVE;

			Cursor cursor = null;
			if (allowed != DnDConstants.ACTION_NONE)
			{
				cursor = DragSource.DefaultMoveDrop;
			}
			else
			{
				cursor = DragSource.DefaultCopyNoDrop;
			}
			context.setCursor(cursor);
		}

		public void dragExit(DragSourceEvent e)
		{
			e.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
		}

		/**
		 * The move is done entirely by the drop target's handler, so nothing happens here.
		 */
		public void dragDropEnd(DragSourceDropEvent dsDropEvent)
		{
		}
	};

    public void setEnabled(boolean enable)
    {
        // The superclass state must change first, since setButtonStates reads isEnabled().
        super.setEnabled(enable);
        // Buttons are set straight to enable here, then narrowed by setButtonStates at the end.
        selectAllButton.setEnabled(enable);
        selectButton.setEnabled(enable);
        deselectAllButton.setEnabled(enable);
        deselectButton.setEnabled(enable);

        availableLabel.setEnabled(enable);
        selectedLabel.setEnabled(enable);
        availableList.setEnabled(enable);
        selectedList.setEnabled(enable);

        // Fixed colors replace whatever background the lists had, grey when disabled and white
        // when enabled.
        availableList.setBackground(enable ? Color.WHITE : Color.LIGHT_GRAY);
        selectedList.setBackground(enable ? Color.WHITE : Color.LIGHT_GRAY);

        setButtonStates();
    }
    
    public void setOpaque(boolean opaque)
    {
        // Whatever value is passed, the four inner panels stay non-opaque, so they never paint
        // over this component's background; init calls this only after creating the panels, which
        // this override dereferences.
        super.setOpaque(opaque);
        layoutPanelLeft.setOpaque(false);
        layoutPanelRight.setOpaque(false);
        layoutPanelSelectButtons.setOpaque(false);
        layoutPanelDeselectButtons.setOpaque(false);
    }
}
