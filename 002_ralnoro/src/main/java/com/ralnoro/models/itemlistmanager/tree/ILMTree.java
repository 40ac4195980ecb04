/*
 * Keeps a boolean expression as a flat table with one ItemData per row in column 0, and rebuilds
 * it as an ILMTreeNode tree on demand. Each row holds the logical condition that joins it to the
 * row above and a reference to its innermost GroupInfo. Groups form their own hierarchy rooted at
 * defaultGroup, and a row belongs to a group when that group lies on the row's parent chain.
 * setRoot flattens a tree into rows and groups, and getRootNode condenses them back by operator
 * precedence and group nesting. Grouping, negation, move and delete methods edit rows and groups
 * in between and report to ILMModelListener instances.
 */
package com.ralnoro.models.itemlistmanager.tree;

import com.ralnoro.models.itemlistmanager.ILMTableModel;
import com.ralnoro.util.Util;
import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerRepository2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/**
 * Row methods take int indices. Overloads taking ItemData or ILMTreeNode do the same work on row
 * objects, and most of the ILMTreeNode overloads answer false or null for any node that is not an
 * ItemData.
 */
public class ILMTree 
		extends ILMTableModel 
		implements ILMTreeInterface, ILMTabularGroupingModelInterface
{
	private static final long serialVersionUID = 7903490942231217078L;
	/**
	 * Tree model wrapping defaultGroup; setRoot replaces it together with defaultGroup.
	 */
	TreeModel groupData;
	/**
	 * Root of the group hierarchy. getGroup treats a row with a null group as a member of it, so
	 * every row is in it. splitAll resets it to implicit.
	 */
	GroupInfo defaultGroup;
	
	/**
	 * Supplies new items, cell values and classifications. The delegating methods fall back to
	 * null, or to a class name for classifications, when it is unset.
	 */
	protected ItemExaminerInterface itemExaminer;
	/**
	 * ILMColumn entries in column order. The list object lasts as long as the model; only its
	 * contents are replaced.
	 */
	protected List columns;
	/**
	 * All known logical conditions. In getRootNode the position of a condition is its precedence,
	 * and a lower index binds tighter.
	 */
	protected List logicalConditionList;
	/**
	 * When non-null, this is used in place of the first entry of logicalConditionList as the
	 * condition for new rows.
	 */
	private Object defaultLogicalCondition;
	
	/**
	 * Declared transient, so readObject must create it again after deserialization.
	 */
	private transient CommonLoggerInterface log = 
		LoggerRepository2.getLogger(
				ILMTree.class.getPackage().getName(), 
				null);
	
	/**
	 * Fixed-size list shared by every instance that is given a null condition list. Its order
	 * makes AND bind tighter than OR when the tree is rebuilt.
	 */
	public static List default_lcList = 
		Arrays.asList(new Object[]{"AND", "OR"});
	
	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// Field initializers do not run on deserialization. Without this assignment the transient
		// logger would be null, and the debug check in setNegation would throw
		// NullPointerException.
		log = LoggerRepository2.getLogger(
				ILMTree.class.getPackage().getName(), 
				null);
	}
	
	/**
	 * Default Constructor
	 */
	public ILMTree()
	{
		// The cast picks the ILMTreeNode constructor; a bare null would be ambiguous with the List
		// constructor.
		this((ILMTreeNode)null);
	}
	
	public ILMTree(ILMTreeNode root)
	{
		super();
		// Installs default_lcList before any row exists. setRoot then builds rows and groups from
		// root, or an empty table when root is null.
		setLogicalConditionList(null);
		columns = new ArrayList();
		setRoot(root);
	}
	
	/**
	 * Constructor that takes a List of Objects that will be used as the
	 * LogicalConditions codes.  For example if you wanted this tree to hold
	 * LogicalConditions of "AND", "OR" and "NOT" then the parameter list would
	 * be a List containing 3 Strings of ("AND","OR","NOT").  This list can be
	 * <code>null</code> which will signify the default list ("AND","OR").  Note
	 * that this list is not a complete list that is allowed to be selected
	 * on a particular item (it is not a list of the allowed/valid Logical
	 * Conditions), but instead represents all possible Logical Conditions.
	 */
	public ILMTree(List lcList)
	{
		this((ILMTreeNode)null);
		// The delegated constructor has already installed the default list. This call replaces it,
		// and a null lcList keeps the default.
		setLogicalConditionList(lcList);
	}
	
	/**
	 * This is a utility method to set the column list from an array of Strings
	 */
	public void setColumnList(String[] names)
	{
		// A null names array clears all columns rather than leaving them unchanged.
		ILMColumn[] newColumns = null;
		if(names != null)
		{
			newColumns = new ILMColumn[names.length];
			for(int i=0; i<names.length; i++)
			{
				newColumns[i] = new ILMColumn(names[i]);
			}
		}
		setColumnList(newColumns);
	}
	
	public void setColumnList(ILMColumn[] newColumns)
	{
		// Clearing first makes the new columns replace the old ones; a null array leaves the list
		// empty.
		columns.clear();
		if(newColumns != null)
		{
			columns.addAll(Arrays.asList(newColumns));
		}
	}
	
	public List getColumnList()
	{
		// Read-only view backed by columns, so it reflects later setColumnList calls.
		return Collections.unmodifiableList(columns);
	}
	
	public int getColumnCount()
	{
		return columns.size();
	}
	
	public String getColumnName(int index)
	{
		// An index outside 0..getColumnCount()-1 fails inside List.get.
		return ((ILMColumn)columns.get(index)).name;
	}
	
	public Class getColumnClass(int index)
	{
		return ((ILMColumn)columns.get(index)).clazz;
	}
	
	public ItemExaminerInterface setItemExaminer(ItemExaminerInterface examiner)
	{
		// Returns the previous examiner only when the reference changes. Passing the current
		// examiner returns null, so a null result does not distinguish "no change" from "previous
		// was null".
		if(itemExaminer != examiner)
		{
			ItemExaminerInterface oldExaminer = itemExaminer;
			itemExaminer = examiner;
			return oldExaminer;
		}
		return null;
	}
	
	public ItemExaminerInterface getItemExaminer()
	{
		return itemExaminer;
	}
	
	public void setDefaultLogicalCondition(Object value)
	{
		defaultLogicalCondition = value;
	}
	
	/**
	 *  'item' object class
	 */
	static class ItemData 
		extends ILMTreeNode
	{
		/**
		 * Condition joining this row to the row above. getLogicalCondition ignores it for row 0,
		 * and findHighestPrecedence skips the first item of each run.
		 */
		Object LC;
		/**
		 * Innermost group of this row; null counts as defaultGroup.
		 */
		GroupInfo group;
		
		public ItemData(Object data)
		{
			this(data, false);
		}
		
		public ItemData(Object item, boolean negated)
		{
			this(null, item, negated, null);
		}
		
		public ItemData(Object lc, Object item, boolean negated, GroupInfo group)
		{
			super(item, negated);
			this.LC = lc;
			this.group = group;
		}
		
		/**
		 * Group and condition are copied only from another ItemData. Any other node starts with
		 * neither, and setRoot assigns both afterwards.
		 */
		public ItemData(ILMTreeNode other)
		{
			super(other);
			if(other instanceof ItemData)
			{
				this.group = ((ItemData)other).group;
				this.LC = ((ItemData)other).LC;
			} else {
				this.group = null;
				this.LC = null;
			}
		}
	}
	
	public ILMTreeNode addItem()
	{
		return this.addItem(false);
	}
	
	public ILMTreeNode addItem(boolean negated)
	{
		// With no examiner set, newDefaultItem returns null and the row holds a null item. The new
		// row is appended last with a null group, so it belongs to defaultGroup.
		Object item = newDefaultItem();
		ItemData newItem = new ItemData(item, negated);
		newItem.LC = getDefaultLogicalCondition();
		addRow(new Object[]{newItem});
		Object[] newChildren = new TreeNode[]{newItem};
		fireItemInserted(this, newChildren);
		return newItem;
	}
	
	public boolean setNegation(ItemData row, boolean value)
	{
		// Changes only the row's own flag, unlike setNegation(ILMTreeNode), which may put the flag
		// on a group. No event fires when the value is already set.
		if((row != null) && (row.isNegated() != value))
		{
			row.setNegation(value);
			fireItemChanged(row);
			return true;
		}
		return false;
	}
	
	public boolean canSetNegation(int row, boolean value)
	{
		boolean canNegate = false;
		// An ungrouped row qualifies directly. A grouped row qualifies only when it is the first
		// row of its outermost explicit group. The value argument is not consulted.
		if((row > -1) && (row < getRowCount()) && (
				!this.isGrouped(row) || 
				this.isFirstInHighestGroup(row)))
		{
			canNegate = true;
		}
		return canNegate;
	}
	
	public boolean canSetNegation(ItemData row, boolean value)
	{
		return (row != null);
	}
	
	public void negateRow(int row)
	{
		// getItem throws for an out-of-range index; negate then toggles the value that isNegated
		// reports.
		ItemData item = getItem(row);
		negate(item);
	}
	
	boolean canSetLogicalCondition(ItemData row, Object newLC)
	{
		return (row != null);
	}
	
	public boolean canSetLogicalCondition(int row)
	{
		// Row 0 has nothing before it, so only rows 1 through rowCount-1 can take a condition.
		return (row > 0) && (row < getRowCount());
	}
	
	boolean hasLogicalCondition(ItemData row)
	{
		return ((row != null) && (row.LC != null));
	}
	
	public boolean hasLogicalCondition(int row)
	{
		if((row > 0) && (row < getRowCount()))
		{
			ItemData item = getItem(row);
			return (item.LC != null);
		}
		return false;
	}
	
	Object getLogicalCondition(ItemData row)
	{
		if(row != null)
		{
			// Row 0 yields null even when its LC field is set. A row not in the table gets index
			// -1 and its stored LC is returned.
			if(getRowIndex(row) == 0)
				return null;
			return row.LC;
		}
		return null;
	}
	
	public Object getLogicalCondition(int row)
	{
		if((row > 0) && (row < getRowCount()))
		{
			ItemData item = getItem(row);
			return item.LC;
		}
		return null;
	}
	
	boolean setLogicalCondition(ItemData row, Object newLC)
	{
		// Compares by reference, so an equal but distinct object still replaces the stored value
		// and fires a change.
		if((row != null) && (row.LC != newLC))
		{
			row.LC = newLC;
			fireItemChanged(row);
			return true;
		}
		return false;
	}
	
	public List getLogicalConditionList()
	{
		return logicalConditionList;
	}
	
	public void setLogicalConditionList(List newList)
	{
		// A null list selects default_lcList. The list is stored without copying, so later edits
		// to it change precedence in getRootNode.
		if(newList == null)
			newList = default_lcList;
		if(logicalConditionList != newList)
		{
			logicalConditionList = newList;
		}
	}
	
	public Object getDefaultLogicalCondition()
	{
		// For example, with the default list and no override, new rows get "AND".
		if(defaultLogicalCondition != null)
			return defaultLogicalCondition;
		else if(!logicalConditionList.isEmpty())
			return logicalConditionList.get(0);
		return null;
	}
	
	public void addILMModelListener(ILMModelListener l)
	{
		// Listeners live in the inherited listener list under the ILMModelListener.class key, so
		// they stay apart from table listeners registered there.
		listenerList.add(ILMModelListener.class, l);
	}
	
	public void removeILMModelListener(ILMModelListener l)
	{
		listenerList.remove(ILMModelListener.class, l);
	}
	
	public void fireItemChanged(ILMTreeNode node)
	{
		fireItemChanged(Collections.singletonList(node));
	}
	
	public void fireItemChanged(List nodeList)
	{
		if(nodeList != null)
		{
			try
			{
				// Any exception while building the array or notifying listeners is caught and
				// dropped. A listener that throws stops delivery to the listeners after it, and
				// the caller is not told.
				ILMTreeNode[] children = new ILMTreeNode[nodeList.size()];
				fireItemChanged(this, nodeList.toArray(children));
			} catch(Exception e){}
		}
	}
	
	public void fireItemMoved(List nodeList)
	{
		if(nodeList != null)
		{
			try
			{
				ILMTreeNode[] children = new ILMTreeNode[nodeList.size()];
				fireItemMoved(this, nodeList.toArray(children));
			} catch(Exception e){}
		}
	}
	
	protected void fireItemMoved(Object source, Object[] children)
	{
		// getListenerList returns alternating class and listener entries. Walking from the end
		// notifies the most recently added listener first, and all listeners share one event
		// object.
		Object[] listeners = listenerList.getListenerList();
		ILMModelEvent e = null;
        for (int i = listeners.length-2; i>=0; i-=2)
		{
            if (listeners[i]==ILMModelListener.class)
			{
                // Lazily create the event:
				if (e == null) e = new ILMModelEvent(source, children);
				((ILMModelListener)listeners[i+1]).itemMoved(e);
            }
        }
	}
	
	protected void fireItemChanged(Object source, Object[] children)
	{
		Object[] listeners = listenerList.getListenerList();
		ILMModelEvent e = null;
        for (int i = listeners.length-2; i>=0; i-=2)
		{
            if (listeners[i]==ILMModelListener.class)
			{
                // Lazily create the event:
                if (e == null) e = new ILMModelEvent(source, children);
				((ILMModelListener)listeners[i+1]).itemChanged(e);
            }
        }
	}
	
	protected void fireItemInserted(Object source, Object[] children)
	{
		Object[] listeners = listenerList.getListenerList();
		ILMModelEvent e = null;
        for (int i = listeners.length-2; i>=0; i-=2)
		{
            if (listeners[i]==ILMModelListener.class)
			{
                // Lazily create the event:
                if (e == null) e = new ILMModelEvent(source, children);
                ((ILMModelListener)listeners[i+1]).itemInserted(e);
            }
        }
	}
	
	protected void fireItemRemoved(Object source, Object[] children)
	{
		Object[] listeners = listenerList.getListenerList();
		ILMModelEvent e = null;
        for (int i = listeners.length-2; i>=0; i-=2)
		{
            if (listeners[i]==ILMModelListener.class)
			{
                // Lazily create the event:
                if (e == null) e = new ILMModelEvent(source, children);
                ((ILMModelListener)listeners[i+1]).itemRemoved(e);
            }
        }
	}
	
	public boolean canDelete(ILMTreeNode leaf)
	{
		// Nodes that are not rows of this table, such as nodes built by getRootNode for groups,
		// are never deletable.
		if(leaf instanceof ItemData)
			return canDelete((ItemData)leaf);
		return false;
	}
	
	protected boolean canDelete(ItemData item)
	{
		return (item != null);
	}
	
	public ILMTreeNode delete(ILMTreeNode leaf)
	{
		// A node that is not a row returns null, the same result as a null row.
		if(leaf instanceof ItemData)
			return delete((ItemData)leaf);
		return null;
	}
	
	public boolean isGrouped(int row)
	{
		if((row > -1) && (row < getRowCount()))
		{
			// A row counts as grouped only when its group is some subgroup rather than
			// defaultGroup itself.
			return (getGroup(getItem(row)) != defaultGroup);
		}
		return false;
	}
	
	public boolean isGrouped(ItemData row)
	{
		return (getGroup(row) != defaultGroup);
	}
	
	public boolean isGrouped(ILMTreeNode leaf)
	{
		if(leaf instanceof ItemData)
			return isGrouped((ItemData)leaf);
		return false;
	}
	
	public boolean groupRow(int first, int last)
	{
		if(first != last)
		{
			int rowCount = getRowCount();
			// Both indices must be valid and distinct, in either order; getItemRange puts the pair
			// in order later.
			if((first > -1) && (first < rowCount) && (last > -1) && (last < rowCount))
			{
				ItemData fItem = getItem(first);
				ItemData lItem = getItem(last);
				return groupRow(fItem, lItem);
			}
		}
		return false;
	}
	
	public boolean groupRow(ILMTreeNode firstLeaf, ILMTreeNode lastLeaf)
	{
		if((firstLeaf instanceof ItemData) && (lastLeaf instanceof ItemData))
			return groupRow((ItemData)firstLeaf, (ItemData)lastLeaf);
		return false;
	}
	
	public boolean canSplitRow(int row)
	{
		if((row > -1) && (row < getRowCount()))
		{
			ItemData item = getItem(row);
			return canSplitRow(item);
		}
		return false;
	}
	
	public boolean canSplitRow(ItemData row)
	{
		return isGrouped(row);
	}
	
	public boolean canSplitRow(ILMTreeNode leaf)
	{
		return isGrouped(leaf);
	}
	
	public boolean splitRow(int row)
	{
		if((row > -1) && (row < getRowCount()))
		{
			ItemData item = getItem(row);
			return splitRow(item);
		}
		return false;
	}
	
	public boolean splitRow(ILMTreeNode leaf)
	{
		if(leaf instanceof ItemData)
			return splitRow((ItemData)leaf);
		return false;
	}
	
	public boolean canSetLogicalCondition(ILMTreeNode leaf, Object newLC)
	{
		if(leaf instanceof ItemData)
			return canSetLogicalCondition((ItemData)leaf, newLC);
		return false;
	}
	
	public boolean hasLogicalCondition(ILMTreeNode leaf)
	{
		if(leaf instanceof ItemData)
			return hasLogicalCondition((ItemData)leaf);
		return false;
	}
	
	public Object getLogicalCondition(ILMTreeNode leaf)
	{
		if(leaf instanceof ItemData)
			return getLogicalCondition((ItemData)leaf);
		return null;
	}
	
	public boolean setLogicalCondition(ILMTreeNode leaf, Object newLC)
	{
		if(leaf instanceof ItemData)
			return setLogicalCondition((ItemData)leaf, newLC);
		return false;
	}
	
	public Object setLogicalCondition(int row, Object newLC)
	{
		if((row > -1) && (row < getRowCount()))
		{
			ItemData item = getItem(row);
			// Wraps the result of the ItemData overload in a Boolean. Unlike
			// canSetLogicalCondition(int), this accepts row 0.
			return new Boolean(setLogicalCondition(item, newLC));
		}
		return null;
	}
	
	public boolean canMoveNodes(ILMTreeNode start, ILMTreeNode end, ILMTreeNode to)
	{
		if((start instanceof ItemData) && (end instanceof ItemData) && ((to == null) || (to instanceof ItemData)))
			return canMoveNodes((ItemData)start, (ItemData)end, (ItemData)to);
		return false;
	}
	
	public ILMTreeNode moveNodes(ILMTreeNode start, ILMTreeNode end, ILMTreeNode to)
	{
		if((start instanceof ItemData) && (end instanceof ItemData) && ((to == null) || (to instanceof ItemData)))
		{
			int s = getRowIndex((ItemData)start);
			int e = getRowIndex((ItemData)end);
			// A null target means "after the last row". t is the row to insert before, counted
			// before the move.
			int t = (to == null) ? getRowCount() : getRowIndex((ItemData)to);
			// When moving down, taking the moved row out shifts the target up by one. Example:
			// moving row 1 before row 4 gives t = 3, and the row lands at index 3, just above the
			// old row 4.
			if(t - s > 0) t--;
			int res = moveRowRange(s, e, t);
			return getItem(res);
		}
		return null;
	}
	
	public boolean isNegated(int row)
	{
		if((row > -1) && (row < getRowCount()))
		{
			ItemData item = getItem(row);
			return isNegated(row, item);
		}
		return false;
	}
	
	public boolean isNegated(ILMTreeNode row)
	{
		if(row != null)
		{
			return isNegated(getRowIndex(row), row);
		}
		return false;
	}
	
	private boolean isNegated(int index, ILMTreeNode row)
	{
		boolean negated = false;
		if(row != null)
		{
			// Starts from the row's own flag, which is kept when the row does not open its group.
			negated = row.isNegated;
			ItemData prevItem = (index == 0) ? null : getItem(index - 1);
			GroupInfo group = getGroupInfo(row);
			if(group == defaultGroup) return negated;
			// Climbs while this row is the first row of group, never stepping onto defaultGroup,
			// and takes the flag of the last group passed. Example: rows A and B are both in
			// explicit group G under defaultGroup. For A (row 0) G is passed and the walk stops at
			// defaultGroup, giving G.isNegated. For B the row above is in G, so B's own flag is
			// returned.
			while((group != null) && ((prevItem == null) || !isInGroup(prevItem, group)) &&
					((prevItem != null) || (group != defaultGroup)))
			{
				negated = group.isNegated;
				group = group.getParentGroup();
			}
		}
		return negated;
	}
	
	public boolean setNegation(int row, boolean value)
	{
		if((row > -1) && (row < getRowCount()))
		{
			ItemData item = getItem(row);
			return setNegation(item, value);
		}
		return false;
	}
	
	public boolean setNegation(ILMTreeNode leaf, boolean value)
	{
		if(leaf != null)
		{
			GroupInfo groupRoot = getGroupInfo(leaf);
			int index = getRowIndex(leaf);
			ItemData prevItem = (index == 0) ? null : getItem(index - 1);
			GroupInfo group = groupRoot;
			// Same climb as in isNegated: groupRoot ends at the outermost group this leaf opens.
			// When the loop does not run, groupRoot keeps the leaf's own group.
			while((group != null) && ((prevItem == null) || !isInGroup(prevItem, group)) &&
					((prevItem != null) || (group != defaultGroup)))
			{
				groupRoot = group;
				group = group.getParentGroup();
			}
			
			ILMTreeNode node;
			// Only when that group is defaultGroup does the flag go on the row itself.
			if(groupRoot == defaultGroup) node = leaf;
			else node = groupRoot;
			boolean isNegated = node.isNegated();
			if(value != isNegated)
			{
				if(log.isDebugEnabled())
				{
					log.debug("Setting negation flag on node: " + 
							"obj=" + node + ", negation=" + value);
				}
				node.setNegation(value);
				// The event names the leaf even when the flag was changed on a group.
				fireItemChanged(leaf);
				return true;
			}
		}
		return false;
	}
	
	public boolean canSetNegation(ILMTreeNode leaf, boolean value)
	{
		return (leaf != null);
	}
	
	public void negate(ILMTreeNode leaf)
	{
		if(leaf != null)
		{
			setNegation(leaf, !isNegated(getRowIndex(leaf), leaf));
		}
	}
	
	public Object getValueAt(ILMTreeNode leaf, int columnIndex)
	{
		if(itemExaminer != null)
		{
			// Without an examiner, every cell reads as null.
			return itemExaminer.getValueAt(leaf, columnIndex);
		}
		return null;
	}
	
	public Object setValueAt(ILMTreeNode leaf, int columnIndex, Object newValue)
	{
		if(itemExaminer != null)
		{
			Object retval = itemExaminer.setValueAt(leaf, columnIndex, newValue);
			// Fires a change only when Util.equal finds the examiner's returned value different
			// from newValue. The examiner's value is returned either way.
			if(!Util.equal(newValue, retval))
				fireItemChanged(leaf);
			return retval;
		}
		return null;
	}
	
	public String getClassification(ILMTreeNode leaf, int columnIndex)
	{
		if(itemExaminer != null)
		{
			return itemExaminer.getClassification(leaf, columnIndex);
		} else {
			String classification = null;
			// Fallback without an examiner: the runtime class name of the item, or null for a null
			// leaf or item.
			if((leaf != null) && (leaf.getItem() != null))
				classification = leaf.getItem().getClass().getName();
			return classification;
		}
	}
	
	public Object newDefaultItem()
	{
		Object item = null;
		if(itemExaminer != null)
		{
			item = itemExaminer.newDefaultItem();
		}
		return item;
	}
	
	/**
	 * convenience function to return the outermost explicit group from the one
	 * that the passed row is held in.
	 */
	private GroupInfo getOuterMostGroup(ILMTreeNode leaf)
	{
		// Returns null for a node that is not a row. When no group on the chain is explicit, it
		// returns the row's own group, unlike findHighestExplicitGroup, which returns null.
		if(leaf instanceof ItemData)
		{
			GroupInfo group = getGroup((ItemData)leaf);
			GroupInfo lastExplicit = group;
			while(group != null)
			{
				if(group.isExplicit)
				{
					lastExplicit = group;
				}
				group = group.getParentGroup();
			}
			return lastExplicit;
		}
		return null;
	}
	
	private int getRowIndex(Object row)
	{
		// Linear scan comparing column 0 by identity; returns -1 when the row is absent. Many
		// callers run it inside loops, so their cost grows with the row count.
		List data = getDataVector();
		int s = data.size();
		Object o;
		for(int i=0; i<s; i++)
		{
			o = ((List)data.get(i)).get(0);
			if(o == row)
				return i;
		}
		return -1;
	}
	
	private ItemData getItem(int row)
	{
		// Assumes column 0 of every row holds an ItemData; an out-of-range index fails in the data
		// vector.
		return (ItemData)((List)getDataVector().get(row)).get(0);
	}
	
	private List removeGroup(GroupInfo gd)
	{
		// Members are collected before any removal. Each index is looked up again because every
		// removeRow shifts the rows after it.
		List members = getMembers(gd);
		Iterator i = members.iterator();
		ItemData item;
		int idx;
		while(i.hasNext())
		{
			item = (ItemData)i.next();
			idx = getRowIndex(item);
			removeRow(idx);
		}
		
		// Detaches the emptied group. A group with no parent, such as defaultGroup, stays in
		// place.
		GroupInfo parent = gd.getParentGroup();
		if(parent != null)
		{
			parent.remove(gd);
		}
		return members;
	}
	
	// required methods of the ILMTreeInterface

	/**
	 * Method inherited from ILMTreeInterface
	 */
	public ILMTreeNode insertNode(ILMTreeNode insertionNode)
	{
		throw new UnsupportedOperationException("This feature has not yet been implemented!");
	}
	
	/**
	 * Method inherited from ILMTreeInterface
	 */
	public ILMTreeNode insertNode(ILMTreeNode insertionNode, Object[] values)
	{
		throw new UnsupportedOperationException("This feature has not yet been implemented!");
	}

	public boolean canGroupRow(int first, int last)
	{
		boolean canGroup = false;
		// Applies the same index checks as groupRow(int, int), so a caller can ask before acting.
		if(first != last)
		{
			int rowCount = getRowCount();
			if((first > -1) && (first < rowCount) && (last > -1) && (last < rowCount))
			{
				ItemData fItem = getItem(first);
				ItemData lItem = getItem(last);
				canGroup = canGroupRow(fItem, lItem);
			}
		}
		return canGroup;
	}

	public boolean canGroupRow(ILMTreeNode firstLeaf, ILMTreeNode lastLeaf)
	{
		boolean canGroup = false;
		// Distinct non-null nodes pass. Two rows are refused only when the group they share is
		// explicit.
		if((firstLeaf != null) && (lastLeaf != null) && (firstLeaf != lastLeaf))
		{
			canGroup = true;
			if((firstLeaf instanceof ItemData) && (lastLeaf instanceof ItemData))
			{
				GroupInfo firstGroup = getGroup((ItemData)firstLeaf);
				GroupInfo lastGroup = getGroup((ItemData)lastLeaf);
				GroupInfo g = defaultGroup;
				// getGroup never returns null while defaultGroup is set, so g normally comes from
				// getSharedAncestor.
				if((firstGroup != null) && (lastGroup != null))
					g = (GroupInfo)firstGroup.getSharedAncestor(lastGroup);
				if(g.isExplicit)
				{
					canGroup = false;
				}
			}
		}
		return canGroup;
	}
	
	boolean canMoveNodes(ItemData start, ItemData end, ItemData to)
	{
		return true;
	}

	public int moveRowRange(int start, int end, int to)
	{
		// Moving a range onto its own start does nothing and returns to.
		if(start == to)
		{
			return to;
		}
		
		int shift = to - start;
		
		List groups;
		ItemData iData;
		GroupInfo iGroup, gData;
		int idx;
		
		// Upward moves scan the range from the top and downward moves from the bottom. Each row is
		// checked against the non-default groups met earlier in the scan.
		if(shift < 0)
		{
			groups = new ArrayList();
			iData = null;
			gData = null;
			for(int r=start; r<=end; r++)
			{
				iData = getItem(r);
				gData = getGroup(iData);
				
				//check that group
				Iterator i = groups.iterator();
				while(i.hasNext())
				{
					iGroup = (GroupInfo)i.next();
					if(!isInGroup(iData, iGroup))
					{
						// A row outside a group seen earlier means the range cuts through that
						// group. The code climbs that group's chain to just below the shared
						// ancestor, widens start and end over all rows of that group, and lowers
						// to by as much as start moved. Example: moving rows 3..4 to 1, where rows
						// 2..3 form G and row 4 is outside it, widens the range to 2..4 and sets
						// to to 0.
						GroupInfo shared = (GroupInfo)iGroup.getSharedAncestor(getGroup(iData));
						GroupInfo last = iGroup;
						GroupInfo lowest = iGroup;
						while(lowest != shared)
						{
							last = lowest;
							lowest = lowest.getParentGroup();
						}
						List members = getMembers(last);
						if((members != null) && !members.isEmpty())
						{
							idx = getRowIndex((ItemData)members.get(0));
							if(idx < start)
							{
								int delta = start - idx;
								start = idx;
								to -= delta;
							}
							idx = getRowIndex((ItemData)members.get(members.size() - 1));
							if(idx > end)
							{
								end = idx;
							}
						}
					}
				}
				
				if((gData != defaultGroup) && !groups.contains(gData))
				{
					groups.add(gData);
				}
			}
			
		} else {
			groups = new ArrayList();
			iData = null;
			gData = null;
			// Mirror of the upward scan, walking from end towards start so the groups at the
			// bottom of the range are met first.
			for(int r=end; r>=start; r--)
			{
				iData = getItem(r);
				gData = getGroup(iData);
				
				//check that group
				Iterator i = groups.iterator();
				while(i.hasNext())
				{
					iGroup = (GroupInfo)i.next();
					if(!isInGroup(iData, iGroup))
					{
						GroupInfo shared = (GroupInfo)iGroup.getSharedAncestor(getGroup(iData));
						GroupInfo last = iGroup;
						GroupInfo lowest = iGroup;
						while(lowest != shared)
						{
							last = lowest;
							lowest = lowest.getParentGroup();
						}
						List members = getMembers(last);
						if((members != null) && !members.isEmpty())
						{
							idx = getRowIndex((ItemData)members.get(0));
							if(idx < start)
							{
								int delta = start - idx;
								start = idx;
								to -= delta;
							}
							idx = getRowIndex((ItemData)members.get(members.size() - 1));
							if(idx > end)
							{
								end = idx;
							}
						}
					}
				}
				
				if((gData != defaultGroup) && !groups.contains(gData))
				{
					groups.add(gData);
				}
			}
		}
		
		// src is the top row of the possibly widened range. dst is the row at the target,
		// start+shift for upward moves and end+shift for downward ones, using the shift computed
		// before widening.
		ItemData src = getItem(start);
		int dstIdx = (shift < 0) ? start + shift : end + shift;
		ItemData dst = getItem(dstIdx);
		GroupInfo srcGroup = getGroup(src);
		GroupInfo dstGroup = getGroup(dst);
		GroupInfo g;
		ItemData srcSwapObject = null;
		ItemData dstSwapObject = null;
		
		// Conditions are swapped when either position opens a group, because getRootNode takes a
		// group's joining condition from its first row.
		boolean swapLC = (isFirstInGroup(start) || isFirstInGroup(dstIdx));
		
		g = defaultGroup;
		if((srcGroup != null) && (dstGroup != null))
			g = (GroupInfo)srcGroup.getSharedAncestor(dstGroup);
		// Climbs to the child of g that holds the source, or stops at g itself.
		while((srcGroup != g) && (srcGroup.getParentGroup() != g))
			srcGroup = srcGroup.getParentGroup();
		// When the source sits in a subgroup under g, the range is widened to that whole subgroup.
		// The swap partner on this side becomes the row now at start, which may not be src.
		if(srcGroup != g)
		{
			List members = getMembers(srcGroup);
			idx = getRowIndex((ItemData)members.get(0));
			if(idx < start)
			{
				int delta = start - idx;
				start = idx;
				to -= delta;
			}
			idx = getRowIndex((ItemData)members.get(members.size() - 1));
			if(idx > end)
			{
				end = idx;
			}
			
			if(!isFirstInParentGroup(start) && !isFirstInGroup(to))
			{
				swapLC = false;
			} else {
				swapLC = true;
				// if swapping because the source is the first item in a group,
				// then we need to get the actual object holding the
				// LC (just for this group), since it may not be the same
				// object as the one we are moving.
				srcSwapObject = getItem(start);
			}
		}
		
		int range = 0;
		int dstSize = 1;
		while((dstGroup != g) && (dstGroup.getParentGroup() != g))
			dstGroup = dstGroup.getParentGroup();
		// The destination subgroup under g is treated as one block: dstSize counts its rows and to
		// is reset to its first row.
		if(dstGroup != g)
		{
			List members = getMembers(dstGroup);
			dstSize = members.size();
			ItemData first = (ItemData)members.get(0);

			to = getRowIndex(first);
			
			if(!isFirstInParentGroup(to) && !isFirstInGroup(start))
			{
				swapLC = false;
			} else {
				swapLC = true;
				// if swapping because the target is the first item in a group,
				// then we need to get the actual object holding the
				// LC (just for this group), since it may not be the same
				// object as the one we are moving.
				dstSwapObject = (ItemData)members.get(0);
			}
		}
		range = end - start;
		// A downward move onto a group larger than the shift pushes to past that whole group.
		// Example: a single row at 2 (range 0) moving down 1 onto a three-row group at 3..5 gives
		// to = 3, then 3 + 3 - 1 = 5, so the row ends at 5 and the group occupies 2..4.
		if((shift > 0) && (dstSize > shift))
		{
			// then we should include the whole group's range in the move
			// operation, so modify 'to' accordingly
			to += dstSize - (1 + range);
			swapLC = isFirstInGroup(to) || isFirstInGroup(start);
		}
		
		if(swapLC)
		{
			// The logical conditions are swapped on the ItemData objects
			// themselves rather than on the row positions.  When groups are
			// involved the objects holding the conditions may differ from the
			// moved rows, so the swap targets are chosen above.
			ItemData srcToSwap = src;
			ItemData dstToSwap = dst;
			if(srcSwapObject != null)
			{
				srcToSwap = srcSwapObject;
			}
			if(dstSwapObject != null)
			{
				dstToSwap = dstSwapObject;
			}
			// Only the LC fields are exchanged; the items stay in their objects.
			Object lc = srcToSwap.LC;
			srcToSwap.LC = dstToSwap.LC;
			dstToSwap.LC = lc;
		}
		
		// The inherited move does the actual reordering, and its return value becomes the result.
		int result = super.moveRowRange(start, end, to);
		
		// let's fire an ItemMoved for each of the range plus the
		// target location
		List modified = new ArrayList();
		int low, high;
		// Events cover every row that changed position: to..end for upward moves and
		// start..to+range for downward ones, using the adjusted bounds.
		if(shift < 0)
		{
			low = to;
			high = end;
		} else {
			low = start;
			high = to + range;
		}
		for(int i=low; i<=high; i++)
		{
			modified.add(getItem(i));
		}
		ILMTreeNode root = getRootNode();
		fireItemMoved(modified);
		fireItemChanged(modified);
		return result;
	}
	
	private boolean isFirstInParentGroup(int index)
	{
		// Row 0 counts as first. Otherwise the row is compared with equals against the lowest row
		// of the group one level above its own. For a row directly in defaultGroup that parent is
		// null, and getMembers falls back to defaultGroup.
		if(index == 0) return true;
		ItemData item = getItem(index);
		GroupInfo gd = getGroup(item);
		
		GroupInfo pg = (GroupInfo)gd.getParentGroup();
		List members = getMembers(pg);
		
		if(item.equals(members.get(0)))
			return true;
		return false;
	}
	
	public boolean isFirstInGroup(int index)
	{
		// A row opens its innermost group when the row above is not in that group or any of its
		// subgroups; row 0 always does.
		if(index == 0) return true;
		GroupInfo gd = getGroup(getItem(index));
		if(!isInGroup(getItem(index - 1), gd))
			return true;
		return false;
	}
	
	private boolean isFirstInHighestGroup(int index)
	{
		GroupInfo gd = getGroup(getItem(index));
		GroupInfo highestGroup = findHighestExplicitGroup(gd);
		
		// At row 0 the answer is true only for grouped rows. When the row has no explicit group,
		// highestGroup is null, no row is in it, and any later row counts as first.
		if((index == 0) && isGrouped(index))
			return true;
		
		if(!isInGroup(getItem(index - 1), highestGroup))
			return true;
		return false;
	}
	
	public boolean isFirstInGroup(int index, GroupInfo group)
	{
		ItemData item = getItem(index);
		// A null group means defaultGroup, and the row itself must belong to the group to qualify.
		if(group == null) group = defaultGroup;
		if(isInGroup(item, group))
		{
			if(index == 0) return true;
			if(!isInGroup(getItem(index - 1), group))
				return true;
		}
		return false;
	}
	
	/**
	 * For use in method getRootNode()
	 */
	private static class TransItem
	{
		/**
		 * Working copy of one row's condition, node and group for getRootNode. condense rewrites
		 * these copies rather than the rows' own LC and group fields.
		 */
		Object LC;
		ILMTreeNode item;
		/**
		 * Moves up one level each time the run holding this item is condensed.
		 */
		GroupInfo group;
		
		public TransItem()
		{
			this(null, null, null);
		}
		
		public TransItem(ILMTreeNode item, Object LC, GroupInfo group)
		{
			this.item = item;
			this.LC = LC;
			this.group = group;
		}
		
		public String toString()
		{
			return "TI[" +
				"item=" + item +
				", LC=" + LC +
				", group=" + group +
				"]";
		}
	}
	
	public GroupInfo getGroupInfo(int row)
	{
		if((row > -1) && (row < getRowCount()))
		{
			ItemData item = getItem(row);
			return getGroupInfo(item);
		}
		return null;
	}
	
	public GroupInfo getGroupInfo(ILMTreeNode leaf)
	{
		// Accepts null or a leaf, where null yields defaultGroup; an inner node throws
		// IllegalArgumentException.
		if((leaf == null) || leaf.isLeaf())
		{
			if(leaf instanceof ItemData)
			{
				return getGroup((ItemData)leaf);
			}
			return defaultGroup;
		} else {
			throw new IllegalArgumentException();
		}
	}
	
	private GroupInfo getGroup(ItemData item)
	{
		// A null group maps to defaultGroup, which keeps rows added by addItem, whose group is
		// never set, inside the hierarchy.
		if(item.group != null)
		{
			return item.group;
		} else {
			return (GroupInfo)defaultGroup;
		}
	}
	
	private GroupInfo getGroup(TransItem item)
	{
		if(item.group != null)
		{
			return item.group;
		} else {
			return (GroupInfo)defaultGroup;
		}
	}
	
	/**
	 * Retrieves the list of ItemData members in the passed GroupInfo
	 * @param group The GroupInfo class to check for membership in.
	 * @return the list of ItemData members of the group group param
	 */
	public List getMembers(GroupInfo group)
	{
		List members = new ArrayList();
		// Scans rows in table order, so members come back sorted by row index and include rows of
		// subgroups. The first and last entries are the group's extreme rows.
		if(group == null) group = defaultGroup;
		List data = getDataVector();
		ItemData item = null;
		int s = data.size();
		for(int i=0; i<s; i++)
		{
			item = (ItemData)((List)data.get(i)).get(0);
			if(isInGroup(item, group))
			{
				members.add(item);
			}
		}
		return members;
	}
	
	/**
	 * Returns whether the row at the index position in this TableModel is
	 * a member of the GroupInfo group param. This method checks the hieararchy
	 * to see if if it is part of a sub-group to the group param.
	 */
	public boolean isInGroup(int row, GroupInfo group)
	{
		if((group != null) && ((row > -1) && (row < getRowCount())))
		{
			ItemData item = getItem(row);
			return isInGroup(item, group);
		}
		return false;
	}
	
	private boolean isInGroup(ItemData item, GroupInfo group)
	{
		// Walks up the parent chain, so membership includes every nested subgroup.
		GroupInfo itemGroup = getGroup(item);
		while(itemGroup != null)
		{
			if(itemGroup == group)
				return true;
			itemGroup = itemGroup.getParentGroup();
		}
		return false;
	}
	
	/**
	 * Reconstructs the tree from the data passed into this Tree
	 */
	public ILMTreeNode getRootNode()
	{
		// depthFirstEnumeration visits children before parents and defaultGroup last. Each group's
		// run of rows is condensed into one TransItem that moves up to the parent group, so when
		// defaultGroup is reached its run spans the whole expression. The item condensed last
		// supplies the root.
		ILMTreeNode root = null;
		List rowData = getDataVector();
		List tiList = new ArrayList(rowData.size());
		int count = rowData.size();
		List row;
		ItemData node;
		TransItem item;
		
		for(int i=0; i<count; i++)
		{
			row = (List)rowData.get(i);
			node = (ItemData)row.get(0);
			item = new TransItem(node, node.LC, node.group);
			tiList.add(item);
		}
		
		int i1, i2, s;
		TransItem newItem = null;
		Enumeration e = defaultGroup.depthFirstEnumeration();
		while (e.hasMoreElements())
		{
			GroupInfo gd = (GroupInfo)e.nextElement();
			
			s = tiList.size();
			i1 = 0; i2 = 0;
			
			// i1 finds the first item whose group is exactly gd; rows of deeper groups were
			// already condensed into items of gd.
			for(i1 = 0; i1<s; i1++)
			{
				item = (TransItem)tiList.get(i1);
				if(getGroup(item) == gd)
					break;
			}
			
			// i2 stops at the end of that contiguous run; only this first run of the group is
			// used.
			for(i2 = i1; i2<s; i2++)
			{
				item = (TransItem)tiList.get(i2);
				if(getGroup(item) != gd)
					break;
			}
			
			// subList is a view, so condensing it rewrites tiList in place for the later groups.
			List tmpList = tiList.subList(i1, i2);
			newItem = condense(tmpList);
			
			// An explicit group passes its explicit and negated flags to the node built for it.
			// For a one-row run, that node is the row's own ItemData.
			if(gd.isExplicit)
			{
				newItem.item.isExplicit = gd.isExplicit;
				newItem.item.isNegated = gd.isNegated;
			}
		}
		
		root = (newItem == null) ? null : (ILMTreeNode)newItem.item;
		return root;
	}
	
	private TransItem condense(List items)
	{
		TransItem retval = null;
		Object highLC = null;
		int count = items.size();
		// Merges the tightest-binding operator until one item remains. Example with list [AND, OR]
		// and rows A, B AND, C OR, D AND: the first pass yields (A B) and OR (C D), and the second
		// joins both under OR.
		while(count > 1)
		{
			highLC = findHighestPrecedence(items);
			items = condense(items, highLC);
			count = items.size();
		}
		if(items.size() > 0)
		{
			retval = (TransItem)items.get(0);
			if(retval.group != null)
			{
				// there is only 1 item in the list, so it won't get processed
				// above and the groupInfo of the item won't get updated to
				// have the tree move up a level.  We do that here.
				retval.group = (GroupInfo)retval.group.getParentGroup();
			}
		}
		return retval;
	}
	
	private Object findHighestPrecedence(List items)
	{
		int hIdx = -1;
		Object unlisted = null;
		int count = items.size();
		TransItem item;
		// Starts at 1 because the first item's condition joins the run to what precedes it. The
		// lowest listed index wins. An unlisted condition is used only when no listed one occurs,
		// and then the first one met is used.
		for(int i=1; i<count; i++)
		{
			item = (TransItem)items.get(i);
			if(item.LC != null)
			{
				int idx = logicalConditionList.indexOf(item.LC);
				if(idx < 0)
				{
					if(unlisted == null)
						unlisted = item.LC;
				} else if((hIdx < 0) || (idx < hIdx))
					hIdx = idx;
			}
		}
		if(hIdx > -1)
		{
			return logicalConditionList.get(hIdx);
		}
		return unlisted;
	}
	
	/**
	 * Returns the passed items list, with each run of items joined by the
	 * passed logical condition condensed under a parent ILMTreeNode element.
	 */
	private List condense(List items, Object lc)
	{
		TransItem gg = null;
		ILMTreeNode g = null;
		TransItem last = null;
		TransItem item = (TransItem)items.get(0);
		
		int count = items.size();
		int i = 1;
		while(i < count)
		{
			last = item;
			item = (TransItem)items.get(i);
			if(Util.equal(item.LC, lc))
			{
				if(g == null)
				{
					// New parent node whose item is the operator. It replaces the left operand in
					// the list and keeps that operand's condition towards what precedes it. Both
					// operands become children, and later items with the same operator join this
					// parent until another operator breaks the run.
					g = new ILMTreeNode(item.LC, false);
					if(last == null)
					{
						gg = new TransItem(g, item.LC, item.group);
						items.add(0, gg);
						count++; i++;
					} else {
						gg = new TransItem(g, last.LC, item.group);
						items.set(i - 1, gg);
						g.add(last.item);
					}
					last = gg;
				}
				g.add(item.item);
				
				// Removal is by identity, since TransItem does not override equals. count shrinks
				// and i stays, so the next item slides into position i.
				items.remove(item);
				count--;
			} else {
				// A different operator ends the current run.
				g = null;
				gg = null;
				i++;
			}
		}
		return items;
	}
	
	public ItemData delete(ItemData row)
	{
		ItemData removed;
		if(row != null)
		{
			int rowIdx = getRowIndex(row);
			// The row is removed before the group sweep so it is not collected twice. If it
			// belongs to an explicit group, every row of the outermost such group goes too. When
			// that group is defaultGroup, all rows go and the group stays, having no parent.
			removeRow(rowIdx);
			removed = row;
			GroupInfo gd = getGroup(row);
			GroupInfo highestExplicitGroup = findHighestExplicitGroup(gd);
			List removedItems = new ArrayList();
			removedItems.add(row);
			if(highestExplicitGroup != null)
			{
				removedItems.addAll(removeGroup(highestExplicitGroup));
			}
			// One event lists the deleted row first, then the other rows of its group.
			fireItemRemoved(this, removedItems.toArray());
		} else {
			removed = null;
		}
		return removed;
	}
	
	/**
	 * Deletes the rows at the passed indices (indices are in terms of rows in
	 * this TableModel, not of TransItem indices).
	 */
	public List deleteRows(int[] rowIndices)
	{
		List removed = null;
		if(rowIndices != null)
		{
			int len = rowIndices.length;
			if(len > 0)
			{
				// Sorting changes the caller's array. Working from the highest index down means
				// each removal shifts only rows already handled.
				Arrays.sort(rowIndices);//sorted ascending
				removed = new ArrayList(len);
				synchronized(this)
				{
					int rowCount = getRowCount();
					ItemData item;
					int idx;
					// delIdx is the lowest row reached by a group sweep. Requested indices above
					// it were already removed with their group and are skipped.
					int delIdx = rowCount;
					for(int r=len-1; r>=0; r--)
					{
						idx = rowIndices[r];
						if(idx <= delIdx)
						{
							item = getItem(idx);
							removeRow(idx);
							removed.add(item);
							GroupInfo highestExplicitGroup, parent;
							rowCount--;
							if(isGrouped(item))
							{
								GroupInfo group = getGroup(item);
								highestExplicitGroup = findHighestExplicitGroup(group);
								
								if(highestExplicitGroup != null)
								{
									// Rows after idx have slid up into idx, so rows of the group
									// are removed from that spot while they last.
									delIdx = idx;
									if(delIdx < rowCount)
									{
										item = getItem(delIdx);
										while(isInGroup(item, highestExplicitGroup))
										{
											removeRow(delIdx);
											removed.add(item);
											rowCount--;
											if(delIdx < rowCount)
											{
												item = getItem(delIdx);
											} else {
												break;
											}
										}
									}
									// Then sweeps upward from idx-1. delIdx ends at the first
									// surviving row below the group, or at -1.
									delIdx--;
									if(delIdx >= 0)
									{
										item = getItem(delIdx);
										while(isInGroup(item, highestExplicitGroup))
										{
											removeRow(delIdx);
											removed.add(item);
											rowCount--;
											delIdx--;
											if(delIdx >= 0)
											{
												item = getItem(delIdx);
											} else {
												break;
											}
										}
									}
									// The group is detached once all its rows are gone.
									parent = highestExplicitGroup.getParentGroup();
									
									if(parent != null)
									{
										parent.remove(highestExplicitGroup);
									}
								}
							}
						}
					}
				}
				// A single event reports all removed rows in the order they were removed.
				fireItemRemoved(this, removed.toArray());
			}
		}
		return removed;
	}
	
	private GroupInfo findHighestExplicitGroup(GroupInfo gd)
	{
		// Returns the outermost explicit group on the chain, or null when none is explicit.
		GroupInfo highestExplicitGroup = null;
		GroupInfo walk = gd;
		while(walk != null)
		{
			if(walk.isExplicit)
			{
				highestExplicitGroup = walk;
			}
			walk = (GroupInfo)walk.getParentGroup();
		}
		return highestExplicitGroup;
	}
	
	public boolean groupRow(ItemData firstRow, ItemData lastRow)
	{
		boolean success = false;
		if((firstRow != null) && (lastRow != null) && (firstRow != lastRow))
		{
			GroupInfo firstGroup = getGroup(firstRow);
			GroupInfo lastGroup = getGroup(lastRow);
			GroupInfo g = defaultGroup;
			if((firstGroup != null) && (lastGroup != null))
				g = (GroupInfo)firstGroup.getSharedAncestor(lastGroup);
			// Grouping inside an explicit group is refused, the same rule canGroupRow applies.
			if(g.isExplicit)
			{
				return false;
			} else {
				// New explicit group placed under the shared ancestor g.
				GroupInfo n = new GroupInfo(true, false);
				g.add(n);
				success = true;
				
				List items = getItemRange(firstRow, lastRow);
				ItemData item;
				GroupInfo itemGroup;
				Iterator i = items.iterator();
				while(i.hasNext())
				{
					item = (ItemData)i.next();
					itemGroup = getGroup(item);
					GroupInfo top = itemGroup;
					// Each row's chain is climbed to the subgroup directly under g, and that
					// subgroup moves under n as a whole. Rows directly in g, or with a null group,
					// get n as their group. Example: for rows 1..3 where row 2 sits in subgroup S
					// under g, S goes under n and rows 1 and 3 get n.
					while((top != null) && (top != g) && (top.getParentGroup() != g))
						top = top.getParentGroup();
					if((top != null) && (top != g) && (top != n))
						n.add(top);
					if((itemGroup == null) || (itemGroup == g))
						item.group = n;
				}
				if(success)
				{
					/* fireItemChanged */
					ILMTreeNode node = getRootNode();
					// The event lists every row of n, including rows in moved subgroups.
					fireItemChanged(getMembers(n));
				}
			}
		}
		return success;
	}
	
	private List getItemRange(ItemData firstRow, ItemData lastRow)
	{
		int i1 = getRowIndex(firstRow);
		int i2 = getRowIndex(lastRow);
		int tmp;
		if(i2 < i1)
		{
			tmp = i1;
			i1 = i2;
			i2 = tmp;
		}
		// Both ends are included, and reversed arguments are put in order first.
		List items = new ArrayList(i2 - i1);
		for(int x=i1; x<=i2; x++)
		{
			items.add(getItem(x));
		}
		return items;
	}
	
	public boolean splitRow(ItemData row)
	{
		boolean success = false;
		if(row != null)
		{
			GroupInfo gd = getGroup(row);
			GroupInfo highestGroup = findHighestExplicitGroup(gd);
			// When defaultGroup is the outermost explicit group, the whole table is split. A row
			// with no explicit group returns false and changes nothing.
			if(highestGroup == defaultGroup)
			{
				return splitAll();
			} else if(highestGroup != null) {
				GroupInfo pGroup = (GroupInfo)highestGroup.getParentGroup();
				
				List data = getDataVector();
				ItemData item;
				boolean retval = false;
				List rowsChanged = null;
				int s = data.size();
				for(int i=0; i<s; i++)
				{
					item = (ItemData)((List)data.get(i)).get(0);
					if(isInGroup(item, highestGroup))
					{
						if(rowsChanged == null)
							rowsChanged = new ArrayList();
						rowsChanged.add(item);
						retval = true;
					}
					
					// Rows directly in highestGroup move to its parent. Rows in subgroups keep
					// their group, and those subgroups are re-added under the parent below. Every
					// row inside the group is reported.
					if(item.group == highestGroup)
					{
						item.group = pGroup;
						retval = true;
					}
				}
				
				Enumeration e = highestGroup.children();
				// Children are copied first so the enumeration is finished before pGroup.add runs.
				List groupsToAdd = new Vector();
				while(e.hasMoreElements())
				{
					GroupInfo o = (GroupInfo)e.nextElement();
					groupsToAdd.add(o);
				}
				for(int i=0; i<groupsToAdd.size(); i++)
				{
					pGroup.add((GroupInfo)groupsToAdd.get(i));
				}
				// The emptied group is removed from its parent last.
				pGroup.remove(highestGroup);
				success = retval;
				if(success)
				{
					/* fireItemChanged */
					ILMTreeNode node = getRootNode();
					fireItemChanged(rowsChanged);
				}
			}
		}
		return success;
	}

	public boolean splitAll()
	{
		boolean success = false;
		// Drops every subgroup, makes defaultGroup implicit and points every row at defaultGroup,
		// counting rows with a null group as changed. When only groups changed, rowsChanged stays
		// null and fireItemChanged(null) sends nothing.
		if(defaultGroup.getChildCount() > 0)
		{
			defaultGroup.removeAllChildren();
			success =true;
		}
		if(defaultGroup.isExplicit)
		{
			defaultGroup.isExplicit = false;
			success = true;
		}
		
		List data = getDataVector();
		ItemData item;
		List rowsChanged = null;
		int s = data.size();
		for(int i=0; i<s; i++)
		{
			item = (ItemData)((List)data.get(i)).get(0);
			if(item.group != defaultGroup)
			{
				item.group = (GroupInfo)defaultGroup;
				if(rowsChanged == null)
					rowsChanged = new ArrayList();
				rowsChanged.add(item);
				success = true;
			}
		}
		if(success)
		{
			ILMTreeNode node = getRootNode();
			fireItemChanged(rowsChanged);
		}
		return success;
	}

	/**
	 * @param newRoot The new root node which will be disconnected from it's
	 *                original tree (if any) and then set into this Tree.
	 */
	public void setRoot(ILMTreeNode newRoot)
	{
		// Every call starts fresh with a new defaultGroup, a new tree model and no rows. A leaf
		// root becomes a single row with no condition.
		defaultGroup = new GroupInfo();
		groupData = new DefaultTreeModel(defaultGroup);
		dataVector.clear();
		if(newRoot != null)
		{
			if(newRoot.isLeaf())
			{
				ItemData newItem = new ItemData(newRoot);
				newItem.group = defaultGroup;
				newItem.LC = null;
				addRow(new Object[]{newItem});
			} else if(newRoot.isExplicit || newRoot.isNegated) {
				GroupInfo newGroup = new GroupInfo(
						newRoot.isExplicit, newRoot.isNegated);
				newGroup.setItem(newRoot.getItem());
				defaultGroup.add(newGroup);
				setRoot(newRoot, newGroup);
			} else {
				setRoot(newRoot, null);
			}
		}
		// Sends one table-data-changed notification; no ILMModelListener event is fired.
		fireTableDataChanged();
	}
	
	/**
	 * Recursively populates this tree with the data represented by passed
	 * newRoot node.
	 */
	private void setRoot(ILMTreeNode node, GroupInfo group)
	{
		if(node != null)
		{
			// A null group means defaultGroup.
			if(group == null) group = defaultGroup;
			int c = node.getChildCount();
			ILMTreeNode child;
			for(int i=0; i<c; i++)
			{
				child = (ILMTreeNode)node.getChildAt(i);
				if(child.isLeaf())
				{
					ItemData newItem = new ItemData(child);
					newItem.group = group;
					// Each leaf takes its joining condition from TreeUtil. Inner nodes that are
					// neither explicit nor negated create no group, so their leaves join the
					// enclosing group, and getRootNode rebuilds that nesting from operator
					// precedence.
					newItem.LC = TreeUtil.getLogicalCondition(child);
					addRow(new Object[]{newItem});
				} else if(child.isExplicit || child.isNegated) {
					GroupInfo subGroup = new GroupInfo(child);
					group.add(subGroup);
					setRoot(child, subGroup);
				} else {
					setRoot(child, group);
				}
			}
		}
	}

}
