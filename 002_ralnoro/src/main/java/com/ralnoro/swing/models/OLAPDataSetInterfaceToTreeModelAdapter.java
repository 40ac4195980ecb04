package com.ralnoro.swing.models;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.codepolicy.SubjectToChange;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.storage.olap.embedded.OLAPDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * An adapter used to display an {@link OLAPDataSetInterface} as a {@link TreeModel}<br>.
 * This adapter creates a TreeModel from a cross-tab result set in one of the following configurations:<br><br>
 * <li>the distinct top-level tuple elements of the used axes are the root nodes</li>
 * <li>axes used can be selected with <code> setAxesUsed(int[] )</code> and the model is completely rebuilt</li>
 * <li>the axes themselves are visible and represent the root nodes</li>
 * <br>
 * In any scenario, the child nodes of a given root node are the distinct <code>TupleElement</code>s for a given 
 * depth of <code>Tuple</code>s on that axis.<br>
 * See the javadoc for <code>TupleElement</code>s <code>getName()</code> and <code>getValueAsString()</code> method
 * to determine what is actually shown in this tree adapter model.<br>
 */
@SASScope("ALL")
@SubjectToChange
public class OLAPDataSetInterfaceToTreeModelAdapter implements TreeModel, ViewDefaultModel {

	protected EventListenerList listenerList;
	protected boolean defaultModelAttached;
	protected OLAPDataSetInterface model;
	protected Object root;
    /**
     * The order of the entries decides the order of the root children. Entries that match no axis
     * number add nothing.
     */
    private int[] axesShown = new int[] { 0, 1, -1 };
    private boolean axesVisible = false;
	/**
	 * Creates an adapter that uses the default model. 
	 */
	public OLAPDataSetInterfaceToTreeModelAdapter() {
		// A null model makes setModel fall back to a new default model.
		this(null);
	}

	/**
	 * Creates a model with the <code>OLAPDataSetInterface</code> provided.
	 * @param model the <code>OLAPDataSetInterface</code> model that you want to display
	 * as a tree
	 */
	public OLAPDataSetInterfaceToTreeModelAdapter(OLAPDataSetInterface model) {

		setModel(model);
	}

    /**
     * Set the axes that are used to build the tree. The default is &#123;0, 1, -1&#125;
     * @param axes the axes to show
     */
    public void setAxesUsed(int [] axes) {
        int [] oldAxes = this.axesShown;
        this.axesShown = axes;
        // A change is fired unless both arrays are non-null and equal by content. Setting to or
        // from null always fires.
        if (!(oldAxes == null || this.axesShown == null) &&
            Arrays.equals(oldAxes, this.axesShown))
            return;
        // The path holds only the root, since getParent returns null for it.
        this.fireTreeStructureChanged(this, new Object [] { this.getPathToRoot(getRoot())}, null, null);
        
    }

    /**
     * Return what axis are displayed.
     * @return int[] the axes that are displayed in the tree
     */
    public int [] getAxesUsed() {
        return this.axesShown;
    }

    /**
     * Determine whether or not the axes are visible.
     * @return boolean <code>true</code> or <code>false</code>if the axes are visible.
     */
    public boolean isAxesVisible () {
        return this.axesVisible;
    }

    /**
     * Set whether or not the axes are visible. False by default.
     * @param axesVisible boolean <code>true</code> or <code>false</code> if the axes are visible or if the model
     * is built with only the axes as root nodes.
     */
    public void setAxesVisible (boolean axesVisible) {
        if (this.axesVisible != axesVisible) {
            this.axesVisible = axesVisible;
            this.fireTreeStructureChanged(this, new Object [] { this.getPathToRoot(getRoot())}, null, null);
        }
    }

    /**
	 * Returns the model used to accumulate data for the viewer.
	 * @return model - the model passed in
	 */
	public OLAPDataSetInterface getModel() {
		return model;
	}

