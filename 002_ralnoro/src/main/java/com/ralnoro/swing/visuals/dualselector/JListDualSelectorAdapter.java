/*
 * Wraps a Swing JList so that a dual-selector parent, which the code casts to BaseDualSelector,
 * can read, select, add, remove and reorder the list's items, and can drag items between its two
 * lists. Most data methods re-read the JList's current model and branch on whether it is a
 * DefaultListModel or a CollectionToListModelAdapter. Drag state is shared through the parent:
 * dragGestureRecognized records the component that started the drag, and drop compares against it.
 * drop then asks the parent to transfer items in a direction chosen by whether this adapter is the
 * parent's sourceAdapter.
 */
package com.ralnoro.swing.visuals.dualselector;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.swing.models.CollectionToListModelAdapter;
import com.ralnoro.swing.visuals.util.DNDObject;
import com.ralnoro.util.JavaCollectionPermuter;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

@SASScope(value="ALL")
public class JListDualSelectorAdapter implements DualSelectorV2Interface, DualSelectorUpDownInterface,
		DropTargetListener,DragSourceListener,DragGestureListener {

	/**
	 * Cached model, re-read from the JList at the start of most methods so that a model swapped
	 * onto the list afterwards is picked up.
	 */
	private ListModel listModel;

	protected JList component;
	protected JScrollPane containerComponent;

	// Parent JComponent
	protected JComponent parentSelector;
	
	public DropTarget dropTarget = null;
	public DragSource dragSource = null;

	public JListDualSelectorAdapter(JComponent parent) {
		this(new JList(),parent);
	}

	public JListDualSelectorAdapter(JList list, JComponent parent) {
		// Set the base UI component
		component = list;
		parentSelector = parent;
		containerComponent = new JScrollPane(list);
		listModel = component.getModel();
		// At design time no drag-and-drop listeners are registered, and the parent's drag-and-drop
		// flag is switched off instead.
		if (!((BaseDualSelector) parentSelector).isDesignTime()){
		    new DropTarget(component,this);
	        dragSource = new DragSource();
	        // The recognizer calls dragGestureRecognized on this adapter when a copy or move drag
	        // starts on the list.
	        dragSource.createDefaultDragGestureRecognizer(component, DnDConstants.ACTION_COPY_OR_MOVE, this);
		} else {
		    ((BaseDualSelector) parentSelector).setDragAndDropEnabled(false);
		}
	}

	public void clearSelections() {
		component.clearSelection();
	}
	
	public int getCount() {
		return component.getModel().getSize();
	}

	public int getSelectedCount() {
		// Counts through getSelectedItems, so selected indices that fall outside the model are not
		// counted.
		List list = getSelectedItems();
		return list.size();
	}

	public int getLastSelectedIndex() {
		return component.getMaxSelectionIndex();
	}

	public void setSelectedIndex(int index) {
		component.setSelectedIndex(index);
		component.ensureIndexIsVisible(index);
	}

	@SASScope()
	public void setSelectedIndices(int[] indices) {
		// A null or empty array leaves the current selection unchanged; otherwise the list scrolls
		// to the first given index.
		if (indices != null) {
			if (indices.length > 0) {
			   component.setSelectedIndices(indices);
			   component.ensureIndexIsVisible(indices[0]);
			}
		}
	}

	@SuppressWarnings("rawtypes")
	@SASScope()
	public void setSelectedValues(List values) {
		listModel = component.getModel();
		// Each value is matched by equals against the model in a linear search, and its index is
		// stored at the value's own position. For example, model [a,b,c] with values [c,x] gives
		// indices [2,-1], because x stays at the -1 written on its last failed comparison.
		if (listModel != null && values != null) {
			int listModelSize = listModel.getSize();
			int valuesSize = values.size();
			int[] selectedIndices = new int[valuesSize];
			for (int valueIndex = 0; valueIndex < valuesSize; valueIndex++) {
				Object value = values.get(valueIndex);
				if (value != null) {
					for (int modelIndex = 0; modelIndex < listModelSize; modelIndex++) {
						if (value.equals(listModel.getElementAt(modelIndex))) {
							selectedIndices[valueIndex] = modelIndex;
							break;
						} else {
							selectedIndices[valueIndex] = -1;
						}
					}
				}
			}
			setSelectedIndices(selectedIndices);
		}
	}

	public JComponent getComponent() {
		return component;
	}

	public JComponent getContainerComponent() {
		return containerComponent;
	}

	@SuppressWarnings("rawtypes")
	public List getSelectedItems() {
		listModel = component.getModel();
		List selectedItems = new ArrayList();
		// An empty model yields an empty list, and any selected index that the model rejects with
		// ArrayIndexOutOfBoundsException is skipped.
		if (listModel != null && listModel.getSize() > 0) {
			int[] selectedIndexes = component.getSelectedIndices();
			int cnt = selectedIndexes.length;
			for (int ii = 0; ii < cnt; ii++) {
				try {
					selectedItems.add(listModel.getElementAt(selectedIndexes[ii]));
				} catch (ArrayIndexOutOfBoundsException t) {
				}
			}
		}
		return selectedItems;
	}

	@SuppressWarnings("rawtypes")
	public List getAllItems() {
		listModel = component.getModel();
		List allItems = new ArrayList();
		// getCount is re-evaluated on each pass, so the loop reads the model's size at every step.
		for (int ii = 0; ii < getCount(); ii++) {
			allItems.add(listModel.getElementAt(ii));
		}
		return allItems;
	}
	
	/**
	 * Return all items that are moveable in the order they are to be displayed
	 * 
	 */
	public List getAllMoveableItems() {
		return getAllItems();
	}

	@SuppressWarnings("rawtypes")
	public void addItems(List newItems) {
		listModel = component.getModel();
		// Any model that is not a DefaultListModel is cast to CollectionToListModelAdapter. Its
		// backing collection is changed directly, and refresh is then called so the list shows the
		// change.
		if (listModel instanceof DefaultListModel) {
			for (int j = 0; j < newItems.size(); j++) {
				((DefaultListModel) listModel).addElement(newItems.get(j));
			}
		} else {
			((CollectionToListModelAdapter) listModel).getModel().addAll(newItems);
			((CollectionToListModelAdapter) listModel).refresh();
		}
	}

	@SuppressWarnings("rawtypes")
	public void removeItems(List removeItems) {
		listModel = component.getModel();
		int size = removeItems.size();
		if (listModel instanceof DefaultListModel) {
			// A removal list whose size equals the model's size is taken to mean every item, and
			// the model is cleared without comparing contents.
			if (size == listModel.getSize()) {
				((DefaultListModel) listModel).clear();
			} else {
				// Each item is located with indexOf; for an item that is absent that gives -1, and
				// removeElementAt then throws.
				for (int j = 0; j < removeItems.size(); j++) {
					((DefaultListModel) listModel).removeElementAt(((DefaultListModel) listModel).indexOf(removeItems.get(j)));
				}
			}
		} else {// CollectionToListModelAdapter
			if (size == listModel.getSize()) {
				((CollectionToListModelAdapter) listModel).getModel().clear();
			} else {
				((CollectionToListModelAdapter) listModel).getModel().removeAll(removeItems);
			}
			((CollectionToListModelAdapter) listModel).refresh();
		}
	}

	public boolean isInAdapter(Object item) {
		listModel = component.getModel();
		boolean value = false;
		// Model types other than the two handled here always report false.
		if (listModel instanceof DefaultListModel) {
			value = ((DefaultListModel) listModel).contains(item);
		} else if (listModel instanceof CollectionToListModelAdapter) {
			if (((CollectionToListModelAdapter) listModel).getModel() instanceof Collection) {
				value = ((CollectionToListModelAdapter) listModel).getModel().contains(item);
			}
		}
		return value;
	}

	public int[] getSelectedIndices() {
		return component.getSelectedIndices();
	}

	public void moveItems(int[] selectedIndices, int offset) {
		@SuppressWarnings({"rawtypes","unchecked"})
		List dataToMove = new ArrayList();
		listModel = component.getModel();
		try {
			// A DefaultListModel is copied into a new list. For the adapter, its backing List is
			// permuted in place.
			if (listModel instanceof DefaultListModel) {
				Object[] objects = ((DefaultListModel) listModel).toArray();
				for (int i = 0; i < objects.length; i++) {
					dataToMove.add(objects[i]);
				}
			} else if (listModel instanceof CollectionToListModelAdapter) {
				if (((CollectionToListModelAdapter) listModel).getModel() instanceof Collection) {
					
					dataToMove = (List) ((CollectionToListModelAdapter) listModel).getModel();
				}
			}

			if (dataToMove != null) {
				// A single index uses the single-position overload of the permuter; several
				// indices use the array overload.
				if (selectedIndices.length == 1)
					JavaCollectionPermuter.move(dataToMove, selectedIndices[0], offset);
				else
					JavaCollectionPermuter.move(dataToMove, selectedIndices, offset);
				// The caller's array is shifted in place. For example, indices [1,2] with offset
				// -1 become [0,1] and are reselected.
				for (int i = 0; i < selectedIndices.length; i++) {
					selectedIndices[i] += offset;
				}
				component.setSelectedIndices(selectedIndices);
			}
		}catch (IllegalArgumentException iae){
			if (listModel instanceof DefaultListModel) {
				for (int i = 0; i < dataToMove.size(); i++) {
					((DefaultListModel) listModel).setElementAt(dataToMove.get(i),i);					
				}				
				return;
			} else if (listModel instanceof CollectionToListModelAdapter) {
				if (((CollectionToListModelAdapter) listModel).getModel() instanceof Collection) {
					((CollectionToListModelAdapter) listModel).setModel(dataToMove);
				}				
			}
			return;
		} catch (Throwable t){
			if (listModel instanceof DefaultListModel) {
				for (int i = 0; i < dataToMove.size(); i++) {
					((DefaultListModel) listModel).setElementAt(dataToMove.get(i),i);					
				}
			} else if (listModel instanceof CollectionToListModelAdapter) {
				if (((CollectionToListModelAdapter) listModel).getModel() instanceof Collection) {
					((CollectionToListModelAdapter) listModel).setModel(dataToMove);
				}				
			}
			throw t;
		}
		
		// After a successful move the permuted order replaces the model contents, element by
		// element or as a new adapter model.
		if (listModel instanceof DefaultListModel) {
			for (int i = 0; i < dataToMove.size(); i++) {
				((DefaultListModel) listModel).setElementAt(dataToMove.get(i),i);					
			}				
		} else if (listModel instanceof CollectionToListModelAdapter) {
			if (((CollectionToListModelAdapter) listModel).getModel() instanceof Collection) {
				((CollectionToListModelAdapter) listModel).setModel(dataToMove);
			}				
		}				
	}

	public boolean isSelectedIndex(int index) {
		return component.isSelectedIndex(index);
	}

	public boolean canMove(int[] indices, int offset) {
		// Return false if we are at the top and we are trying to move up or if
		// we are at the bottom and trying to move down
		boolean returnValue = false;
		// Only offsets of -1 and 1 can return true. The indices argument is not used; the check
		// looks only at whether the first or last row is selected. For example, with 5 rows, row 4
		// selected and offset 1, the result is false.
		if (offset == -1 && !isSelectedIndex(0))
			returnValue = true;
		if (offset == 1 && !isSelectedIndex(getCount() - 1))
			returnValue = true;
		return returnValue;
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		// When drag-and-drop is disabled the drag is neither accepted nor rejected here.
		if (((BaseDualSelector) parentSelector).isDragAndDropEnabled()) {
			dtde.acceptDrag(DnDConstants.ACTION_MOVE);
		}

	}

	@Override
	public void dragExit(DropTargetEvent dte) {
		
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {

	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		if (((BaseDualSelector) parentSelector).isDragAndDropEnabled()) {
			// A drop onto the same list that started the drag is rejected, using the initiator
			// stored by dragGestureRecognized.
			if (((BaseDualSelector) parentSelector).dragGestureInitiator == dtde.getDropTargetContext().getComponent()){
				// we reject the drop in the Component that initiated the drag
				dtde.rejectDrop();
			} else {
				Transferable transferable = dtde.getTransferable();
				// Only the data flavor is checked; the dragged items are not read from the
				// transferable here.
				if (transferable.isDataFlavorSupported(DNDObject.dndObjectDataFlavor)) {
					dtde.acceptDrop(DnDConstants.ACTION_MOVE);
					
					// When this adapter is the parent's source list, the drop came from the other
					// list, so target items are transferred; otherwise source items are
					// transferred.
					if (((BaseDualSelector) parentSelector).sourceAdapter == this){
						((BaseDualSelector) parentSelector).transferTargetItems();
					} else {
						((BaseDualSelector) parentSelector).transferSourceItems();
					}
	
					dtde.getDropTargetContext().dropComplete(true);
				} else {
					dtde.rejectDrop();
				}
			}
		}
		
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
		
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {
		((BaseDualSelector) parentSelector).dragGestureInitiator =  dge.getComponent();
		//check if dragndrop is enabled
		if (((BaseDualSelector) parentSelector).isDragAndDropEnabled()){
			List selected = getSelectedItems();
			if (selected != null){	
				DNDObject items = new DNDObject();
				for (int i = 0; i < selected.size(); i++) {
					items.add(selected.get(i));
				}
				// Starts a move drag that carries the selected items, with this adapter receiving
				// the drag source events.
				dragSource.startDrag(dge,DragSource.DefaultMoveDrop, items, this);
			}
		}
		
	}

	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {
		// Source-side callbacks take no action; the transfer itself is carried out by drop on the
		// receiving list.
		if (dsde.getDropSuccess()){
		}
		
	}

	@Override
	public void dragEnter(DragSourceDragEvent dsde) {
		
	}

	@Override
	public void dragExit(DragSourceEvent dse) {
		
	}

	@Override
	public void dragOver(DragSourceDragEvent dsde) {
		
	}

	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {
		
	}

}
