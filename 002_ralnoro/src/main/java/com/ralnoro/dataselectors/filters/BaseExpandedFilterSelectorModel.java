/*
 * Holds the state of a filter selector: selection-tree work goes to a SelectionTreeDelegate, and
 * the label, description, application data, locale and output limit are kept in plain fields. The
 * prompt, expression, item and qualifier editor hooks answer null or false or do nothing.
 * isValidFilter checks a test node by running createUserValues, which rewrites the node's raw test
 * values in place as filter value objects. The inner SimpleFilterLogicList reads the same
 * delegate's tree and returns its understood test nodes as the filter list.
 */
package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.dataselectors.filters.tree.SelectionTreeDelegate;
import com.ralnoro.swing.dataselectors.editors.ExpressionValueEditorInterface;
import com.ralnoro.swing.dataselectors.editors.FilterItemEditorInterface;
import com.ralnoro.swing.dataselectors.editors.PromptValueEditorInterface;
import com.ralnoro.swing.dataselectors.editors.QualifiersEditorInterface;

import java.util.List;
import java.util.Locale;
import java.util.Map;

@SASScope
public class BaseExpandedFilterSelectorModel implements AdvancedFilterModelInterface,ExpandedFilterSelectorModelInterface
{
	/**
	 * Owns the selection tree, cursor and current selection; every clear, selection, cancel and
	 * commit call on this model is forwarded here, and the inner filter list reads this delegate's
	 * tree.
	 */
	protected SelectionTreeDelegate treeDelegate = new SelectionTreeDelegate();
	/**
	 * An instance of the inner class, bound to this model, so its filter list always comes from
	 * this model's treeDelegate.
	 */
	protected FilterLogicListInterface filterLogicList = new SimpleFilterLogicList();
	protected String filterLabel = null;
	protected String filterDescription = null;
	protected Object applicationData = null;
	protected Locale locale = null;
	/**
	 * Package-private and -1 until setMaxOutputObservations stores another value.
	 */
	int maxObservations = -1;
	
	@Override
	public boolean isOLAP()
	{
		return false;
	}

	@Override
	public boolean isQuotedValues()
	{
		return false;
	}

	/**
	 * Returns false only for a null node; otherwise it returns true or throws, and the node's test
	 * values list is altered as a side effect of the check.
	 */
	@Override
	public boolean isValidFilter(FilterLogicTestNodeInterface testNode) throws FilterException 
	{
		boolean isValid = false;
		if(testNode != null)
		{
			// Test the test node by creating the user values
			// If no exception is thrown, it should be valid
			try 
			{
				createUserValues(testNode);
	            isValid = true;
            } 
			catch (Exception e) 
			{
				// Any failure during conversion, such as UnsupportedOperationException from a list
				// that rejects set, becomes a FilterException; entries converted before the
				// failure stay replaced.
				throw new FilterException(e);
            } 
		}
		return isValid;
	}

	@Override
	public boolean isPromptedValue(Object value)
	{
		return false;
	}

	@Override
	public Map getPromptValueMap()
	{
		return null;
	}

	@Override
	public List getPromptValueList(Object testNode)
	{
		return null;
	}

	@Override
	public FilterItemListInterface getDataSource()
	{
		return null;
	}

	@Override
	public PromptValueEditorInterface getPromptValueEditor()
	{
		return null;
	}

	@Override
	public void setPromptValueEditor(PromptValueEditorInterface editor)
	{
	}

	@Override
	public ExpressionValueEditorInterface getExpressionValueEditor()
	{
		return null;
	}

	@Override
	public void setExpressionValueEditor(ExpressionValueEditorInterface editor)
	{
	}

	@Override
	public FilterItemEditorInterface getFilterItemEditor()
	{
		return null;
	}

	@Override
	public void setFilterItemEditor(FilterItemEditorInterface editor)
	{
	}

	@Override
	public QualifiersEditorInterface getFilterQualifierEditor()
	{
		return null;
	}

	@Override
	public void setFilterQualifierEditor(QualifiersEditorInterface editor)
	{
	}

	@Override
	public void setFilterItemEditorInfo(FilterLogicTestNodeInterface testNode)
	{
	}

	@Override
	public FilterItemInterface applyFilterItemEditorChanges(FilterLogicTestNodeInterface testNode)
	{
		return null;
	}

	@Override
	public void setFilterQualifierEditorInfo(FilterLogicTestNodeInterface testNode)
	{
	}

	@Override
	public FilterQualifierInterface applyFilterQualifierEditorChanges(FilterLogicTestNodeInterface testNode)
	{
		return null;
	}

	@Override
	public void setPromptValueEditorInfo(FilterLogicTestNodeInterface testNode, int valueIndex)
	{
	}

	@Override
	public FilterValueInterface applyPromptValueEditorChanges(FilterLogicTestNodeInterface testNode, int valueIndex)
	{
		return null;
	}

	@Override
	public void setExpressionValueEditorInfo(FilterLogicTestNodeInterface testNode, int valueIndex)
	{
	}

	@Override
	public FilterValueInterface applyExpressionValueEditorChanges(FilterLogicTestNodeInterface testNode, int valueIndex)
	{
		return null;
	}

	@Override
	public void clear()
	{
		treeDelegate.clear();
	}

	@Override
	public void clear(boolean testNodeOnly)
	{
		treeDelegate.clear(testNodeOnly);
	}

	@Override
	public SimpleFilterLogicTreeInterface getSelectionTree()
	{
		return treeDelegate.getSelectionTree();
	}

	@Override
	public void setSelectionCursor(int cursor)
	{
		treeDelegate.setSelectionCursor(cursor);
	}