	/**
	 * Sets the OLAPDataSetInterface model.
	 * @param newModel the model to use. If <code>null</code> a default model will be used.
	 */
	public void setModel(OLAPDataSetInterface newModel) {

		boolean defaultModelUsed = false;

		if (newModel == null) {
			defaultModelUsed = true;
			newModel = newDefaultModel();
		}

		// Nothing is rebuilt or fired when the same instance is set again.
		if (model != newModel) {

			OLAPDataSetInterface oldModel = model;
			model = newModel;
            
            try {
                // The root is the cube name when there is one, otherwise the model itself. Nodes
                // are compared with the root by identity, so callers must pass back the exact
                // object getRoot() returns.
                String cubeName = newModel.getCubeName();
                if (cubeName != null)
                setRoot(newModel.getCubeName());
                else
                    setRoot(newModel);
            } catch (OLAPException ex) {
                setRoot(newModel);
            }

			// The flag is cleared only for a caller-supplied model; newDefaultModel() has already
			// set it for the default one.
			if (!defaultModelUsed)
				setDefaultModelAttached(false);
			fireTreeStructureChanged(this, new Object [] { getRoot() }, null, null);
		}
	}

	protected OLAPDataSetInterface newDefaultModel() {
		// The flag is set before construction, so it stays true even when construction fails and
		// null is returned.
		setDefaultModelAttached(true);
		try {
			return new OLAPDataSet();

		} catch (OLAPException ex) {
			ex.printStackTrace();
		}
		// Reached only when constructing the OLAPDataSet throws.
		return null;
	}

    /**
     * Determine whether or not the default model associated with this model is used.
     * @return boolean <code>true</code> if the default model is used.
     */
	public boolean isDefaultModelAttached() {
		return defaultModelAttached;
	}

	protected void setDefaultModelAttached(boolean defaultModelUsed) {
		if (defaultModelUsed != defaultModelAttached)
			defaultModelAttached = defaultModelUsed;
	}

    /**
     * Returns the root of the tree.
     *
     * @return The root node.
     * @see TreeModel#getRoot()
     */
    public Object getRoot() {
        return this.root;
    }

    public void setRoot(Object root) {
        this.root = root;
    }
    /**
     * Returns the number of distinct child <code>TupleElements</code> of a tuple element or an axis.
     * For the root node this is the number of used axes when the axes are visible, otherwise
     * the number of distinct top-level <code>TupleElements</code> of the used axes.
     * @param parent the Object that we want the children of.
     * @return int the number of children of the object.
     * @see javax.swing.tree.TreeModel#getChildCount(java.lang.Object)
     */
    public int getChildCount(Object parent) {
	  int childCount = 0;
	  try {
          if (parent instanceof TupleElementInterface) {
              TupleElementInterface element = (TupleElementInterface)parent;
              int min = element.getMinimumCoordinate();
              int max = element.getMaximumCoordinate();
              // Only the tuples whose coordinates this element covers are scanned. Min 4 and max 6
              // give 3 tuples starting at coordinate 4.
              TupleInterface[] tuples =
                  (element.getTuple().getAxis().getTuples(min, (max-min)+1));
              
              // The level of the children is the sum of the spans of this element and all elements
              // before it in its tuple. For an element at index 1, spans 1 and 2 give level 3.
              TupleElementInterface[] elements = (element.getTuple()).getElements(0, element.getTupleElementIndex() + 1);
              int level = 0;
              for (int i = 0; i < elements.length; i ++)
                  level += elements[i].getSpan();
              elements = this.getTupleElementsForLevel(level, tuples, false, -1);  
              childCount = elements.length;
          } else if (parent instanceof AxisInterface) {
                AxisInterface axis = (AxisInterface)parent;
                if (axis.getTupleCount() > 0) {
                  TupleInterface[] tuples = axis.getTuples(0, -1);
                  TupleElementInterface[] el = this.getTupleElementsForLevel(0, tuples, false, -1);  
                  childCount = el.length;
                }
          } else if (parent == this.getRoot()) {
              // Root children are either the used axes or the top-level elements of every used
              // axis that has tuples, depending on isAxesVisible(). This count must agree with the
              // numbering in getChild and getIndexOfChild.
              AxisInterface[] axes = this.model.getResultSetMetadata().getAxes(0, -1);
              if (isAxesVisible()) {
                  for (int i = 0 ; i < axes.length; i ++)
                      if (this.usingAxis(axes[i].getAxisNumber()))
                          childCount ++;
              } else {
                  int count = 0;
                  for (int i = 0 ; i < axes.length; i ++) {
                      if (this.usingAxis(axes[i].getAxisNumber()) && axes[i].getTupleCount() > 0) {
                          TupleInterface[] tuples = axes[i].getTuples(0, -1);
                          TupleElementInterface[] el = this.getTupleElementsForLevel(0, tuples, false, -1);  
                          count += el.length;
                      }
                  }
                  childCount = count;
              }
          }
	  } catch (OLAPException ex) {
		  // On failure the count gathered so far is returned.
		  ex.printStackTrace();
	  }
	    
    	return childCount;
    }

