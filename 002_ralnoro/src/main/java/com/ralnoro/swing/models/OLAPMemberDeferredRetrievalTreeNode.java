package com.ralnoro.swing.models;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.codepolicy.SubjectToChange;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;

import javax.swing.tree.MutableTreeNode;

/**
   <p>Title: OLAPMemberDeferredRetrievalTreeNode</p>
   <p>Description: This class is used in place of OLAPMemberTreeNode instances
   when the amount of nodes are expected to be large.  Using instances of this
   class will result in the model being walked only when needed, and not
   immediately. All requests for information to a node of this type will result
   in a call to its initialize method</p>
 */

@SASScope("ALL")
@SubjectToChange
public class OLAPMemberDeferredRetrievalTreeNode
		extends OLAPMemberTreeNode
{
	//Purposely set the boolean to false in the initializer
	private boolean initialized = false;
	private ValueGetter getter;

	public OLAPMemberDeferredRetrievalTreeNode()
	{
		initialized = true;
	}

	private boolean getInitialized()
	{
		return initialized;
	}

	private void setValueGetter(ValueGetter vg)
	{
		getter = vg;
		initialized = false;
	}

	/**
	 * OLAPDataSetInterface expected.
	 *
	 * @param userObject the object to be inserted - must be of type
	 * OLAPDataSetInterface
	 * @param axes the dataset that axes that need to be enumerated, e.g. AxesInterface.COLUMN_AXIS
	 * @param useDataSetTuples whether the axes themselves are shown as the
	 * top-level child nodes
	 */
	public OLAPMemberDeferredRetrievalTreeNode(OLAPDataSetInterface userObject,
											   int[] axes,
											   boolean useDataSetTuples) throws
		OLAPException
	{
		super(userObject);
		getter = new OLAPDataSetInterfaceValueGetter(userObject, axes,
			useDataSetTuples);
	}

	/**
	 * TupleElement expected
	 *
	 * @param nodeTupleElement the starting TupleElement associated with this
	 * node
	 */
	public OLAPMemberDeferredRetrievalTreeNode(TupleElementInterface
											   nodeTupleElement) throws
		OLAPException
	{
		super(nodeTupleElement);
		getter = new TupleElementValueGetter(nodeTupleElement);
	}

	/**
	 * AxisInterface expected
	 *
	 * @param axis the starting Axis associated with this node
	 */
	public OLAPMemberDeferredRetrievalTreeNode(AxisInterface axis) throws
		OLAPException
	{
		super(axis);
		getter = new AxisValueGetter(axis);
	}

	/**
	 * Used to populate the MutableTreeNode with data.  If it fails, the node
	 * will not be flagged as initialized so that the error has an opportunity
	 * to be flagged.
	 */
	private synchronized boolean doInit()
	{
		if (!initialized && getter != null)
		{
			try
			{
				initialized = true;
				getter.getValues(this);
			}
			catch (Exception e)
			{
				initialized = false;
			}
		}
		return initialized;
	}

	/**
	 * Initializes node if necessary, then returns an enumeration of the
	 * children.
	 */
	public java.util.Enumeration children()
	{
		if (!initialized)
		{
			doInit();
		}
		return super.children();
	}

	/**
	 * Initializes node if necessary, then retrieves node at specified index
	 */
	public javax.swing.tree.TreeNode getChildAt(int index)
	{
		if (!initialized)
		{
			doInit();
		}
		return super.getChildAt(index);
	}

	/**
	 * If not initialized, returns number of children that will be associated
	 * with node when its initialize method is called, otherwise return number
	 * of children for this node.
	 */
	public int getChildCount()
	{
		if (!initialized && getter != null)
		{
			return getter.getChildCount();
		}
		return super.getChildCount();
	}

	/**
	 * Initializes node if necessary, then returns index of node in the child
	 * array.
	 */
	public int getIndex(javax.swing.tree.TreeNode aChild)
	{
		if (!initialized)
		{
			doInit();
		}
		return super.getIndex(aChild);
	}

	/**
	 * Returns the parent tree node, if any.
	 */
	public javax.swing.tree.TreeNode getParent()
	{
		return super.getParent();
	}

	/**
	 * If not initialized, returns whether this node will be a leaf when
	 * initialize is called. Otherwise, returns whether this node is a leaf.
	 * This method is overridden to query the model element so that the caller
	 * knows whether a children() call will work and whether a plus or minus
	 * sign will be needed for the node in a view.
	 */
	public boolean isLeaf()
	{
		if (getter != null)
		{
			return getter.getChildCount() == 0;
		}
		return super.isLeaf();
	}

	/**
	 * Adds child to this node at the specified index <newChild> is
	 * automatically removed from its old parent, if necessary.
	 */
	public void insert(javax.swing.tree.MutableTreeNode newChild, int childIndex)
	{
		super.insert(newChild, childIndex);
	}

	/**
	 * Initializes node if necessary, then removes node at the specified index
	 */
	public void remove(int childIndex)
	{
		if (!initialized)
		{
			doInit();
		}
		super.remove(childIndex);
	}

	/**
	 * Initializes node if necessary, then removes the child from its parent
	 */
	public void remove(javax.swing.tree.MutableTreeNode aChild)
	{
		if (!initialized)
		{
			doInit();
		}
		super.remove(aChild);
	}

	/**
	 * Initializes node if necessary, then removes the receiver from its parent
	 */
	public void removeFromParent()
	{
		if (!initialized)
		{
			doInit();
		}
		super.removeFromParent();
	}

	/**
	 * Sets the parent
	 */
	public void setParent(javax.swing.tree.MutableTreeNode newParent)
	{
		super.setParent(newParent);
	}

	//DefaultMutableTreeNode overrides

	/**
	 * Initializes node if necessary, then :
	 *
	 * Creates and returns a forward breadth-first enumeration of the
	 * receivers childNodes.
	 */
	public java.util.Enumeration breadthFirstEnumeration()
	{
		if (!initialized)
		{
			doInit();
		}
		return super.breadthFirstEnumeration();
	}

	/**
	 * Initializes node if necessary, then:
	 *
	 * Creates and returns a forward depth-first enumeration of the receivers
	 * childNodes..
	 */
	public java.util.Enumeration depthFirstEnumeration()
	{
		if (!initialized)
		{
			doInit();
		}
		return super.depthFirstEnumeration();
	}

	/**
	 * Initializes node if necessary, then:
	 *
	 * Returns the child in the receiver's list of childNodes that immediately
	 * follows the specified child.
	 */
	public javax.swing.tree.TreeNode getChildAfter(javax.swing.tree.TreeNode
		aChild)
	{
		if (!initialized)
		{
			doInit();
		}
		return super.getChildAfter(aChild);
	}

	/**
	 * Initializes node if necessary, then:
	 *
	 * Returns the child in the receiver's list of childNodes that immediately
	 * precedes the specified child.
	 */
	public javax.swing.tree.TreeNode getChildBefore(javax.swing.tree.TreeNode
		aChild)
	{
		if (!initialized)
		{
			doInit();
		}
		return super.getChildBefore(aChild);
	}

	/**
	 * Initializes node if necessary, then:
	 *
	 * Returns the first child of the receiver's list of childNodes If the
	 * receiver has no childNodes, returns null.
	 */
	public javax.swing.tree.TreeNode getFirstChild()
	{
		if (!initialized)
		{
			doInit();
		}
		return super.getFirstChild();
	}

	/**
	 * Initializes node if necessary, then:
	 *
	 * Returns the leftmost leaf of the receiver's list of childNodes Returns
	 * this node if it has no childNodes.
	 */
	public javax.swing.tree.DefaultMutableTreeNode getFirstLeaf()
	{
		if (!initialized)
		{
			doInit();
		}
		return super.getFirstLeaf();
	}

	/**
	 * Initializes node if necessary, then:
	 *
	 * Returns the last child of the receiver's list of childNodes If the
	 * receiver has no childNodes, returns null.
	 */
	public javax.swing.tree.TreeNode getLastChild()
	{
		if (!initialized)
		{
			doInit();
		}
		return super.getLastChild();
	}

	/**
	 * Initializes node if necessary, then:
	 *
	 * Returns the rightmost leaf of the receiver's list of childNodes Returns
	 * this node if it has no childNodes.
	 */
	public javax.swing.tree.DefaultMutableTreeNode getLastLeaf()
	{
		if (!initialized)
		{
			doInit();
		}
		return super.getLastLeaf();
	}

	/**
	 * Initializes node if necessary, then:
	 *
	 * @return the total number of leaves that are descendants of the receiver.
	 */
	public int getLeafCount()
	{
		if (!initialized)
		{
			doInit();
		}
		return super.getLeafCount();
	}

	/**
	 * Initializes node if necessary, then:
	 *
	 * Returns the leaf after this node in a pre-order traversal of this
	 * node's tree.
	 */
	public javax.swing.tree.DefaultMutableTreeNode getNextLeaf()
	{
		if (!initialized)
		{
			doInit();
		}
		return super.getNextLeaf();
	}

	/**
	 * Initializes node if necessary, then:
	 *
	 * Returns the node that follows this node in a preorder traversal of this
	 * node's tree. Returns null if this node is the last node of the
	 * traversal.
	 */
	public javax.swing.tree.DefaultMutableTreeNode getNextNode()
	{
		if (!initialized)
		{
			doInit();
		}
		return super.getNextNode();
	}

	/**
	 * Initializes node if necessary, then: Returns the leaf before this node
	 * in a pre-order traversal of this node's tree.
	 */
	public javax.swing.tree.DefaultMutableTreeNode getPreviousLeaf()
	{
		if (!initialized)
		{
			doInit();
		}
		return super.getPreviousLeaf();
	}

	/**
	 * Initializes node if necessary, then: Returns the node that precedes
	 * this node in a pre-order traversal of this node's tree. Returns null if
	 * this node is the first node of the traversal -- the root of the tree.
	 */
	public javax.swing.tree.DefaultMutableTreeNode getPreviousNode()
	{
		if (!initialized)
		{
			doInit();
		}
		return super.getPreviousNode();
	}

	/**
	 * Initializes node if necessary, then:
	 *
	 * Returns true if anotherNode is a child of the receiver.
	 */
	public boolean isNodeChild(javax.swing.tree.TreeNode aNode)
	{
		if (!initialized)
		{
			doInit();
		}
		return super.isNodeChild(aNode);
	}

	/**
	 * Initializes node if necessary, then:
	 *
	 * Creates and returns a post-order enumeration that traverses the
	 * subtree rooted at this node.
	 */
	public java.util.Enumeration postorderEnumeration()
	{
		if (!initialized)
		{
			doInit();
		}
		return super.postorderEnumeration();
	}

	/**
	 * Initializes node if necessary, then:
	 *
	 * Creates and returns a forward pre-order enumeration that traverses the
	 * subtree rooted at this node.
	 */
	public java.util.Enumeration preorderEnumeration()
	{
		if (!initialized)
		{
			doInit();
		}
		return super.preorderEnumeration();
	}

	/**
	 * Removes all the children of this node (and their descendants).
	 */
	public void removeAllChildren()
	{
		super.removeAllChildren();
		initialized = false;
	}

	@SASScope
	private abstract class ValueGetter
		implements java.io.Serializable
	{
		public abstract void getValues(MutableTreeNode parent) throws Exception;
		public abstract int getChildCount();
	}

	@SASScope
	private class TupleElementValueGetter
		extends ValueGetter
	{
		private TupleElementInterface element;
		private int childCount;

		public TupleElementValueGetter(TupleElementInterface te)
		{
			element = te;
			childCount = -1;
		}

		public void getValues(MutableTreeNode parent) throws Exception
		{
			TupleInterface[] tuples;
			TupleElementInterface[] tupleElements;
      int min = element.getMinimumCoordinate();
      int max = element.getMaximumCoordinate();
      tuples = element.getTuple().getAxis().getTuples(min, max - min + 1);
      tupleElements = element.getTuple().getElements(0, element.getTupleElementIndex() + 1);
      int level = 0;
      for (int i = 0; i < tupleElements.length; i++)
      {
        level += tupleElements[i].getSpan();
      }
      tupleElements = OLAPMemberTreeNode.getTupleElementsForLevel(level, tuples, false, -1);
			for (int i = 0; i < tupleElements.length; i++)
			{
				if (OLAPMemberTreeNode.getChildCount(tupleElements[i]) > 0)
				{
          parent.insert(new OLAPMemberDeferredRetrievalTreeNode(tupleElements[i]), i);
				}
				else
				{
          parent.insert(new OLAPMemberTreeNode(tupleElements[i]), i);
				}
			}
		}
		public int getChildCount()
		{
			if (childCount == -1)
			{
        childCount = OLAPMemberTreeNode.getChildCount(element);
			}
			return childCount;
		}
	}

	@SASScope
	private class AxisValueGetter
		extends ValueGetter
	{
		private AxisInterface axis;
		private int childCount;

		public AxisValueGetter(AxisInterface ai)
		{
			axis = ai;
			childCount = -1;
		}
		public void getValues(MutableTreeNode parent) throws Exception
		{
			if (axis.getTupleCount() > 0)
			{
				TupleInterface[] tuples = axis.getTuples(0, -1);
				TupleElementInterface[] elements = OLAPMemberTreeNode.getTupleElementsForLevel(0, tuples, false, -1);
				for (int j = 0; j < elements.length; j++)
				{
					if (OLAPMemberTreeNode.getChildCount(elements[j]) > 0)
					{
						parent.insert(new OLAPMemberDeferredRetrievalTreeNode(elements[j]), j);
					}
					else
					{
						parent.insert(new OLAPMemberTreeNode(elements[j]), j);
					}
				}
			}
		}

		public int getChildCount()
		{
			if (childCount == -1)
			{
				try
				{
					if (axis.getTupleCount() > 0)
					{
						TupleInterface[] tuples = axis.getTuples(0, -1);
						TupleElementInterface[] elements = OLAPMemberTreeNode.getTupleElementsForLevel(0, tuples, false, -1);
						childCount = elements.length;
					}
				}
				catch (Exception e)
				{
					//There was an exception.  We don't want to throw an exception
					//out of here so just leave the value set to -1 and the caller
					//can handle the situation.
				}
			}
			return childCount;
		}
	}

	@SASScope
	private class OLAPDataSetInterfaceValueGetter
		extends ValueGetter
	{
		private OLAPDataSetInterface model;
		private int[] axesShown;
		private boolean axesVisible;
		private int childCount;

		public OLAPDataSetInterfaceValueGetter(OLAPDataSetInterface odsi,
											   int[] shownAxes,
											   boolean isAxesVisible)
		{
			model = odsi;
			axesShown = shownAxes;
			axesVisible = isAxesVisible;
			childCount = -1;
		}

		public void getValues(MutableTreeNode parent) throws Exception
		{
			AxisInterface[] axes =
				model.getResultSetMetadata().getAxes(0, -1);
			int count = 0;
			if (axesVisible) //Start with a node for each shown axis
			{
				for (int i = 0; i < axesShown.length; i++)
				{
					for (int j = 0; j < axes.length; j++)
					{
						if (axesShown[i] == axes[j].getAxisNumber())
						{
							parent.insert(new OLAPMemberDeferredRetrievalTreeNode(axes[j]),
									count++);
						}
					}
				}
			}
			else //If this is the case, we need to start with the TupleElement objects
			{
				for (int i = 0; i < axesShown.length; i++)
				{
					for (int j = 0; j < axes.length; j++)
					{
						if (axesShown[i] == axes[j].getAxisNumber())
						{
							if (axes[j].getTupleCount() > 0)
							{
								TupleInterface[] tuples = axes[j].getTuples(0, -1);
								TupleElementInterface[] elements = OLAPMemberTreeNode.getTupleElementsForLevel(0, tuples, false, -1);
								for (int k = 0; k < elements.length; k++)
								{
									if (OLAPMemberTreeNode.getChildCount(elements[k]) > 0)
									{
										parent.insert(new OLAPMemberDeferredRetrievalTreeNode(elements[k]), count++);
									}
									else
									{
										parent.insert(new OLAPMemberTreeNode(elements[k]), count++);
									}
								}
							}
						}
					}
				}
			}
		}

		public int getChildCount()
		{
			if (childCount == -1)
			{
				childCount = 0;
				try
				{
					AxisInterface[] axes =
						model.getResultSetMetadata().getAxes(0, -1);
					if (axesVisible)
					{
						for (int i = 0; i < axes.length; i++)
						{
							if (usingAxis(axes[i].getAxisNumber()))
							{
								childCount++;
							}
						}
					}
					else
					{
						int count = 0;
						for (int i = 0; i < axes.length; i++)
						{
							if (usingAxis(axes[i].getAxisNumber()))
							{
								if (axes[i].getTupleCount() > 0)
								{
									TupleInterface[] tuples = axes[i].getTuples(0, -1);
									TupleElementInterface[] elements = OLAPMemberTreeNode.getTupleElementsForLevel(0, tuples, false, -1);
									count += elements.length;
								}
							}
						}
						childCount = count;
					}
				}
				catch (OLAPException e)
				{
				}
			}
			return childCount;
		}

		private boolean usingAxis(int axis)
		{
			if (axesShown != null)
			{
				for (int i = 0; i < axesShown.length; i++)
				{
					if (axesShown[i] == axis)
					{
						return true;
					}
				}
			}
			return false;
		}
	}
}