	@Override
	public int getSelectionCursor()
	{
		return treeDelegate.getSelectionCursor();
	}

	@Override
	public boolean addSelection(FilterLogicTestNodeInterface userTestNodeOrTree)
	{
		return treeDelegate.addSelection(userTestNodeOrTree);
	}

	@Override
	public void setSelection(FilterLogicTestNodeInterface userTestNodeOrTree)
	{
		treeDelegate.setSelection(userTestNodeOrTree);
	}

	/**
	 * Walks the node's test values by index and swaps raw entries for created values; a null node,
	 * filter item or value list makes this a no-op.
	 */
	protected void createUserValues(FilterLogicTestNodeInterface testNode)
	{
    	if(testNode != null)
    	{
	    	FilterItemInterface item = testNode.getFilterItem();
	    	List valueList = testNode.getTestValuesList();
	    	
	    	if(item != null && valueList != null)
	    	{
	    		// Expanded items can convert any object, while plain items are limited to the
	    		// String branch below.
	    		ExpandedFilterItemInterface xitem = (item instanceof ExpandedFilterItemInterface) ? (ExpandedFilterItemInterface)item : null;
	    		int s = valueList.size();
	    		for(int i = 0; i < s; i++)
	    		{
	    			Object o = valueList.get(i);
	    			// Entries that are already filter values are left alone, so a repeat call only
	    			// retries entries that are still raw.
	    			if( ! (o instanceof FilterValueInterface) )
	    			{
		    			if(xitem != null)
		    			{
		    				FilterValueInterface newValue = xitem.createUserValue(o);
		    				// A null result keeps the raw entry in place rather than storing null.
		    				if(newValue != null)
		    				{
		    					valueList.set(i, newValue);
		    				}
		    			}
		    			else if(o instanceof String)
		    			{
		    				// Only String entries reach a plain item; a raw entry of another type
		    				// stays in the list unchanged.
		    				Object newValue = item.createUserValue((String)o);
		    				if(newValue != null)
		    				{
		    					valueList.set(i, newValue);
		    				}
		    			}
	    			}
	    		}
	    	}
    	}
	}

	@Override
	public FilterLogicTestNodeInterface getSelection()
	{
		return treeDelegate.getSelection();
	}
	
	@Override
	public void removeSelection()
	{
		treeDelegate.removeSelection();
	}

	@Override
	public int getSelectionCount()
	{
		return treeDelegate.getSelectionCount();
	}

	@Override
	public void cancel()
	{
		treeDelegate.cancel();
	}

	@Override
	public FilterLogicListInterface getFilterLogicList()
	{
		return filterLogicList;
	}

	@Override
	public String getFilterLabel()
	{
		return filterLabel;
	}

	@Override
	public void setFilterLabel(String label)
	{
		// The check compares references, so an equal but distinct String still replaces the stored
		// one.
		if(filterLabel != label)
		{
			filterLabel = label;
		}
	}

	@Override
	public String getFilterDescription()
	{
		return filterDescription;
	}

	@Override
	public void setFilterDescription(String desc)
	{
		if(filterDescription != desc)
		{
			filterDescription = desc;
		}
    }

	@Override
	public void setApplicationData(Object userData)
	{
		if(applicationData != userData)
		{
			applicationData = userData;
		}
    }

	@Override
	public Object getApplicationData()
	{
		return applicationData;
    }

	@Override
	public Locale getLocale()
	{
		return locale;
	}

	@Override
	public int getMaxOutputObservations()
	{
		return maxObservations;
	}

	@Override
	public Object getRootFilterObject()
	{
		return treeDelegate.getRootFilterObject();
	}

	@Override
	public FilterElementProviderList getFilterItemProviderList()
	{
		return null;
	}

	@Override
	public boolean isUserCreatedValue(Object value)
	{
		return false;
	}

	@Override
	public boolean isEditedExpressionValue(Object value)
	{
		return false;
	}

	@Override
	public boolean isQuotedValue(Object value)
	{
		return false;
	}

	@Override
	public void setLocale(Locale newLocale)
	{
		if(locale != newLocale)
		{
			locale = newLocale;
		}
	}

	@Override
	public void setMaxOutputObservations(int max)
	{
		if(maxObservations != max)
		{
			maxObservations = max;
		}
	}

	@Override
	public boolean commitChanges()
	{
		// The result is false whatever the delegate does during the commit.
		treeDelegate.commitChanges();
		return false;
	}

	/**
	 * Keeps its own label and description, separate from the model's filterLabel and
	 * filterDescription.
	 */
	@SASScope
	protected class SimpleFilterLogicList implements FilterLogicListInterface
	{
		private String label = null;
		private String description = null;
		
		public SimpleFilterLogicList()
		{
			super();
		}

		@Override
		public String getFilterListLabel()
		{
			return label;
		}

		public void setFilterListLabel(String value)
		{
			if(label != value)
			{
				label = value;
			}
		}

		@Override
		public String getFilterListDescription()
		{
			return description;
		}

		public void setFilterListDescription(String value)
		{
			if(description != value)
			{
				description = value;
			}
		}

		@Override
		public List getFilterList()
		{
			// Stays null when there is no delegate or the delegate has no tree.
			List filterList = null;
			if(treeDelegate != null)
			{
				SimpleFilterLogicTreeInterface tree = treeDelegate.getSelectionTree();
				if(tree != null)
				{
					// The tree's node list is refreshed on every call, and the result is not
					// cached here.
					tree.refreshNodeList();
					filterList = (List) tree.getUnderstoodTestNodeList();
				}
			}
			return filterList;
		}
	}
}