    /**
     * Returns the child of the given parent at the given index.
     * @param parent the Object that we want the children of.
     * @param index int The index of the child that we want the Object for
     * @return an Object the child of the object that is of interest.
     * @see javax.swing.tree.TreeModel#getChild(java.lang.Object, int)
     */
    public Object getChild(Object parent, int index) {
    	Object ret = null;
    	try {
    		if (parent instanceof TupleElementInterface) {
                TupleElementInterface element = (TupleElementInterface)parent;
                int min = element.getMinimumCoordinate();
                int max = element.getMaximumCoordinate();
                TupleInterface[] tuples =
                    (element.getTuple().getAxis().getTuples(min, (max-min)+1));
                
                TupleElementInterface[] elements = (element.getTuple()).getElements(0, element.getTupleElementIndex() + 1);
                int level = 0;
                for (int i = 0; i < elements.length; i ++)
                    level += elements[i].getSpan();
                elements = this.getTupleElementsForLevel(level, tuples, false, -1);  
                // index must be below getChildCount(parent); this branch has no range check.
                ret = elements[index];
    		} else if (parent instanceof AxisInterface) {
    			AxisInterface axis = (AxisInterface)parent;
    			if (axis.getTupleCount() > 0) {
		    		TupleInterface[] tuples = axis.getTuples(0, -1);
		    		TupleElementInterface[] el = this.getTupleElementsForLevel(0, tuples, false, -1);
		    		// An index past the end returns null.
		    		if (el.length > index)
		    			ret = el[index];
    			}
    		} else if (parent == this.getRoot()) {
                AxisInterface[] axes = this.model.getResultSetMetadata().getAxes(0, -1);
                if (isAxesVisible()) {
                    int count = 0;
                    // Axes come back in axesShown order, so the order of that array sets the order
                    // of the root nodes.
                    for (int i = 0 ; i < this.axesShown.length; i ++) {
                      for (int j = 0; j < axes.length; j ++) {
                          if (this.axesShown[i] == axes[j].getAxisNumber()) {
                              if (index == count)
                                  return axes [j];
                              else
                                  count ++;
                          }
                      }
                    }
                } else {
                    int count = 0;
                    // Children of the root are numbered flat across axes in axesShown order. If
                    // axis 0 gives 3 distinct elements and axis 1 gives 2, index 4 is the second
                    // element of axis 1 (4 - 3 = 1).
                    for (int i = 0 ; i < this.axesShown.length; i ++) {
                      for (int j = 0; j < axes.length; j ++) {
                          if ((this.axesShown[i] == axes[j].getAxisNumber()) && (axes[j].getTupleCount() > 0)) {
                              TupleInterface[] tuples = axes[j].getTuples(0, -1);                              
                              TupleElementInterface[] elements = this.getTupleElementsForLevel(0, tuples, false, -1);  
                              if (index < elements.length + count)
                                  return elements [index - count];
                              count += elements.length;
                          }
                      }
                    }
                }
    		}
    	} catch (OLAPException ex) {
    		// On failure null is returned.
    		ex.printStackTrace();
    	}
		return ret;
    }

    /**
     * Returns the index of a <code>TupleElement</code> or axis child within its parent, or -1 if it is not found.
     * @param parent the parent node.
     * @param child the child node whose index is wanted.
     * @return int the index of the child, or -1.
     * @see javax.swing.tree.TreeModel#getIndexOfChild(java.lang.Object, java.lang.Object)
     */
    public int getIndexOfChild(Object parent, Object child) {
        if (parent != null && child != null) {
            if (child instanceof TupleElementInterface) {
                try {
                    if (parent instanceof TupleElementInterface) {
                        TupleElementInterface pElement = (TupleElementInterface)parent;
                        TupleElementInterface cElement = (TupleElementInterface)child;
                        int min = pElement.getMinimumCoordinate();
                        int max = pElement.getMaximumCoordinate();
                        TupleInterface[] tuples =
                            (pElement.getTuple().getAxis().getTuples(min, (max-min)+1));

                        TupleElementInterface[] elements = (pElement.getTuple()).getElements(0, pElement.getTupleElementIndex() + 1);
                        int level = 0;
                        for (int i = 0; i < elements.length; i ++)
                            level += elements[i].getSpan();
                        elements = this.getTupleElementsForLevel(level, tuples, false, -1);
                        for (int i = 0; i < elements.length; i ++) {
                            // Matching is by identity, against the representatives returned by
                            // getTupleElementsForLevel.
                            if (elements[i] == cElement)
                                return i;
                        }
                        return -1;
                    }
                    if (parent instanceof AxisInterface) {
                        AxisInterface axis = (AxisInterface)parent;
                        if (axis.getTupleCount() > 0) {
                            TupleInterface[] tuples = axis.getTuples(0, -1);
                            TupleElementInterface[] elements = this.getTupleElementsForLevel(0, tuples, false, -1);
                            for (int k = 0; k < elements.length; k ++) {
                                if (elements[k] == child)
                                    return k;
                            }
                        }
                        return -1;
                    }
                    // Elements under the root are numbered flat across axes the same way getChild
                    // does, whether or not the axes are visible.
                    if (parent == this.getRoot()) {
                        AxisInterface[] axes = this.model.getResultSetMetadata().getAxes(0, -1);
                        int count = 0;
                        for (int i = 0 ; i < this.axesShown.length; i ++) {
                          for (int j = 0; j < axes.length; j ++) {
                              if ((this.axesShown[i] == axes[j].getAxisNumber()) && (axes[j].getTupleCount() > 0)) {
                                  TupleInterface[] tuples = axes[j].getTuples(0, -1);
                                  TupleElementInterface[] elements = this.getTupleElementsForLevel(0, tuples, false, -1);
                                  for (int k = 0; k < elements.length; k ++) {
                                      if (elements[k] == child)
                                          return count + k;
                                  }
                                  count += elements.length;
                              }
                          }
                        }
                    }
                    return -1;
                } catch (OLAPException ex) {
                    ex.printStackTrace();
                    return -1;
                }
            } else if (child instanceof AxisInterface && parent == this.getRoot()) {
                try {
                    AxisInterface[] axes = this.model.getResultSetMetadata().getAxes(0, -1);
                    int count = 0;
                    for (int i = 0 ; i < this.axesShown.length; i ++) {
                      for (int j = 0; j < axes.length; j ++) {
                          if (this.axesShown[i] == axes[j].getAxisNumber()) {
                              if (axes[j] == child)
                                  return count;
                              count ++;
                          }
                      }
                    }
                } catch (OLAPException ex) {
                    ex.printStackTrace();
                }
                return -1;
            }
        }
        return -1;
    }
    
    /**
     * Decide whether a node is a leaf.
     * @param object the Object that is to be tested as to whether it is a leaf or not.
     * @see javax.swing.tree.TreeModel#isLeaf(java.lang.Object)
     */
    public boolean isLeaf(Object object) {
        try {
        	if (object instanceof TupleElementInterface) {
        	    TupleElementInterface element = ((TupleElementInterface)object);
	            // An element is a leaf when it is the last element of its tuple.
	            if ((element.getTupleElementIndex() + 1) == element.getTuple().getTupleDepth())
	                return true;
	            else
	                return false;
        	} else if (object instanceof AxisInterface) {
        		if (((AxisInterface)object).getTupleCount() == 0)
        			return true;
        		else
        			return false;
        	} else if (object == this.getRoot()) {
				// With axes visible, the root is a leaf when no axesShown entry matches an axis.
				// With axes hidden, it is a leaf when no matching axis has tuples. The break
				// counts each axesShown entry at most once.
				AxisInterface[] axes = this.model.getResultSetMetadata().getAxes(0, -1);
				int count = 0;
				if (isAxesVisible()) {
					for (int i = 0 ; i < this.axesShown.length; i ++) {
					  for (int j = 0; j < axes.length; j ++) {
						  if (this.axesShown[i] == axes[j].getAxisNumber()) {
                                count ++;
                                break;
						  }
					  }
					}
					if (count == 0)
					    return true;
					else
					    return false;
				} else {
				    for (int i = 0 ; i < this.axesShown.length; i ++) {
                      for (int j = 0; j < axes.length; j ++) {
                          if (this.axesShown[i] == axes[j].getAxisNumber()) {
                              if (axes[j].getTupleCount() > 0) {
                                  count ++;
                                  break;
                              }
                          }
                      }
				    }
                    if (count == 0)
                        return true;
                    else
                        return false;
				}
			}
	        else
	        	return false;
		} catch (OLAPException ex) {
			// On failure the node is reported as a non-leaf.
			ex.printStackTrace();
		}
		return false;
    }

    /**
     * This model is not editable so nothing gets done in this method.
     * @param path the <code>TreePath</code> to the node that was changed.
     * @param newValue the new value of the object associated with that node.
     * @see javax.swing.tree.TreeModel#valueForPathChanged(javax.swing.tree.TreePath, java.lang.Object)
     * @see javax.swing.tree.TreePath
     */
    public void valueForPathChanged(TreePath path,Object newValue){}


	/**
	 * Adds a listener.<p>
	 * 
	 * This initializes the listenerList if necessary.
	 * 
	 * @param l
	 *            structural change listener.
	 */
	public void addTreeModelListener(TreeModelListener l) {
		// The fire methods also create the list on demand, so they work before any listener is
		// added.
		if (listenerList == null)
			listenerList = new javax.swing.event.EventListenerList();

		listenerList.add(TreeModelListener.class, l);
	}
    /**
     * Removes a TreeModelListener
     * 
     * @param l
     *            structural change listener to remove.
     */
	public void removeTreeModelListener(TreeModelListener l) {
		if (listenerList != null)
			listenerList.remove(TreeModelListener.class, l);
	}

    /**
     * Returns false when axesShown is null, so getChildCount then counts no axes.
     */
    private boolean usingAxis (int axis) {
        if (this.axesShown != null) {           
            for (int i = 0; i < this.axesShown.length; i ++) {
                if (axesShown[i] == axis) 
                    return true;
            }
        }
        return false;
    }

    /**
     * Parents are prepended until getParent returns null, so the path starts at the root or at the
     * first node without a parent.
     */
    public TreePath getPathToRoot (Object node) {
        List list = new ArrayList();
        list.add (node);
        while ((node = this.getParent(node)) != null)
            list.add (0, node);
        return new TreePath(list.toArray());
    }

    public Object getParent(Object child) {
        if (this.getRoot() == child)
            return null;
        if (child instanceof TupleElementInterface) {
            try {
                TupleElementInterface element = (TupleElementInterface)child;
                int elementIndex = element.getTupleElementIndex();
                if (elementIndex == 0) // first elements hang directly off the root
                    return getRoot();
                TupleInterface tuple = element.getTuple();
                // Otherwise the parent is the previous element of the same tuple.
                return ((tuple.getElements(elementIndex-1, 1)) [0]);
            } catch (OLAPException ex) {
                ex.printStackTrace();
            }
        }
        // Axes and other objects have no parent here, so getPathToRoot gives them a path holding
        // only the node itself.
        return null;
    }

    protected void fireTreeNodesChanged(Object source, Object[] path,
                                      int[] childIndices, 
                                      Object[] children) {
        // Guaranteed to return a non-null array
        if (listenerList == null)
            listenerList = new javax.swing.event.EventListenerList();

        Object[] listeners = listenerList.getListenerList();
        TreeModelEvent e = null;
        
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==TreeModelListener.class) {
                // Lazily create the event:
                if (e == null)
                    e = new TreeModelEvent(source, path, 
                                           childIndices, children);
                ((TreeModelListener)listeners[i+1]).treeNodesChanged(e);
            }          
        }
    }

    protected void fireTreeNodesInserted(Object source, Object[] path,
                                       int[] childIndices, 
                                       Object[] children) {
        // Guaranteed to return a non-null array
        if (listenerList == null)
            listenerList = new javax.swing.event.EventListenerList();

        Object[] listeners = listenerList.getListenerList();
        TreeModelEvent e = null;
        
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==TreeModelListener.class) {
                // Lazily create the event:
                if (e == null)
                    e = new TreeModelEvent(source, path, 
                                           childIndices, children);
                ((TreeModelListener)listeners[i+1]).treeNodesInserted(e);
            }          
        }
    }

    protected void fireTreeNodesRemoved(Object source, Object[] path,
                                      int[] childIndices, 
                                      Object[] children) {
        // Guaranteed to return a non-null array
        if (listenerList == null)
            listenerList = new javax.swing.event.EventListenerList();

        Object[] listeners = listenerList.getListenerList();
        TreeModelEvent e = null;
        
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==TreeModelListener.class) {
                // Lazily create the event:
                if (e == null)
                    e = new TreeModelEvent(source, path, 
                                           childIndices, children);
                ((TreeModelListener)listeners[i+1]).treeNodesRemoved(e);
            }          
        }
    }

    /**
     * The setters call this with the root path so listeners reload everything below it.
     */
    protected void fireTreeStructureChanged(Object source, Object[] path,
                                        int[] childIndices, 
                                        Object[] children) {
        // Guaranteed to return a non-null array
        if (listenerList == null)
            listenerList = new javax.swing.event.EventListenerList();

        Object[] listeners = listenerList.getListenerList();
        TreeModelEvent e = null;
        
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==TreeModelListener.class) {
                // Lazily create the event:
                if (e == null)
                    e = new TreeModelEvent(source, path, 
                                           childIndices, children);
                ((TreeModelListener)listeners[i+1]).treeStructureChanged(e);
            }          
        }
    }

    /**
     * Returns the distinct elements found at the given level across the tuples, in tuple order.
     * Every caller here passes false and -1.
     */
    private TupleElementInterface [] getTupleElementsForLevel (int level, TupleInterface[] tuples, boolean includeDuplicates, int count) throws OLAPException {
        int nTuples = tuples.length;
        List elements = new ArrayList(nTuples);
        TupleElementInterface [] tupleElements = new TupleElementInterface[nTuples];
        List elemNames = new ArrayList (nTuples);
        // Level 0 always takes each tuple's first element, ignoring spans. A count other than -1
        // that is smaller than the tuple count limits how many tuples are read.
        if (level == 0) {
           if (count != -1)
                if (count < nTuples)
                    nTuples = count;
            for (int i = 0; i < nTuples; i ++) {
                TupleElementInterface tElement = (tuples[i].getElements(0, 1)) [0];
                if (includeDuplicates || (!includeDuplicates && !elemNames.contains (tElement.getName()))) {
                    elements.add (tElement);
                    elemNames.add (tElement.getName());
                }
            }
            tupleElements = new TupleElementInterface[elements.size()];
            System.arraycopy (elements.toArray(), 0, tupleElements, 0, elements.size());
            return tupleElements;
        }
        // When count is -1 the counter starts at minus the tuple count, so it is at most -1 before
        // the last tuple is checked and the count limit below never stops the scan. For 3 tuples
        // it starts at -3. Any other count starts at zero.
        int currentCount = (count == -1 ? nTuples*-1: 0); 
        for (int i = 0; i < nTuples; i ++) {
            tupleElements = tuples[i].getElements(0, -1);
            int nElements = tupleElements.length;
            int relativeIndex = 0;
            for (int index = 0; index < nElements-1 && currentCount <= count; index ++) {
                relativeIndex += tupleElements[index].getSpan();
                // relativeIndex is the sum of the spans of elements 0..index, so the element after
                // index sits at that level. With spans 1,1,1 and level 2, index 1 gives a sum of 2
                // and element 2 is taken. Elements with zero span are skipped. Once the sum passes
                // the level, the tuple has no element there.
                if (relativeIndex == level && tupleElements[index+1].getSpan() > 0) {
                    TupleElementInterface tupleElement = null;
                    // Duplicates are detected by getName(), so the first element seen with a name
                    // stands for all later ones. The identity checks in getIndexOfChild only find
                    // that first instance.
                    if (includeDuplicates || (!includeDuplicates && !elemNames.contains (tupleElements[index+1].getName()))) {
                        elements.add (tupleElements[index+1]);
                        elemNames.add (tupleElements[index+1].getName());
                    }
                    currentCount ++;
                    break;
                } else if (relativeIndex > level)
                    break;
            }
        }
        tupleElements = new TupleElementInterface [elements.size()];
        System.arraycopy (
                (TupleElementInterface[])elements.toArray(new TupleElementInterface[0]), 
                0, tupleElements, 0, elements.size());
        return tupleElements;        
    }
}
