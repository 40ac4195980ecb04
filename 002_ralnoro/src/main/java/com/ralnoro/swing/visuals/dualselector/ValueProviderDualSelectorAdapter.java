package com.ralnoro.swing.visuals.dualselector;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.prompts.ViewQueryCacheInterface;
import com.ralnoro.storage.olap.MetadataEntityInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.valueprovider.ListSearchInterface;
import com.ralnoro.storage.valueprovider.SearchCriteria;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.storage.valueprovider.ValueProviderUtil;
import com.ralnoro.swing.models.CollectionToComboBoxModelAdapter;
import com.ralnoro.swing.models.ValueProviderModelAdapter;
import com.ralnoro.swing.models.ValueProviderModelAdapter.ValueProviderToTableModelAdapter;
import com.ralnoro.swing.visuals.ComboBox;
import com.ralnoro.swing.visuals.DatePicker;
import com.ralnoro.swing.visuals.EditorFactory;
import com.ralnoro.swing.visuals.EditorInterface;
import com.ralnoro.swing.visuals.FullWidthTable;
import com.ralnoro.swing.visuals.TextEditor;
import com.ralnoro.swing.visuals.WideComboBox;
import com.ralnoro.swing.visuals.tableview.TableView;
import com.ralnoro.swing.visuals.util.ChangeCursorCommand;
import com.ralnoro.swing.visuals.util.DNDObject;
import com.ralnoro.text.Message;
import com.ralnoro.util.JavaCollectionPermuter;
import com.ralnoro.util.MutableSupportedSpecialValuesInterface;
import com.ralnoro.util.Strings;
import com.ralnoro.util.SupportedSpecialValues;
import com.ralnoro.util.Util;
import com.ralnoro.util.ValueItem;
import com.ralnoro.util.errorhandlers.GenericErrorHandlerInterface;
import com.ralnoro.util.errorhandlers.SupportsGenericErrorHandlerInterface;
import com.ralnoro.util.log.LoggerRepository2;
import com.ralnoro.visuals.AutoSizingGridLayout;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.SystemColor;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MutableComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * <P>This adapter provides selection and transfer capabilities to value
 * providers within the BaseDualSelector component.  If the ValueProviderInterface
 * implementation implements the ListSearchInterface then values can be searched
 * for from the search panel of the dual selector.  If the 
 * ValueProviderInterface implementation does not implement this then searching
 * has no effect.
 * 
 * @see com.ralnoro.storage.valueprovider.ValueProviderInterface
 * @see com.ralnoro.swing.visuals.dualselector.BaseDualSelector
 * @see com.ralnoro.storage.valueprovider.ListSearchInterface
 */
@SASScope
public class ValueProviderDualSelectorAdapter implements DualSelectorInterface,DropTargetListener,
DragSourceListener,DragGestureListener,
ListSelectionListener, ActionListener,
TreeSelectionListener, SupportsGenericErrorHandlerInterface, PropertyChangeListener, ChangeListener,
MutableSupportedSpecialValuesInterface {

	public static final String RB_KEY = "ValueProviderDualSelectorAdapter.";
	
	/**
	 * Does not allow browsing of the value provider
	 */
	public static final int BROWSE_NONE = 10;
	
	/**
	 * Operates that value provider in paging mode, where values come back by page.
	 */
	public static final int BROWSE_TABLE_PAGING_MODE = 20;
	
	/**
	 * All values are loaded in a table in a static (non-paging) mode.
	 */
	public static final int BROWSE_TABLE_STATIC_MODE = 30;
	
	/**
	 * All values are available in the combo box list
	 */
	public static final int BROWSE_COMBO_MODE = 40;
	
	/**
	 * Values are entered in an editor that offers the values of the
	 * value provider as available values.
	 */
	public static final int BROWSE_COMBO_EDITABLE_MODE = 50;
	
    protected JComponent parentSelector;     //Selector which is using this adapter
	public DropTarget dropTarget = null;             //Drop Target
	public DragSource dragSource = null;             //Drag Source
	
	private JTabbedPane tabbedPane;
	private JPanel browsePanel;
	
	private DualSelectorInterface browseAdapter;
	private JComponent browseComponent;
	
	private DualSelectorInterface searchAdapter;
	private JPanel searchPanel;
	private JButton searchButton;
	private ComboBox searchCombo;
	private JTextField searchField;
	
	private JComponent container;
	
	private ValueProviderInterface valueProvider;
	private ValueProviderModelAdapter model;
	private ValueProviderModelAdapter searchTableModel;
	private DataTypeInterface dataType;
	
	private boolean caseSensitiveSearch;
	
	private int browseMode; 
	private int pageSize;
	private boolean inErrorMode;
	private boolean addNullValueForSingleComboSelection;
	
	private SupportedSpecialValues specialValues;
	private GenericErrorHandlerInterface errorHandler;
	private ChangeCursorCommand changeCursorCommand;
	
	protected transient ChangeEvent changeEvent = null;
	
	protected EventListenerList listenerList = new EventListenerList();
	
	private boolean search;
	
	private Locale locale;
	
	private ViewQueryCacheInterface viewQueryCache;

	/**
	 * Construct the adapter using a ValueProvider
	 * @param valueProvider The valueProvider to use for filling the selection.
	 * @see com.ralnoro.storage.valueprovider.ValueProviderInterface
	 */
	public ValueProviderDualSelectorAdapter(ValueProviderInterface valueProvider, int browseMode, boolean search,
	        JComponent parent, Locale locale) {
		this(valueProvider, browseMode, search, parent, null, locale);
	}
	
	public ValueProviderDualSelectorAdapter(ValueProviderInterface valueProvider, int browseMode, boolean search,
	        JComponent parent, GenericErrorHandlerInterface errorHandler, Locale locale) {
		this(valueProvider, browseMode, search, parent, errorHandler, null, locale);
	}

	public ValueProviderDualSelectorAdapter(ValueProviderInterface valueProvider, int browseMode, boolean search,
			JComponent parent, GenericErrorHandlerInterface errorHandler, DataTypeInterface dataType, Locale locale) {
		// A page size of -1 is passed when none is given.
		this(valueProvider, browseMode, search, parent, errorHandler, dataType, -1, locale);
	}
	
	public ValueProviderDualSelectorAdapter(ValueProviderInterface valueProvider, int browseMode, boolean search,
			JComponent parent, GenericErrorHandlerInterface errorHandler, 
			DataTypeInterface dataType, int pageSize, Locale locale) {
		this(valueProvider, browseMode, search, parent, errorHandler, dataType, pageSize, null, locale);
	}
	
	/**
	 * Construction order matters: createBrowsePanel builds the model that the search panel,
	 * getPageSize and setPageSize read, and createContainer needs both panels to exist first.
	 */
	public ValueProviderDualSelectorAdapter(ValueProviderInterface valueProvider, int browseMode, boolean search,
			JComponent parent, GenericErrorHandlerInterface errorHandler, 
			DataTypeInterface dataType, int pageSize, ViewQueryCacheInterface viewQueryCache, Locale locale) {
		this.browseMode = browseMode;
		this.search = search;
		this.locale = locale;
		this.errorHandler = errorHandler;
		parentSelector = parent;
	    this.dataType = dataType;
	    this.pageSize = pageSize;
	    this.viewQueryCache = viewQueryCache;
	    // Defaults to true, so single combo selections get a leading null entry unless this is
	    // turned off.
	    addNullValueForSingleComboSelection = true;
	    changeCursorCommand = new ChangeCursorCommand(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		this.valueProvider = valueProvider;
		createBrowsePanel();
		createSearchPanel();
		createContainer();
	}
	
	/**
	 * Returns true if this is in a browsing mode
	 */
	private boolean isBrowsing() {
		return browseMode != BROWSE_NONE;
	}
	
	/**
	 * Get the page size for the model that is being used.
	 * @return Number of rows per page.
	 */
	public int getPageSize() {
    	// Once the model exists, its page size wins over the stored field.
    	if(model != null) {
    		return model.getPageSize();
    	}
    	
    	return pageSize;
	}

	/**
	 * Sets the page size and rebuilds the browse panel if it changed
	 * @param i
	 */
	public void setPageSize(int i) {
		pageSize = i;
		
    	// Relies on model being set, which the constructor guarantees through createBrowsePanel.
    	// The panel is rebuilt only when the size actually changes.
    	if(model.getPageSize()!=pageSize) {
    		model.setPageSize(pageSize);
    		createBrowsePanel();
    	}
	}
	
	/**
	 * For a single value combo selection, do you want a null value
	 * added to the top of the list
	 * @param addNullValueForSingleComboSelection
	 */
	public void setAddNullValueForSingleComboSelection(boolean
		addNullValueForSingleComboSelection) {
		// Acts only on a real change, then pushes the new setting to the model and refreshes the
		// editor's offered values.
		if(this.addNullValueForSingleComboSelection != 
			addNullValueForSingleComboSelection) {
			this.addNullValueForSingleComboSelection = 
				addNullValueForSingleComboSelection;
			
			if(model!=null) {
				model.setAddNullValueForSingleComboSelection(
					addNullValueForSingleComboSelection);
			}
			
			updateAvailableValuesForCombo();
		}
	}
	
	/**
	 * Create the container that holds either the search, value browse panels
	 * or both
	 *
	 */
	private void createContainer() {
		// Tabs are used only when both browse and search are on. When only one is on, its panel
		// becomes the container directly and any earlier tab pane is dropped along with its change
		// listener. When neither is on, container keeps its previous value.
		if(isBrowsing() && search) {
			tabbedPane = new JTabbedPane();
			tabbedPane.setOpaque(false);
			
			browsePanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
			searchPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
			
			// The browse tab is added first so that it is index 0 and the search tab index 1.
			// selectBrowseTab, selectSearchTab and getSelectedAdapter depend on this order.
			tabbedPane.addTab(RB.getStringResource(RB_KEY, "browseTab.txt", locale), browsePanel);
			tabbedPane.addTab(RB.getStringResource(RB_KEY, "searchTab.txt", locale), searchPanel);
			container = tabbedPane;
			tabbedPane.addChangeListener(this);
		} else if(isBrowsing()) {
			if(browsePanel != null) {
				browsePanel.setBorder(null);
				container = browsePanel;
				if(tabbedPane != null) {
					tabbedPane.removeChangeListener(this);
				}
				tabbedPane = null;
			}
		} else if(search) {
			if(searchPanel != null) {
				searchPanel.setBorder(null);
				container = searchPanel;
				if(tabbedPane != null) {
					tabbedPane.removeChangeListener(this);
				}
				tabbedPane = null;
			}
		}
	}
	
	public void selectBrowseTab() {
		if(tabbedPane != null) {
			tabbedPane.setSelectedIndex(0);
			if(browseComponent != null) {
				browseComponent.requestFocusInWindow();
			}
		}
	}
	
	public void selectSearchTab() {
		if(tabbedPane != null) {
			tabbedPane.setSelectedIndex(1);
			if(searchField != null) {
				searchField.requestFocusInWindow();
			}
		}
	}
	
	public void clearSearchResults() {
		if(searchTableModel != null) {
			if(searchField != null) {
				searchField.setText(null);
			}
			searchTableModel.clearSearchResults();
		}
	}
	
   /**
    * The label is column 1 when the provider shows values (VALUE, LABEL) and column 0 otherwise. A
    * null provider counts as label only.
    */
   private int getLabelColumn() {
      if(valueProvider != null && 
         valueProvider.isValueDisplayed()) {
         return 1;
      }
      return 0;
   }
	
	/**
	 * Create the panel for the user to search, clear search and load search results.
	 *
	 */
	private void createSearchPanel() {
		// The search panel is built once. Later calls only reset the column names and columns on
		// the existing search model to match the provider or the tree browse component, then
		// reapply the table properties.
		if(search) {
			if(searchPanel == null) {
//				Create the table
				FullWidthTable table = new FullWidthTable();
				// 603 is the table search mode of the model adapter
				searchTableModel = new ValueProviderModelAdapter(valueProvider, getDataType(), 
					603, pageSize, locale);
				searchTableModel.setViewQueryCache(viewQueryCache);

				searchTableModel.setColumnName(RB.getStringResource("ValueProviderTableSelector.","value.txt"), 0);
				searchTableModel.setColumnName(RB.getStringResource("ValueProviderTableSelector.","label.txt"),
                                               valueProvider != null && valueProvider.isValueDisplayed() ? 1 : 0);
				searchTableModel.addPropertyChangeListener(this);
				
				if(valueProvider != null) {
      				List columns = new ArrayList();
      				if(valueProvider.isValueDisplayed()) {
      				 columns.add("VALUE");
      				}
      				columns.add("LABEL");
      				searchTableModel.setColumns(columns);
				}
				
				//Check the available item model being used
            	if(browseAdapter != null) {
            		// When browsing uses a tree, search results show the label and the parent path
            		// instead of value and label.
            		Component sourceComp = browseAdapter.getComponent();
            		if(sourceComp instanceof JTree) {
                     searchTableModel.setColumnName(RB.getStringResource("ValueProviderTableSelector.",
                                      "label.txt",Locale.getDefault()),0);
                     searchTableModel.setColumnName(RB.getStringResource("ValueProviderTableSelector.",
                                      "parentPath.txt"
                                      ,Locale.getDefault()),1);
                     List columns = new ArrayList();
                     columns.add("LABEL");
                     columns.add(ValueItem.PARENT);
                     searchTableModel.setColumns(columns);                    
            		} 
            	}
            	
				
				// If the search model cannot be produced, the table keeps its default model. The
				// error is logged and passed to the handler if there is one.
				try {
					table.setModel((TableModel)searchTableModel.getModel());
				} catch (ValueProviderException e1) {
					LoggerRepository2.getLogger(ValueProviderDualSelectorAdapter.class.getName(),null).debug(e1.getMessage(), e1);
                    if (getGenericErrorHandler() != null) {
                        getGenericErrorHandler().handleError(this, newMessageWithCharacterFilters(e1.getMessage()), null);
                    }
				}	
				
				setPropertiesOnTable(table);
				table.getEditController().setEditEnabled(false);
				
				searchAdapter = new ValueProviderTableDualSelectorAdapter(table,
						parentSelector);
	     			
	     		
				
				searchPanel = new JPanel();
				searchPanel.setOpaque(false);
				AutoSizingGridLayout panelLayout = new AutoSizingGridLayout(-1, 1, 5, 5, true, true, true);
				panelLayout.setIgnoreSizeOfNonVisibleComponents(true);

				// Row 2 of the outer layout takes the spare height. That row is the results table,
				// which is added after the top panel.
				panelLayout.setRemainderRow(2);
				searchPanel.setLayout(panelLayout);
				
				JPanel topPanel = new JPanel();
				topPanel.setOpaque(false);
				AutoSizingGridLayout topLayout = new AutoSizingGridLayout(1, 1, 5, 5, true, true, true);
				topLayout.setIgnoreSizeOfNonVisibleComponents(true);
				topPanel.setLayout(topLayout);
				
				
				searchAdapter.getComponent().setOpaque(false);
				searchAdapter.getContainerComponent().setOpaque(false);
				((JScrollPane)searchAdapter.getContainerComponent()).getViewport().setOpaque(false);
				
				searchPanel.add(topPanel);
				searchPanel.add(searchAdapter.getContainerComponent());
				
				
				((TableView)searchAdapter.getComponent()).getRowModel().getSelectionModel().addListSelectionListener(this);
				
				// From here on the local name searchPanel shadows the field and refers to
				// topPanel. Every add below goes into the top row of the search panel, above the
				// results table, not into the outer panel. Renaming or removing this local would
				// move the label, inputs, button and results caption out of the top row.
				JPanel searchPanel = topPanel;
				
				// Four rows in the top panel: caption, operator and text inputs, search button,
				// and the results caption.
				searchPanel.setLayout(new AutoSizingGridLayout(4, 1, 5, 5, true, false, true));
		        
				JLabel searchLabel = new JLabel(RB.getStringResource(RB_KEY,"searchForItems.txt", locale));
				searchPanel.add(searchLabel);
				JPanel innerSearchPanel = new JPanel();
				innerSearchPanel.setOpaque(false);
				AutoSizingGridLayout innerSearchLayout = new AutoSizingGridLayout(1, 2, 5, 5, true, false, true);
				// Column 2 takes the spare width, so the text field stretches while the operator
				// combo keeps its size.
				innerSearchLayout.setRemainderColumn(2);
				innerSearchPanel.setLayout(innerSearchLayout);
				searchCombo = new ComboBox();
				DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
				comboModel.addElement(new ValueItem(RB.getStringResource(RB_KEY, "contain.txt", locale),
					SearchCriteria.OPERATOR_CONTAINS));
				comboModel.addElement(new ValueItem(RB.getStringResource(RB_KEY, "isEqualTo.txt", locale),
					SearchCriteria.OPERATOR_EQUAL));
				comboModel.addElement(new ValueItem(RB.getStringResource(RB_KEY, "startWith.txt", locale),
					SearchCriteria.OPERATOR_STARTS_WITH));
				comboModel.addElement(new ValueItem(RB.getStringResource(RB_KEY, "endWith.txt", locale),
					SearchCriteria.OPERATOR_ENDS_WITH));
				comboModel.addElement(new ValueItem(RB.getStringResource(RB_KEY, "matchPattern.txt", locale),
					SearchCriteria.OPERATOR_MATCH_PATTERN));
				searchCombo.setModel(comboModel);
				innerSearchPanel.add(searchCombo);
				searchField = new JTextField(12);
				innerSearchPanel.add(searchField);
				searchPanel.add(innerSearchPanel);

				JPanel innerSearchPanel2 = new JPanel();
				innerSearchPanel2.setOpaque(false);
				AutoSizingGridLayout innerSearchLayout2 = new AutoSizingGridLayout(1, 1, 5, 5, false, false, false);
				innerSearchPanel2.setLayout(innerSearchLayout2);
				searchButton = new JButton(RB.getStringResource(RB_KEY, "searchButtonLabel.txt", locale));
				innerSearchPanel2.add(searchButton);
				searchPanel.add(innerSearchPanel2);


				JLabel searchResultsLabel = new JLabel(RB.getStringResource(RB_KEY, "searchResults.txt", locale));
				searchPanel.add(searchResultsLabel);

				// Pressing Enter in the field and clicking the button both run the search through
				// actionPerformed.
				searchField.addActionListener(this);
				searchButton.addActionListener(this);

//				 Set a reasonably small size for the this table
				int visibleRowCount = 5;
				int visibleColumnCount = 1;
				((TableView)searchAdapter.getComponent()).setColumnAutoResizeMode(4);
				((TableView)searchAdapter.getComponent()).setVisibleRowCount(visibleRowCount);
				((TableView)searchAdapter.getComponent()).setVisibleColumnCount(visibleColumnCount);
				
			} else {
    			Component sourceComp = null;
    			if(browseAdapter != null) {
    				sourceComp = browseAdapter.getComponent();
    			}
    			if(valueProvider != null && 
    			   !(sourceComp instanceof JTree)) {
		            searchTableModel.setColumnName(RB.getStringResource("ValueProviderTableSelector.","value.txt"), 0);
		            searchTableModel.setColumnName(RB.getStringResource("ValueProviderTableSelector.","label.txt"),
		                                           valueProvider.isValueDisplayed() ? 1 : 0);
		            
    				List columns = new ArrayList();
    				if(valueProvider.isValueDisplayed()) {
    					columns.add("VALUE");
    				}
    				columns.add("LABEL");
    				searchTableModel.setColumns(columns);
    			} else if(sourceComp instanceof JTree) {
                    searchTableModel.setColumnName(RB.getStringResource("ValueProviderTableSelector.",
                                     "label.txt",Locale.getDefault()),0);
                    searchTableModel.setColumnName(RB.getStringResource("ValueProviderTableSelector.",
                                     "parentPath.txt"
                                     ,Locale.getDefault()),1);
                    List columns = new ArrayList();
                    columns.add("LABEL");
                    columns.add(ValueItem.PARENT);
                    searchTableModel.setColumns(columns);
    			}
    			
    			setPropertiesOnTable((TableView)searchAdapter.getComponent());
			}
		}
	}
	
	/**
	 * This is used for the value selector to reload values
	 *
	 */
	public void reloadValues() {
		// The model is refreshed before the panels are rebuilt, so both pick up the new values.
		if(model != null) {
			model.refresh();
		}
		
		createBrowsePanel();
		createSearchPanel();
	}
	
	public List getColumns() {
		if(model != null) {
			return model.getColumns();
		}
		return Collections.EMPTY_LIST;
	}

	/**
	 * Browse modes map to model adapter modes as follows: paging 20 to 600, static 30 to 601,
	 * combo 40 and editable combo 50 to 602. BROWSE_NONE and unknown modes give -1. The model is
	 * created once and later reconfigured in place, so listeners registered on it elsewhere stay
	 * attached.
	 */
	private void getModelForValues() {
        // Map the browse mode to the mode of the model adapter
        int mode = -1;
        if(this.browseMode == BROWSE_TABLE_PAGING_MODE) {
        	mode = 600;
        } else if(this.browseMode == BROWSE_TABLE_STATIC_MODE) {
        	mode = 601;
        } else if(this.browseMode == BROWSE_COMBO_MODE || this.browseMode==BROWSE_COMBO_EDITABLE_MODE) {
        	mode = 602;
        }
        
        // The listener is removed first because it is added again unconditionally below. Without
        // this, each rebuild would register this adapter once more and deliver duplicate events.
        if(model!=null) {
        	model.removePropertyChangeListener(this);
        }
        
        //Create value provider adapter for the data model
        if(model == null) {
        	model = new ValueProviderModelAdapter(valueProvider, getDataType(), mode, getSupportedSpecialValues(), pageSize, locale);
			model.setViewQueryCache(viewQueryCache);
        } else {
        	model.setModel(valueProvider);
			model.setDataType(getDataType());
			model.setLocale(locale);
        	model.setMode(mode);
        	model.setSupportedSpecialValues(getSupportedSpecialValues());
        }
        
        model.setAddNullValueForSingleComboSelection(
        	addNullValueForSingleComboSelection);
        
        model.setColumnName(RB.getStringResource("ValueProviderTableSelector.","value.txt"), 0);
        model.setColumnName(RB.getStringResource("ValueProviderTableSelector.","label.txt"),
                            valueProvider != null && valueProvider.isValueDisplayed() ? 1 : 0);
        model.addPropertyChangeListener(this);
		
		// When the provider displays values the columns are VALUE then LABEL. Otherwise only LABEL
		// is used, which is why the label column index is 1 or 0.
		if(valueProvider != null) {
			List columns = new ArrayList();
			if(valueProvider.isValueDisplayed()) {
				columns.add("VALUE");
			}
			columns.add("LABEL");
			model.setColumns(columns);
		}
	}
	
	private void createBrowsePanel() {
		getModelForValues();
		boolean change = false;
        Object m = null;
        
        try {
            //Create value provider adapter for the model
        	m = model.getModel();
        	inErrorMode = false;
        } catch(ValueProviderException e) {
        	inErrorMode = true;
        	LoggerRepository2.getLogger(ValueProviderDualSelectorAdapter.class.getName(),null).debug(e.getMessage(), e);
            if (getGenericErrorHandler() != null) {
                getGenericErrorHandler().handleError(this, newMessageWithCharacterFilters(e.getMessage()), null);
            }
        }
        
        
        // The kind of model the adapter returns picks the widget. A TableModel gets a table, a
        // TreeModel a tree, and a ComboBoxModel (or editable combo mode) a combo or editor.
        // Anything else, including null after a load error, falls to the error placeholder. An
        // existing adapter of the right kind is kept and only given the new model. A new adapter
        // sets change so that the panel contents are swapped below.
        if(m instanceof TableModel) {
        	if(isBrowsing()) {
	        	//Check the available table being used
	            if (!(browseAdapter instanceof ValueProviderTableDualSelectorAdapter)) {
	            	change = true;
	            	//Need to create a new Table dual selector adapter
	                FullWidthTable table = new FullWidthTable();
	                table.getEditController().setEditEnabled(false);
	                browseAdapter = new ValueProviderTableDualSelectorAdapter(table,
	                                            parentSelector);
	                browseComponent = browseAdapter.getComponent();
	                table.setModel((TableModel)m);
	
	            	setPropertiesOnTable(table);
	            } else {
	    			((TableView)browseComponent).setModel((TableModel)m);
	    			setPropertiesOnTable((TableView)browseComponent);
	    		}
        	}
        } else if(m instanceof TreeModel) {
        	//Check the available tree being used
            if (!(browseAdapter instanceof JTreeDualSelectorAdapter)) {
                //Need to create a new tree dual selector adapter
                change = true;
                browseAdapter = new ValueProviderTreeDualSelectorAdapter(parentSelector);
                ((JTreeDualSelectorAdapter)browseAdapter).setMoveChildNodesWithParent(false);
                browseComponent = browseAdapter.getComponent();
                ((JTree)browseComponent).setRootVisible(false);
                ((JTree)browseComponent).setShowsRootHandles(true);
                ((JTree)browseComponent).setVisibleRowCount(8);
            }
            ((JTree)browseComponent).setModel((TreeModel)m);
        } else if((m instanceof ComboBoxModel) || (browseMode==BROWSE_COMBO_EDITABLE_MODE)) {
        	//Need to create a new combobox dual selector adapter
        	if(isBrowsing()) {
	        	if(browseMode == BROWSE_COMBO_MODE) {
	        		if (!(browseAdapter instanceof JComboBoxDualSelectorAdapter)) {
	        		change = true;
		        		WideComboBox combo = new WideComboBox();
		                    combo.setPrototypeDisplayValue("WWWWWWWWWW");
		                combo.setEditable(false);
		                     combo.setPopupStyle(5);
		                browseAdapter = new JComboBoxDualSelectorAdapter(combo, parentSelector);
		                browseComponent = browseAdapter.getComponent();
	                }
	        		((JComboBox) browseComponent).setModel((ComboBoxModel)m);
	        	} else if(browseMode==BROWSE_COMBO_EDITABLE_MODE) {
	        		// In editable combo mode the provider's values are offered through an editor
	        		// chosen by data type. The explicit dataType wins over the provider's own. If
	        		// no editor can be made, the error placeholder is shown instead.
	        		if (!(browseAdapter instanceof EditorDualSelectorAdapter)) {
	                	change = true;
	                	try {
		                    EditorInterface editor = EditorFactory.defaultInstance.getEditor(dataType == null ? valueProvider.getDataType() : dataType, locale);
		                    if(editor instanceof DatePicker) {
		                    	((DatePicker)editor).setShowRelativeDates(true);
		                    }
	                    browseAdapter = new EditorDualSelectorAdapter(editor, parentSelector);
	                    browseComponent = browseAdapter.getComponent();
	                	} catch(ValueProviderException ex) {
	                		LoggerRepository2.getLogger(ValueProviderDualSelectorAdapter.class.getName(),null).error(ex.getMessage(), ex);
	                		if (getGenericErrorHandler() != null) {
	                			getGenericErrorHandler().handleError(this, newMessageWithCharacterFilters(ex.getMessage()), null);
	                		}
	                		browseAdapter = new EmptyDualSelectorAdapter();
	                		browseComponent = browseAdapter.getComponent();
	                	}
	                }
	        		// This runs on every rebuild in editable mode, not only when the editor is
	        		// new, so the offered values follow the current model.
	        		updateAvailableValuesForCombo();
	        	}
        	}
        } else if(!(browseAdapter instanceof EmptyDualSelectorAdapter)){
        	change = true;
        	browseAdapter = new EmptyDualSelectorAdapter();
    		browseComponent = browseAdapter.getComponent();
        }
     			
     		
        // Transparency is applied only to newly created adapters. Reused ones already had it set
        // when they were built.
        if(change && (browseAdapter != null) && 
        		 (browseAdapter.getContainerComponent() != null)) {
     			browseAdapter.getContainerComponent().setOpaque(false);
     			JComponent containerComp = browseAdapter.getContainerComponent();
     			if(containerComp instanceof JScrollPane) {
     				((JScrollPane)containerComp).getViewport().setOpaque(false);
     			}
     		} 
        
        
        
        if(browseAdapter != null) {
     		// First build: the panel is created around the current adapter, and listeners are
     		// attached once. Later builds go through the change branch below, which moves the
     		// listeners from the old component to the new one.
     		if(browsePanel == null) {
     			browsePanel = new JPanel();
     			browsePanel.setOpaque(false);
     			AutoSizingGridLayout panelLayout = new AutoSizingGridLayout(-1, 1, 5, 5, true, true, true);
     			panelLayout.setIgnoreSizeOfNonVisibleComponents(true);
     			panelLayout.setRemainderRow(1);
     			browsePanel.setLayout(panelLayout);
     			browsePanel.add(browseAdapter.getContainerComponent());	
     			
         		// Tables and trees start at 5 visible rows here on first build. For trees this
         		// overrides the 8 set when the tree adapter is created.
         		if(browseComponent instanceof TableView) {
	     			// Set a reasonably small size for the this table
	     			int visibleRowCount = 5;
	     			int visibleColumnCount = 1;
	     			TableView tv = (TableView) browseComponent;

	     			tv.setColumnAutoResizeMode(4);
	     			tv.setVisibleRowCount(visibleRowCount);
	     			tv.setVisibleColumnCount(visibleColumnCount);
         		} else if(browseComponent instanceof JTree) {
         			// Set a reasonably small size for the tree
	     			int visibleRowCount = 5;
	     			((JTree)browseComponent).setVisibleRowCount(visibleRowCount);
         		}
     			

         		if(browseComponent instanceof TableView) {
	     			((TableView)browseComponent).getRowModel().getSelectionModel().addListSelectionListener(this);
         		} else if(browseComponent instanceof JTree) {
         			((JTree)browseComponent).getSelectionModel().addTreeSelectionListener(this);
         		} else if(browseComponent instanceof JComboBox) {
         			((JComboBox)browseComponent).addActionListener(this);
         		}
     		} else if(change) {
     			// Slot 0 always holds the current adapter's container, because this panel only
     			// ever receives that one child, both on first build and here. Its listener is
     			// removed before the new component is registered. Otherwise the old table, tree or
     			// combo would keep firing state changes into this adapter.
     			Component oldBrowseComp = browsePanel.getComponent(0);
     			browsePanel.removeAll();
     			browsePanel.add(browseAdapter.getContainerComponent());
     			
     			if(oldBrowseComp instanceof TableView) {
		   			((TableView)oldBrowseComp).getRowModel().getSelectionModel().removeListSelectionListener(this);
     			} else if(oldBrowseComp instanceof JTree) {
     				((JTree)oldBrowseComp).getSelectionModel().removeTreeSelectionListener(this);
     			} else if(oldBrowseComp instanceof JComboBox) {
         			((JComboBox)oldBrowseComp).removeActionListener(this);
         		}
     			
     			if(browseComponent instanceof TableView) {
		   			((TableView)browseComponent).getRowModel().getSelectionModel().addListSelectionListener(this);
     			} else if(browseComponent instanceof JTree) {
     				((JTree)browseComponent).getSelectionModel().addTreeSelectionListener(this);
     			} else if(browseComponent instanceof JComboBox) {
        			((JComboBox)browseComponent).addActionListener(this);
        		}
     		}
     	}
        

	}
	
	/**
	 * Only an editable combo (EditorDualSelectorAdapter) over a ComboBoxModel is updated. The
	 * model's elements are copied in order into the editor's available values. Editors other than
	 * DatePicker and TextEditor are left untouched.
	 */
	private void updateAvailableValuesForCombo() {
		if(model != null) {
			Object m = null;
			try {
				m = model.getModel();
			}catch(ValueProviderException e) {
	        	LoggerRepository2.getLogger(ValueProviderDualSelectorAdapter.class.getName(),null).debug(e.getMessage(), e);
	        	if (getGenericErrorHandler() != null) {
	        		getGenericErrorHandler().handleError(this, newMessageWithCharacterFilters(e.getMessage()), null);
	        	}
			}
			if((m instanceof ComboBoxModel) && (browseAdapter instanceof EditorDualSelectorAdapter)) {
				List listOfValues = new ArrayList();
				int size = ((ComboBoxModel) m).getSize();

				for (int i = 0; i < size; i++) {
					listOfValues.add(((ComboBoxModel) m).getElementAt(i));
				}
				
				EditorInterface editor = ((EditorDualSelectorAdapter)browseAdapter).getEditor();
                if (editor instanceof DatePicker) {
                	((DatePicker)editor).setAvailableValues(listOfValues);
                } else if (editor instanceof TextEditor) {
                	((TextEditor)editor).setAvailableValues(listOfValues);
                }

			}
		}
	}
	
	/**
	 * Get the data type to use for editing of dates and numbers
	 * @return datatype of the column in the database/value provider
	 */
	protected DataTypeInterface getDataType() {
		return dataType;
	}
	
	public JPanel getBrowsePanel() {
		return browsePanel;
	}
	
	public JPanel getSearchPanel() {
		return searchPanel;
	}
	
	public boolean isInErrorMode() {
		return inErrorMode;
	}
	
    /**
     * Set the parent selector
     * @param parent Selector using the adapter
     */
    public void setParentSelector(JComponent parent) {
    	this.parentSelector = parent;
    	if(browseAdapter!=null) {
	        if(browseAdapter instanceof TableDualSelectorAdapter) {
	        	((TableDualSelectorAdapter)browseAdapter).setParentSelector(parentSelector);
	        } else if(browseAdapter instanceof JTreeDualSelectorAdapter) {
	        	((JTreeDualSelectorAdapter)browseAdapter).setParentSelector(parentSelector);
	        } else if(browseAdapter instanceof JComboBoxDualSelectorAdapter) {
	        	((JComboBoxDualSelectorAdapter)browseAdapter).setParentSelector(parentSelector);
	        }
    	}
    	if(searchAdapter != null) {
    		if(searchAdapter instanceof TableDualSelectorAdapter) {
    			((TableDualSelectorAdapter)searchAdapter).setParentSelector(parentSelector);
    		}
    	}
        
    }
    
    /**
     * Get the selected dual selector adapter, this is either the browse selector adapter
     * or the search
     * @return Selected DualSelectorInterface
     */
    public DualSelectorInterface getSelectedAdapter() {
    	// With both panels shown, the tab index picks the adapter: 0 is browse and 1 is search,
    	// matching the order the tabs are added in createContainer. A selected index of -1 falls
    	// through to browseAdapter.
    	if(isBrowsing() && search) {
    		int index = tabbedPane.getSelectedIndex();
    		if(index == 0) {
    			return browseAdapter;
    		} else if(index == 1) {
    			return searchAdapter;
    		}
    	}
    	
    	if(isBrowsing()) return browseAdapter;
    	if(search) return searchAdapter;
    	
    	// This is null only when neither browsing nor search is on. The delegating methods below
    	// call it without a null check.
    	return null;
    }
    
    /**
     * This sets the specialValues when using {@link ValueProviderInterface} paging mode.
     * @param specialValuesSupported
     * @see SupportedSpecialValues
     */
    public void setSupportedSpecialValues(SupportedSpecialValues specialValuesSupported) {
    	if(specialValues != specialValuesSupported) {
    		specialValues = specialValuesSupported;
            
        	if(model!=null) {
        		model.setSupportedSpecialValues(specialValues);
        		updateAvailableValuesForCombo();
        	}
    	}
    }
    
    /**
     * Gets the specialValues being used when using {@link ValueProviderInterface} paging mode.
     * @return
     * @see SupportedSpecialValues
     */
    public SupportedSpecialValues getSupportedSpecialValues() {
        return specialValues;
    }

    /**
     * Clear all of the available selections
     */
    public void clearSelections() {
        if(browseAdapter != null) {
            browseAdapter.clearSelections();
        }
        if(searchAdapter != null) {
            searchAdapter.clearSelections();
        }
    }

    /**
     * Get the count of items available in selected the selector
     */
    public int getCount() {
        return getSelectedAdapter().getCount();
    }
    
    /**
     * Get the count of the number of selections in the selected adapter
     * @return
     */
    public int getSelectedCount() {
    	return getSelectedAdapter().getSelectedCount();
    }

    /**
     * Get the last selected index for the value selector
     */
    public int getLastSelectedIndex() {
        return getSelectedAdapter().getLastSelectedIndex();
    }

    /**
     * Set the currently selected index on the selector
     * @param index The index to select
     */
    public void setSelectedIndex(int index) {
        getSelectedAdapter().setSelectedIndex(index);
    }
    
    /**
     * Returns false and does nothing when both states already match. Otherwise panels that are
     * turned off are removed from the tab pane before their fields are cleared, and
     * createContainer then rebuilds the layout.
     */
    public boolean setBrowseAndSearchVisible(int browseState, boolean searchVisible) {
    	if(browseMode == browseState && search == searchVisible) {
    		return false;
    	}
    	
    	if(browseMode != browseState) {
    		this.browseMode = browseState;
    		if(isBrowsing()) {
    			createBrowsePanel();
    		} else {
    			if(tabbedPane != null) {
    				tabbedPane.remove(browsePanel);
    			}
    			browseAdapter = null;
    			browseComponent = null;
    			browsePanel = null;
    		}
    	}
    	
    	if(search != searchVisible) {
    		this.search = searchVisible;
    		if(search) {
    			createSearchPanel();
    		} else {
    			if(tabbedPane != null) {
    				tabbedPane.remove(searchPanel);
    			}
    			searchAdapter = null;
    			searchPanel = null;
    		}
    	}
    	
    	createContainer();
    	
    	return true;
    }
	
	/**
	 * Sets all of the table properties that are required by the 
     * String selector 
     * @param table Table to set properties on
     */
    protected static void setPropertiesOnTable(TableView table) {
        table.setShowGrid(false);
        table.getColumnModel().setColumnMargin(0);
        table.setGridColor(SystemColor.activeCaptionBorder);
        table.getColumnHeader().setResizingAllowed(false);
        table.getTableHeader().setDefaultRenderer(new NoBorderTableHeaderRenderer());
        table.getTableHeader().setReorderingAllowed(false);
        table.setRowAutoResizeMode(0);
        // The header is shown only when there are at least two columns. A single label column
        // shows none.
        if (table.getColumnCount() > 1) {        	
        	table.setColumnHeaderVisible(true);        	
        } else {
        	table.setColumnHeaderVisible(false);
        }

        // The table itself is transparent, so the viewport is made opaque with the table's
        // background to keep the area around the rows filled.
        table.setOpaque(false);
        JScrollPane tableScrollPane = table.getScrollPane();
        if(tableScrollPane != null) {
            tableScrollPane.getViewport().setOpaque(true);
            tableScrollPane.getViewport().setBackground(table.getBackground());
        }
    }
    
	/**
	 * Get the component that can be added to the selector display
	 * properties
	 */
	public JComponent getComponent() {
		return container;
	}
	
	public JComponent getContainerComponent() {
		return container;
	}
	
	/**
	 * Converts rows from a child adapter into the list handed to the dual selector. Tree
	 * selections, which are TreePaths, become ValueItems. Table rows, which are Vectors, are
	 * reduced to a single column.
	 */
	private List createListOfItemsForTable(DualSelectorInterface adapter, List items) {
		if(adapter instanceof JTreeDualSelectorAdapter) {
			List newItems = new ArrayList();
			
			for(Iterator iter = items.iterator();iter.hasNext();) {
				TreePath tp = (TreePath)iter.next();
                Object lastComp = tp.getLastPathComponent();
                
                // MetadataEntity nodes get their label, their unique name as value, and a PARENT
                // attribute taken from splitting that unique name. If the entity throws
                // OLAPException, the item is still added with whatever fields were set before the
                // failure.
                if(lastComp instanceof DefaultMutableTreeNode) {
                    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)tp.getLastPathComponent();
    
                    if(treeNode.getUserObject() instanceof MetadataEntityInterface) {
                        MetadataEntityInterface entity = (MetadataEntityInterface)treeNode.getUserObject();
    
                        ValueItem item = new ValueItem();
    
                        try {
                            item.setLabel(entity.getLabel());
                            String uniqueName = entity.getUniqueName();
                            item.setValue(uniqueName);
                            item.setAttribute(ValueItem.PARENT, ValueProviderUtil.splitOLAPName(uniqueName));
                        } catch(OLAPException e) {
    
                        }
                        newItems.add(item);
                    } else if(treeNode.getUserObject() instanceof ValueItem) {
                        newItems.add(treeNode.getUserObject());
                    } else {
                        // For other tree nodes the node itself is the first constructor argument
                        // and its user object the second.
                        ValueItem item = new ValueItem(tp.getLastPathComponent(),treeNode.getUserObject());
                        newItems.add(item);
                    }
                } else {
                    ValueItem item = new ValueItem(tp.getLastPathComponent(),tp.getLastPathComponent());
                    newItems.add(item);
                }
			}
			
			items = newItems;
		} else {
            
			// For table rows the second column (index 1) is taken when the provider displays
			// values, otherwise the first column.
			int index = 0;
            
			if(valueProvider!=null && valueProvider.isValueDisplayed()) {
				index = 1;
			}
			
			List newItems = new ArrayList();
			for(Iterator iter = items.iterator();iter.hasNext();) {
				Object obj = iter.next();
				// Empty Vectors and non-Vector entries pass through unchanged, so this list may
				// mix extracted cells with raw objects.
				if(obj instanceof Vector && ((Vector)obj).size()>0) {
					newItems.add(((Vector)obj).get(index));
                    
				} else {
					newItems.add(obj);
				}
			}
			
			items = newItems;
		}
					
		return items;
	}
	
	/**
	 * Get the selected items as a list of values.
	 * @return List of selected values
	 */
	public List getSelectedItemsFor(DualSelectorInterface adapter) {
		List selectedItems = adapter.getSelectedItems();
		
		return prepareSelectedItems(adapter, selectedItems);
	}
	
	public List prepareSelectedItems(DualSelectorInterface adapter,
			List selectedItems) {
		selectedItems = createListOfItemsForTable(adapter, selectedItems);
		return selectedItems;
	}
    
    /**
     * Get the selected items as a list of values.
     * @return List of selected values
     */
    public List getSelectedItems() {
    	return getSelectedItemsFor(getSelectedAdapter());
    }
    
    /**
     * Get all the items available in the selector.  For the value adapter
     * this will return the value.
     * @return List of all values
     * @see ValueProviderInterface#isValueDisplayed()
     * @see #getBrowseComponent()
     */
    public List getAllItems() {
    	DualSelectorInterface adapter = getSelectedAdapter();
    	List allItems = adapter.getAllItems();
    	
        return prepareSelectedItems(adapter, allItems);
    }

    /**
     * Get all items that can be moved allowing the display
     * of the all keyword.  This is the value and not the label always.
     */
    public List getAllMoveableItems() {
    	DualSelectorInterface adapter = getSelectedAdapter();
    	List allMoveableItems = adapter.getAllMoveableItems();
    	allMoveableItems = createListOfItemsForTable(adapter, allMoveableItems);
    	
    	return allMoveableItems;
    }
    
    /**
     * Add items to the selector, If using a value provider adapter
     * then you need to pass in the value (not the label) to add this
     * item to the available values selection.
     * @param newItems List of items to add
     */
    public void addItems(List newItems) {
       	getSelectedAdapter().addItems(newItems);
    }

    /**
     * Remove the items from the selector.  If using a value provider
     * then you need to pass in the value (not the label) to remove
     * them from the available values.
     * @param removeItems List of items to be removed
     */
    public void removeItems(List removeItems) {
       	getSelectedAdapter().removeItems(removeItems);
    }
    
    /**
     * Is the item available in the adapter model?
     * @param item
     * @return
     */
    public boolean isInAdapter(Object item) {
    	return getSelectedAdapter().isInAdapter(item);
    }

    /**
     * Set drag enter action
     * @param event DropTargetDragEvent to accept
     */
    public void dragEnter(DropTargetDragEvent event) {
        // parentSelector must be a BaseDualSelector here. The cast is unguarded, unlike in the
        // combo adapter.
        if((((BaseDualSelector)parentSelector).isDragAndDropEnabled() == true)) {
            event.acceptDrag(DnDConstants.ACTION_MOVE);
        }
    }

    /**
     * Set drag exit action
     * @param event The DropTargetEvent for this events
     */
    public void dragExit(DropTargetEvent event) {
    }

    /**
     * An item is being dragged over the source or target event
     * @param event the DropTargetDragEvent
     */
    public void dragOver(DropTargetDragEvent event) {
    }

    /**
     * Drop event for the selector
     * @param event the DropTargetDropEvent
     */
    public void drop(DropTargetDropEvent event) {
        if((((BaseDualSelector)parentSelector).isDragAndDropEnabled() == true)) { //Allow drag and drop
            // Dropping back onto the component that started the drag is rejected, so items cannot
            // be moved onto their own list. The initiator is recorded in dragGestureRecognized.
            if(((BaseDualSelector)parentSelector).dragGestureInitiator == event.getDropTargetContext().getComponent()) { //If the drop component is the source where it came from then reject it
                event.rejectDrop();
            } else { //Item being dropped from another location than itself
                Transferable transferable = event.getTransferable();
                if(transferable.isDataFlavorSupported(DNDObject.dndObjectDataFlavor)) { //Check to see if we recognize the data being transferred
                    event.acceptDrop(DnDConstants.ACTION_MOVE);
                    // The direction of the transfer depends on whether this adapter is the
                    // parent's source side. The parent performs the move; this method only accepts
                    // the drop and reports it complete.
                    if(((BaseDualSelector)parentSelector).sourceAdapter == this) {
                    	((BaseDualSelector)parentSelector).transferTargetItems();
                    } else {
                    	((BaseDualSelector)parentSelector).transferSourceItems();
                    }
                    // The drop is reported complete right after the parent's transfer call,
                    // without checking its outcome.
                    event.getDropTargetContext().dropComplete(true);
                } else {
                    event.rejectDrop();
                }
            }
        }
    }

    /**
     * Drop action changed for the selector
     * @param event The DropTargetDragEvent for this event
     */
    public void dropActionChanged(DropTargetDragEvent event) {
    }

    /**
     * Drag gesture recognized for the using mouse movements on the selector
     * @param event The DragGestureEvent for this event
     */
	public void dragGestureRecognized(DragGestureEvent event) {   
        ((BaseDualSelector)parentSelector).dragGestureInitiator = event.getComponent(); //Component initiated the drag
        // The initiator is stored on the parent before the enabled check, so it always reflects
        // the latest gesture, even when drag and drop is off.
        if((((BaseDualSelector)parentSelector).isDragAndDropEnabled() == true)) { //Allow drag and drop actions
             List selected = getSelectedItems();
            if(selected != null) {
                DNDObject items = new DNDObject();
                for(int i = 0; i < selected.size(); i++) {
                    items.add(selected.get(i)); //Add the selected items for transfer
                }
                
                // The transferable carries the items as returned by getSelectedItems, that is,
                // already reduced by createListOfItemsForTable.
                dragSource.startDrag(event, DragSource.DefaultMoveDrop, (DNDObject)items, this); //Starts the transfer with a move
            }
        }
	}
    
    
    
    /**
     * Drag complete event for the selector
     * @param event The DragSourceDropEvent for this event
     */
    public void dragDropEnd(DragSourceDropEvent event) {
        if (event.getDropSuccess()) { //All of the items in the transferable object were accepted
            //Delete is handled by the DNDSelector calling transferItems();
        } else { //Not all of the items in the transferable object were accepted
        }
    }

    /**
     * Drag enters the selector
     * @param event The DragSourceDragEvent for this event
     */
    public void dragEnter(DragSourceDragEvent event) {
		//Space holder
    }

    /**
     * Drag exit from the selector
     * @param event The DragSourceEvent for this event
     */
    public void dragExit(DragSourceEvent event) {
    }

    /**
     * Drag over for this selector
     * @param event The DragSourceDragEvent for this event
     */
    public void dragOver(DragSourceDragEvent event) {
		//Space holder
    }

    /**
     * Drop action changed for the selector from drag source
     * @param event The DragSourceDragEvent for this event
     */
    public void dropActionChanged(DragSourceDragEvent event) {
		//Space holder
    }
    
    public void setModel(ValueProviderInterface valueProvider) {
		this.valueProvider = valueProvider;
	}
	
	public ValueProviderInterface getModel() {
		return valueProvider;
	}
	
	/**
	 * For a table, column 0 of each selected row is checked, reading raw cells where the adapter
	 * allows it. If the model cannot be read, the answer is false.
	 */
	public boolean isMoreValuesSelected() {
		if(browseComponent instanceof TableView) {
			TableView table = (TableView)browseComponent;
			int[] rows = table.getRowModel().getSelectedRows();
			
			if(rows != null && rows.length>0) {
				for(int i=0;i<rows.length;i++) {
					try {
						TableModel tm = (TableModel)model.getModel();
						
						if(tm instanceof ValueProviderToTableModelAdapter) {
							Object v = ((ValueProviderToTableModelAdapter)tm).getValueAt(rows[i], 0, false);
							if(isMoreValue(v)) return true;
						} else if(isMoreValue(tm.getValueAt(rows[i], 0))) {
							return true;
						}
					} catch(ValueProviderException e) {
						return false;
					}
				}
			}
		} else if(browseComponent instanceof JComboBox) {
			JComboBox combo = (JComboBox)browseComponent;
			
			return isMoreValue(combo.getSelectedItem());
		} else if(browseComponent instanceof EditorInterface) {		
			Object eValue = ((EditorInterface)browseComponent).getValue();

			return isMoreValue(eValue);
		}
		
		return false;
	}
	
	public boolean isMoreValue(Object value) {
		// A value matches if it equals the marker item itself or the marker's value. The same rule
		// applies to the separator, no-results, all, other and missing checks below.
		if(model != null) {
			if(Util.equal(model.getMoreOptionsValue(), value) || 
			   Util.equal(model.getMoreOptionsValue().getValue(), value)) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isSeperatorValue(Object value) {
		if(model != null) {
			if(Util.equal(model.getSeperatorValue(), value) || 
			   Util.equal(model.getSeperatorValue().getValue(), value)) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isNoResultsFoundValue(Object value) {
		if(model != null) {
			if(Util.equal(model.getNoResultsFoundValue(), value) || 
			   Util.equal(model.getNoResultsFoundValue().getValue(), value)) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isAllValue(Object value) {
		if(model != null) {
			if(Util.equal(model.getAllValue(), value) || 
			   Util.equal(model.getAllValue().getValue(), value)) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isOtherValue(Object value) {
		if(model != null) {
			if(Util.equal(model.getOtherValue(), value) || 
			   Util.equal(model.getOtherValue().getValue(), value)) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isMissingValue(Object value) {
		if(model != null) {
			if(Util.equal(model.getMissingValue(), value) || 
			   Util.equal(model.getMissingValue().getValue(), value)) {
				return true;
			}
		}
		
		return false;
	}
	
	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	public ChangeListener[] getChangeListeners() {
		return (ChangeListener[]) (listenerList
				.getListeners(ChangeListener.class));
	}

	protected void fireStateChanged() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			// Listeners are stored as type and listener pairs, hence the step of 2. One
			// ChangeEvent is created lazily and reused for every later notification.
			if (listeners[i] == ChangeListener.class) {
				if (changeEvent == null)
					changeEvent = new ChangeEvent(this);
				((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
			}
		}
	}
	
    /**
     * Intermediate selection events are ignored, so listeners hear one change per finished
     * selection gesture.
     */
    public void valueChanged(ListSelectionEvent e) {
    	if(!e.getValueIsAdjusting()) {
    		fireStateChanged();
    	}
    }
	
	/**
	 * The valueChanged handler
	 * @param event
	 */
	public void valueChanged(TreeSelectionEvent event) {
		fireStateChanged();
	}
	

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		
		if(source == searchButton || source == searchField) {
			try {
				// The wait cursor is applied both to the component that fired and to the window
				// that holds the search button. The finally block undoes every application, even
				// if the search throws.
				changeCursorCommand.apply((Component)source);
				changeCursorCommand.apply(SwingUtilities.getWindowAncestor(searchButton));
				search();
				
				// After a search the first cell is made current and scrolled into view, so results
				// always start at the top.
				TableView table = ((TableView)searchAdapter.getComponent());
                                if(table != null) {
                                    table.setCurrentRow(0);
                                    table.setCurrentColumn(0);
		    	
                                    Rectangle rect = table.getCellRect(0, 0, true);
                                    table.scrollRectToVisible(rect);
                                }
			} finally {
				changeCursorCommand.undoAll();
			}
		} else if (source == browseComponent) {
			fireStateChanged();
		}
	}
	
	/**
	 * Does nothing unless the provider implements ListSearchInterface. The operator comes from the
	 * value of the selected combo entry, and case sensitivity from this adapter's flag.
	 */
	private void search() {
		if(valueProvider instanceof ListSearchInterface) {
	        SearchCriteria searchCriteria = new SearchCriteria();
	        searchCriteria.setTextToMatch(searchField.getText());
	        searchCriteria.setOperator(((ValueItem)searchCombo.getSelectedItem()).getValue());
	        searchCriteria.setCaseSensitiveSearch(isCaseSensitiveSearch());
			try {
				searchTableModel.search(searchCriteria);
			} catch(ValueProviderException e) {
                String msg = e.getMessage();
                // A null exception message becomes an empty string before logging. It is logged at
                // debug level when a handler will show it, and at error level when there is no
                // handler.
                if (msg == null ) msg = "";
                if (getGenericErrorHandler() != null) {
                    LoggerRepository2.getLogger(ValueProviderDualSelectorAdapter.class.getName(),null).debug(msg, e);
                    getGenericErrorHandler().handleError(this, newMessageWithCharacterFilters(msg), null);
                } else {
                    LoggerRepository2.getLogger(ValueProviderDualSelectorAdapter.class.getName(),null).error(msg, e);
                }
			}
			
			// Columns are refitted after every search, whether or not it succeeded.
			if(searchAdapter!=null && searchAdapter.getComponent() instanceof TableView) {
				TableView table = (TableView)searchAdapter.getComponent();
				if(table.getColumnHeader()!=null) {
					table.getColumnHeader().sizeColumnsToFit();
				}
			}
		}
	}

	public DualSelectorInterface getBrowseAdapter() {
		return browseAdapter;
	}

	public DualSelectorInterface getSearchAdapter() {
		return searchAdapter;
	}
	
	/**
	 * @return Component being used to display browse values
	 */
	public JComponent getBrowseComponent() {
		return browseComponent;
	}
	
	public boolean isCaseSensitiveSearch() {
		return caseSensitiveSearch;
	}

	public void setCaseSensitiveSearch(boolean caseSensitiveSearch) {
		if(this.caseSensitiveSearch != caseSensitiveSearch) {
			this.caseSensitiveSearch = caseSensitiveSearch;
		}
	}

	public int getBrowseMode() {
		return browseMode;
	}

	public void setBrowseMode(int browseMode) {
		if(this.browseMode!=browseMode) {
			this.browseMode = browseMode;
			createBrowsePanel();
		}
	}

	@SASScope private class ValueProviderTableDualSelectorAdapter extends TableDualSelectorAdapter {

		public ValueProviderTableDualSelectorAdapter(TableView table, JComponent parentSelector) {
			super(table, parentSelector);
		}

		public ValueProviderTableDualSelectorAdapter(JComponent parentSelector) {
			super(parentSelector);
		}
		
		/**
		 * Cells from a ValueProviderToTableModelAdapter are read with the three-argument
		 * getValueAt, passing false. All other models use the default lookup.
		 */
		protected Object getValueAt(int row, int column) {
			TableModel tm = (TableModel)component.getModel();
			if(tm instanceof ValueProviderToTableModelAdapter) {
				return ((ValueProviderToTableModelAdapter)tm).getValueAt(row, column, false);
			} else {
				return super.getValueAt(row, column);
			}
		}

		/**
		 * The count excludes separator rows, because it is derived from the filtered indices.
		 */
		public int getSelectedCount() {
			return getSelectedIndices().length;
		}

        /**
         * Rows the model reports as separators are filtered out of the table's selection. Matches
         * are first marked -1 and counted, then the array is compacted. Example: selected {1,4,6}
         * with separator rows {4} becomes {1,-1,6}, then {1,6}. If the model cannot be read, the
         * raw selection is returned unfiltered.
         */
        public int[] getSelectedIndices() {
            int[] selected = component.getSelectedRows();           
            List seperatorIndicies = null;
            try {
                // The search table and the browse table use different model adapters. Checking
                // which adapter this instance is picks the one whose separator rows apply.
                ValueProviderModelAdapter rowsModel = (this == searchAdapter) ? searchTableModel : model;
                if(rowsModel.getModel()  instanceof ValueProviderToTableModelAdapter){
                    seperatorIndicies = ((ValueProviderToTableModelAdapter)
                        rowsModel.getModel()).getSeparatorRowIndices();
                } else {
                    seperatorIndicies = Collections.EMPTY_LIST;
                }
                if (!seperatorIndicies.isEmpty()) {
                    int cnt = 0;
                    for (int i = 0; i < selected.length; i++) {
                        if (seperatorIndicies.contains(new Integer(selected[i]))) {
                            selected[i] = -1;
                            cnt++;
                        }
                    }
                    if (cnt>0) {
                        int[] selectedIndices = new int[selected.length-cnt];
                        int t=0;
                        for (int j = 0; j < selected.length; j++) {
                            if (selected[j]!=-1) selectedIndices[t++]=selected[j];
                        }
                        selected = selectedIndices;
                    }
                }
            } catch(ValueProviderException e){
                
            }
            return selected;
        }
        
        /**
         * Only rows between the lowest and highest selected index are visited, and each is checked
         * with isRowSelected, so gaps in a multi-selection are skipped. Each selected row becomes
         * a Vector of its column values.
         */
        public List getSelectedItems() {
			List selectedItems = new ArrayList();
			int[] selectedRows = component.getSelectedRows();
			
			int count = selectedRows.length;
			TableModel tableModel = (TableModel) component.getModel();
			
			if(count > 0 && tableModel != null && tableModel.getRowCount() > 0) {
				int columnCount = tableModel.getColumnCount();
				int minSelectionIndex = lsm.getMinSelectionIndex();
				int maxSelectionIndex = lsm.getMaxSelectionIndex();

				for(int i= minSelectionIndex;i <= maxSelectionIndex;i++) {
					if(component.isRowSelected(i)) {
						Vector rowVector = new Vector();
						for(int j=0;j < columnCount;j++) {
							Object value = getValueAt(i, j);
                                    // The comparison is by identity against the model's separator
                                    // object. A separator in any column drops the whole row,
                                    // because the emptied vector is not added below.
                                    if (value == model.getSeperatorValue()) {
                                        rowVector.clear();
                                        break;
                                    } else {
								rowVector.add(value);
							}
						}
                        if (rowVector.size()>0) {
                        selectedItems.add(rowVector);
					}
				}
			}
			}
			
			return selectedItems;
		}
		
		/**
		 * A table holding only the "no results" marker row reports 0, so callers see an empty
		 * result rather than one item. The check is by identity against the model's marker object,
		 * in the label column.
		 */
		public int getCount() {
			int count = super.getCount();
			
			//Check to see if the only item is the no results found value
			if(count == 1) {
			    //Get the label for the value column
				Object value = component.getValueAt(0, getLabelColumn());
				if(value == model.getNoResultsFoundValue()) {
					return 0;
				}
			}
			
			return count;
		}

        public List getAllItems() {
        	return getAllItems(true);
        }
        
        /**
         * Rows whose label cell is a separator, "more" or "no results" marker are always skipped.
         * When includeSpecials is false, "all" and "other" rows are skipped too, which is what
         * getAllMoveableItems relies on. Raw cell values are read through the adapter's
         * three-argument getValueAt when it is available.
         */
        private List getAllItems(boolean includeSpecials) {
			List items = new ArrayList();
			TableModel tableModel = (TableModel) component.getModel();
			
			if(tableModel != null) {
				int rowCount = tableModel.getRowCount();
				int labelCol = getLabelColumn();
				
				if(rowCount > 0) {
					int columnCount = tableModel.getColumnCount();
					for(int i=0;i < rowCount;i++) {
						Vector rowVector = new Vector();
						boolean add = true;
						for(int j=0;j < columnCount;j++) {
                            Object o = null;
                            
                            if(tableModel instanceof ValueProviderToTableModelAdapter) {
                                o = ((ValueProviderToTableModelAdapter)tableModel).getValueAt(i, j, false);
                            } else {
                                o = tableModel.getValueAt(i,j);
                            }
                            
							if(j == labelCol) {
								if(isSeperatorValue(o)  || isMoreValue(o) || isNoResultsFoundValue(o)) {
									add = false;
									break;
								}
								
								if(!includeSpecials && (isAllValue(o) || isOtherValue(o))) {
									add = false;
									break;
								}
							}
                            rowVector.add(j,o);
						}
						if(add) items.add(rowVector);
					}
				}
			}
			
			return items;
		}
		
		public List getAllMoveableItems() {
			return getAllItems(false);
		}
	}
	
	// This dual selector adapter is used for the usecase with the EditComboBox
	@SASScope private class EditorDualSelectorAdapter implements DualSelectorInterface, DualSelectorUpDownInterface,
    DropTargetListener,DragSourceListener,DragGestureListener {
		
		/**
		 * This adapter wraps a single editor. It always reports a count of 1, and its selection is
		 * the editor's value, or empty when that value is null. Moves, adds and removes do
		 * nothing.
		 */
		protected EditorInterface editor;
		protected JPanel containerComp;
		protected JComponent parentSelector;     //Selector which is using this adapter
		public DropTarget dropTarget = null;             //Drop Target
		public DragSource dragSource = null;     
		

		public EditorDualSelectorAdapter(EditorInterface editor, JComponent parent) {
			this.editor = editor;
			parentSelector = parent;
			containerComp = new JPanel();
			containerComp.setOpaque(false);
			containerComp.setLayout(new AutoSizingGridLayout(1, 1, 0, 0, true, false, true));
			
			containerComp.add(editor.getEditorComponent());
			
            if(parentSelector != null) {
                 if(!((BaseDualSelector)parentSelector).isDesignTime()) {
                    dropTarget = new DropTarget(editor.getEditorComponent(), this); //Drop target component
                    dragSource = DragSource.getDefaultDragSource();
                    // ACTION_MOVE (2) plus ACTION_COPY (1) gives 3, the combined copy-or-move
                    // action. Drag support is set up only outside design time; at design time it
                    // is switched off on the parent instead.
                    dragSource.createDefaultDragGestureRecognizer(
                    	editor.getEditorComponent(), DnDConstants.ACTION_MOVE + DnDConstants.ACTION_COPY, this);
                 } else {
                    ((BaseDualSelector)parentSelector).setDragAndDropEnabled(false);
                 }
            } 
		}
		
		public EditorInterface getEditor() {
			return editor;
		}

		public void clearSelections() {
			editor.setValue(null);
		}

		public int getCount() {
			return 1;
		}

		public int getSelectedCount() {
			if(editor.getValue()!=null) {
				return 1;
			}
			return 0;
		}

		public int getLastSelectedIndex() {
			return -1;
		}

		public void setSelectedIndex(int index) {
			
		}

		public JComponent getComponent() {
			return (JComponent)editor.getEditorComponent();
		}

		public JComponent getContainerComponent() {
			return containerComp;
		}

		public List getSelectedItems() {
			Object val = editor.getValue();
			if(val != null)
			{
				List selectedItems = new ArrayList();
				selectedItems.add(val);
				return selectedItems;
			}
			
			return Collections.EMPTY_LIST;
		}

		/**
		 * This list can hold a single null when the editor is empty.
		 */
		public List getAllItems() {
			List allItems = new ArrayList();
			allItems.add(editor.getValue());
			
			return allItems;
		}

		public List getAllMoveableItems() {
			return getAllItems();
		}

		public void addItems(List newItems) {
			
		}

		public void removeItems(List removeItems) {
			
		}

		public boolean isInAdapter(Object item) {
			return Util.equal(item, editor.getValue());
		}
		
        /**
         * Set the parent selector
         * @param parentSelector Selector using the adapter
         */
        public void setParentSelector(JComponent parentSelector) {
        	this.parentSelector = parentSelector;
        }

		public int[] getSelectedIndices() {
			return new int[0];
		}

		public void moveItems(int[] selectedIndices, int offset) {
		}

		public boolean isSelectedIndex(int index) {
			return false;
		}
        
        /**
         * isSelectedIndex is always false here, so offsets of -1 and 1 are always allowed.
         */
        public boolean canMove(int[] indices, int offset) {
            boolean returnValue = false;
            
            if(offset == -1 && !isSelectedIndex(0)) returnValue = true;
            if(offset == 1 && !isSelectedIndex(getCount() -1)) returnValue = true;
            
            return returnValue;
        }

	    /**
	     * Set drag enter action
	     * @param event DropTargetDragEvent to accept
	     */
	    public void dragEnter(DropTargetDragEvent event) {
	        if((((BaseDualSelector)parentSelector).isDragAndDropEnabled() == true)) {
	            event.acceptDrag(DnDConstants.ACTION_MOVE);
	        }
	    }
	
	    /**
	     * Set drag exit action
	     * @param event The DropTargetEvent for this events
	     */
	    public void dragExit(DropTargetEvent event) {
	    }
	
	    /**
	     * An item is being dragged over the source or target event
	     * @param event the DropTargetDragEvent
	     */
	    public void dragOver(DropTargetDragEvent event) {
	    }
	
	    /**
	     * Drop event for the selector
	     * @param event the DropTargetDropEvent
	     */
	    public void drop(DropTargetDropEvent event) {
	        if((((BaseDualSelector)parentSelector).isDragAndDropEnabled() == true)) { //Allow drag and drop
	            if(((BaseDualSelector)parentSelector).dragGestureInitiator == event.getDropTargetContext().getComponent()) { //If the drop component is the source where it came from then reject it
	                event.rejectDrop();
	            } else { //Item being dropped from another location than itself
	                Transferable transferable = event.getTransferable();
	                if(transferable.isDataFlavorSupported(DNDObject.dndObjectDataFlavor)) { //Check to see if we recognize the data being transferred
	                    event.acceptDrop(DnDConstants.ACTION_MOVE);
	                	if(((BaseDualSelector)parentSelector).sourceAdapter == this) {
	                        ((BaseDualSelector)parentSelector).transferTargetItems();
	                	} else {
	                        ((BaseDualSelector)parentSelector).transferSourceItems();
	                	}
	                    
	                    event.getDropTargetContext().dropComplete(true);
	                } else {
	                    event.rejectDrop();
	                }
	            }
	        }
	    }
	
	    /**
	     * Drop action changed for the selector
	     * @param event The DropTargetDragEvent for this event
	     */
	    public void dropActionChanged(DropTargetDragEvent event) {
	    }
	
	    /**
	     * Drag gesture recognized for the using mouse movements on the selector
	     * @param event The DragGestureEvent for this event
	     */
	    public void dragGestureRecognized(DragGestureEvent event) {   
	        ((BaseDualSelector)parentSelector).dragGestureInitiator = event.getComponent(); //Component initiated the drag
	        if((((BaseDualSelector)parentSelector).isDragAndDropEnabled() == true)) { //Allow drag and drop actions
	             List selected = getSelectedItems();
	            if(selected != null) {
	                DNDObject items = new DNDObject();
	                for(int i = 0; i < selected.size(); i++) {
	                    items.add(selected.get(i)); //Add the selected items for transfer
	                }
	                
	                dragSource.startDrag(event, DragSource.DefaultMoveDrop, (DNDObject)items, this); //Starts the transfer with a move
	            }
	        }
	    }
	    
	    
	    
	    /**
	     * Drag complete event for the selector
	     * @param event The DragSourceDropEvent for this event
	     */
	    public void dragDropEnd(DragSourceDropEvent event) {
	        if (event.getDropSuccess()) { //All of the items in the transferable object were accepted
	            //Delete is handled by the DNDSelector calling transferItems();
	        } else { //Not all of the items in the transferable object were accepted
	        }
	    }
	
	    /**
	     * Drag enters the selector
	     * @param event The DragSourceDragEvent for this event
	     */
	    public void dragEnter(DragSourceDragEvent event) {
			//Space holder
	    }
	
	    /**
	     * Drag exit from the selector
	     * @param event The DragSourceEvent for this event
	     */
	    public void dragExit(DragSourceEvent event) {
	    }
	
	    /**
	     * Drag over for this selector
	     * @param event The DragSourceDragEvent for this event
	     */
	    public void dragOver(DragSourceDragEvent event) {
			//Space holder
	    }
	
	    /**
	     * Drop action changed for the selector from drag source
	     * @param event The DragSourceDragEvent for this event
	     */
	    public void dropActionChanged(DragSourceDragEvent event) {
			//Space holder
	    }
	}
	
	/**
	 * This adapter wraps a plain combo box. The comboModel field is re-read from the component in
	 * each method, because the model can be replaced through setModel in createBrowsePanel.
	 */
	@SASScope private class JComboBoxDualSelectorAdapter implements DualSelectorInterface, DualSelectorUpDownInterface,
    DropTargetListener,DragSourceListener,DragGestureListener {
		private ComboBoxModel comboModel;
		
		protected JComboBox component;
		protected JPanel containerComp;
		protected JComponent parentSelector;     //Selector which is using this adapter
		public DropTarget dropTarget = null;             //Drop Target
		public DragSource dragSource = null;     
		
		public JComboBoxDualSelectorAdapter(JComponent parent) {
			this(new JComboBox(), parent);
		}
		
		public JComboBoxDualSelectorAdapter(JComboBox combo, JComponent parent) {
			this.component = combo;
			parentSelector = parent;
			containerComp = new JPanel();
			containerComp.setOpaque(false);
			containerComp.setLayout(new AutoSizingGridLayout(1, 1, 0, 0, true, false, true));
			
			containerComp.add(combo);
			
			comboModel = (ComboBoxModel)this.component.getModel();
            if(parentSelector != null) {
                 if(!((BaseDualSelector)parentSelector).isDesignTime()) {
                    dropTarget = new DropTarget(this.component, this); //Drop target component
                    dragSource = DragSource.getDefaultDragSource();
                    dragSource.createDefaultDragGestureRecognizer(this.component, DnDConstants.ACTION_MOVE + DnDConstants.ACTION_COPY, this);
                 } else {
                    ((BaseDualSelector)parentSelector).setDragAndDropEnabled(false);
                 }
            } 
		}

		public void clearSelections() {
			component.setSelectedIndex(-1);
			component.repaint();
		}

		public int getCount() {
			return component.getModel().getSize();
		}

		public int getSelectedCount() {
			List list = getSelectedItems();
			return list.size();
		}
		
		public int getLastSelectedIndex() {
			return component.getSelectedIndex();
		}

		public void setSelectedIndex(int index) {
			component.setSelectedIndex(index);
		}
		
		public JComponent getComponent() {
			return component;
		}

		public JComponent getContainerComponent() {
			return containerComp;
		}

		public List getSelectedItems() {
			comboModel = (ComboBoxModel)component.getModel();
			List selectedItems = new ArrayList();

			// The selection counts only when the model is non-empty and an index is selected, so a
			// displayed but unselected item yields an empty list.
			if(comboModel!=null && (comboModel.getSize() > 0) && component.getSelectedIndex() >= 0) {
				Object o = component.getSelectedItem();
				selectedItems.add(o);
			}
		
			return selectedItems;
		}

		public List getAllItems() {
			comboModel = (ComboBoxModel)component.getModel();
			List allItems = new ArrayList();

			// Separator, "more", "all" and "other" entries are excluded from the items handed to
			// the dual selector.
			for(int i=0;i < getCount();i++) {
				Object o = comboModel.getElementAt(i);
				if(!isMoreValue(o) && !isSeperatorValue(o)
				   && !isMoreValue(o) && !isAllValue(o) &&
				   !isOtherValue(o)) {
					allItems.add(o);
                }
			}
			
			return allItems;
		}

		public List getAllMoveableItems() {
			return getAllItems();
		}

		public void addItems(List newItems) {
			comboModel = (ComboBoxModel)component.getModel();
			// Models other than DefaultComboBoxModel are treated as
			// CollectionToComboBoxModelAdapter. The cast here assumes that.
			if(comboModel instanceof DefaultComboBoxModel) {
				for(int i=0; i < newItems.size(); i++){
					((DefaultComboBoxModel)comboModel).addElement(newItems.get(i));
				}
			} else {
				((CollectionToComboBoxModelAdapter)comboModel).getModel().addAll(newItems);
				((CollectionToComboBoxModelAdapter)comboModel).refresh();
			}
		}

		public void removeItems(List removeItems) {
			comboModel = (ComboBoxModel)component.getModel();
			int size = removeItems.size();

			if(comboModel instanceof DefaultComboBoxModel) {
				// Only the count is compared: if as many items are removed as the model holds,
				// everything is cleared without checking which items were passed. Otherwise each
				// item is removed by its index in the model.
				if(size == comboModel.getSize()) {
					((DefaultComboBoxModel)comboModel).removeAllElements(); //Remove all of the elements for clear selection
				} else {
					for(int i=0;i < removeItems.size();i++) { //Remove the selected individual elements
						((DefaultComboBoxModel)comboModel).removeElementAt(((DefaultComboBoxModel)comboModel).getIndexOf(removeItems.get(i)));
					}
				}
			} else { //It is a list model
				if(size == comboModel.getSize()) {
					((CollectionToComboBoxModelAdapter)comboModel).getModel().clear();
				} else {
					((CollectionToComboBoxModelAdapter)comboModel).getModel().removeAll(removeItems);
				}
				
				((CollectionToComboBoxModelAdapter)comboModel).refresh();
			}
		}
		
		public boolean isInAdapter(Object item) {
			comboModel = (ComboBoxModel)component.getModel();
			boolean value = false;
            
			if(comboModel instanceof DefaultComboBoxModel) {
				 value = ((DefaultComboBoxModel)comboModel).getIndexOf(item) != -1;
			} else if(comboModel instanceof CollectionToComboBoxModelAdapter && ((CollectionToComboBoxModelAdapter) comboModel).getModel() instanceof Collection) {
                value = ((CollectionToComboBoxModelAdapter) comboModel).getModel().contains(item);
			}
            
			return value;
		}
		
	    /**
	     * Set the parent selector
	     * @param parentSelector Selector using the adapter
	     */
	    public void setParentSelector(JComponent parentSelector) {
	    	this.parentSelector = parentSelector;
	    }

		public int[] getSelectedIndices() {
			int index = component.getSelectedIndex();
			if(index != -1)
				return new int[]{index};
			else
				return new int[0];
		}

		/**
		 * Applies the move to a working list and then pushes it back into the combo model. For a
		 * CollectionToComboBoxModelAdapter the working list is the adapter's own backing
		 * collection, cast to List. For other models it is a copy of the elements. selectedIndices
		 * is shifted in place by offset, so the caller's array changes too. Example: {2} with
		 * offset -1 becomes {1}, and index 1 is selected.
		 */
		public void moveItems(int[] selectedIndices, int offset) {
			List dataToMove = new ArrayList();
			comboModel = (ComboBoxModel)component.getModel();
			try {
				if(comboModel instanceof CollectionToComboBoxModelAdapter) {
					if(((CollectionToComboBoxModelAdapter)comboModel).getModel() instanceof Collection) {
						dataToMove = (List)((CollectionToComboBoxModelAdapter)comboModel).getModel();
					}
				} else {
					int size = comboModel.getSize();

					for(int i=0;i<size;i++) {
						dataToMove.add(comboModel.getElementAt(i));
					}
				}

				if(dataToMove != null) {
					if(selectedIndices.length == 1) {
						JavaCollectionPermuter.move(dataToMove, selectedIndices[0], offset);
					} else {
						JavaCollectionPermuter.move(dataToMove, selectedIndices, offset);
					}

					for(int i=0;i < selectedIndices.length;i++) {
						selectedIndices[i]+= offset;
					}
					
					if(selectedIndices.length>0) {
                        component.setSelectedIndex(selectedIndices[0]);
                    }
				}
			} catch(IllegalArgumentException e) {
				//Ignore the illegal argument exception, the list is rebuilt below
			} finally {
				// Each pass inserts the new element at i and removes the old one, now at i+1, so
				// the size stays the same. Example for three elements: after i=0 only slot 0 holds
				// its new value, and slots 1 and 2 follow on the next passes.
				if(comboModel instanceof MutableComboBoxModel) { //For this work around to get the list correct, we need to rebuild the entire list with fireIntervalRemoved and fireIntervalAdded
                    for(int i=0;i < dataToMove.size();i++) {
                        ((MutableComboBoxModel)comboModel).insertElementAt(dataToMove.get(i), i);
                        ((MutableComboBoxModel)comboModel).removeElementAt(i+1);
                    }
                } else if(comboModel instanceof CollectionToComboBoxModelAdapter) {
                	if(((CollectionToComboBoxModelAdapter)comboModel).getModel() instanceof Collection) {
	                    ((CollectionToComboBoxModelAdapter)comboModel).setModel(dataToMove);
                	}
                }
			}
		}
        
        public boolean isSelectedIndex(int index) {
        	return component.getSelectedIndex()==index;
        }
	    
        /**
         * Moving up is blocked only when index 0 is selected, and moving down only when the last
         * index is selected. Other offsets always return false.
         */
        public boolean canMove(int[] indices, int offset) {
            boolean returnValue = false;
            
            if(offset == -1 && !isSelectedIndex(0)) returnValue = true;
            if(offset == 1 && !isSelectedIndex(getCount() -1)) returnValue = true;
            
            return returnValue;
        }

	    /**
	     * Set drag enter action
	     * @param event DropTargetDragEvent to accept
	     */
	    public void dragEnter(DropTargetDragEvent event) {
	        if((((BaseDualSelector)parentSelector).isDragAndDropEnabled() == true)) {
	            event.acceptDrag(DnDConstants.ACTION_MOVE);
	        }
	    }
	
	    /**
	     * Set drag exit action
	     * @param event The DropTargetEvent for this events
	     */
	    public void dragExit(DropTargetEvent event) {
	    }
	
	    /**
	     * An item is being dragged over the source or target event
	     * @param event the DropTargetDragEvent
	     */
	    public void dragOver(DropTargetDragEvent event) {
	    }
	
	    /**
	     * Drop event for the selector
	     * @param event the DropTargetDropEvent
	     */
	    public void drop(DropTargetDropEvent event) {
            // Unlike the outer adapter, this one checks for a null parent before casting.
            if(parentSelector != null) {
    	        if((((BaseDualSelector)parentSelector).isDragAndDropEnabled() == true)) { //Allow drag and drop
    	            if(((BaseDualSelector)parentSelector).dragGestureInitiator == event.getDropTargetContext().getComponent()) { //If the drop component is the source where it came from then reject it
    	                event.rejectDrop();
    	            } else { //Item being dropped from another location than itself
    	                Transferable transferable = event.getTransferable();
    	                if(transferable.isDataFlavorSupported(DNDObject.dndObjectDataFlavor)) { //Check to see if we recognize the data being transferred
    	                    event.acceptDrop(DnDConstants.ACTION_MOVE);
    	                	if(((BaseDualSelector)parentSelector).sourceAdapter == this) {
    	                        ((BaseDualSelector)parentSelector).transferTargetItems();
    	                	} else {
    	                        ((BaseDualSelector)parentSelector).transferSourceItems();
    	                	}
    	                    
    	                    event.getDropTargetContext().dropComplete(true);
    	                } else {
    	                    event.rejectDrop();
    	                }
    	            }
    	        }
            }
	    }
	
	    /**
	     * Drop action changed for the selector
	     * @param event The DropTargetDragEvent for this event
	     */
	    public void dropActionChanged(DropTargetDragEvent event) {
	    }
	
	    /**
	     * Drag gesture recognized for the using mouse movements on the selector
	     * @param event The DragGestureEvent for this event
	     */
	    public void dragGestureRecognized(DragGestureEvent event) {
            if(parentSelector != null) {
    	        ((BaseDualSelector)parentSelector).dragGestureInitiator = event.getComponent(); //Component initiated the drag
    	        if((((BaseDualSelector)parentSelector).isDragAndDropEnabled() == true)) { //Allow drag and drop actions
    	             List selected = getSelectedItems();
    	            if(selected != null) {
    	                DNDObject items = new DNDObject();
    	                for(int i = 0; i < selected.size(); i++) {
    	                    items.add(selected.get(i)); //Add the selected items for transfer
    	                }
    	                
    	                dragSource.startDrag(event, DragSource.DefaultMoveDrop, (DNDObject)items, this); //Starts the transfer with a move
    	            }
    	        }
            }
	    }
	    
	    
	    
	    /**
	     * Drag complete event for the selector
	     * @param event The DragSourceDropEvent for this event
	     */
	    public void dragDropEnd(DragSourceDropEvent event) {
	        if (event.getDropSuccess()) { //All of the items in the transferable object were accepted
	            //Delete is handled by the DNDSelector calling transferItems();
	        } else { //Not all of the items in the transferable object were accepted
	        }
	    }
	
	    /**
	     * Drag enters the selector
	     * @param event The DragSourceDragEvent for this event
	     */
	    public void dragEnter(DragSourceDragEvent event) {
			//Space holder
	    }
	
	    /**
	     * Drag exit from the selector
	     * @param event The DragSourceEvent for this event
	     */
	    public void dragExit(DragSourceEvent event) {
	    }
	
	    /**
	     * Drag over for this selector
	     * @param event The DragSourceDragEvent for this event
	     */
	    public void dragOver(DragSourceDragEvent event) {
			//Space holder
	    }
	
	    /**
	     * Drop action changed for the selector from drag source
	     * @param event The DragSourceDragEvent for this event
	     */
	    public void dropActionChanged(DragSourceDragEvent event) {
			//Space holder
	    }
	}
	
	/**
	 * The tree is built with root visibility off, so the first moveable item is the hidden root
	 * and is dropped.
	 */
	@SASScope class ValueProviderTreeDualSelectorAdapter extends JTreeDualSelectorAdapter {
		public static final int ONLY_SELECTED = 1;
		public static final int SELECTED_AND_CHILDREN = 2;
		public static final int SELECTED_AND_ALL_CHILDREN = 3;
		
		private int moveMode = ONLY_SELECTED;

		public ValueProviderTreeDualSelectorAdapter(JComponent parentSelector) {
			super(parentSelector);
		}

		public ValueProviderTreeDualSelectorAdapter(JTree tree, JComponent parentSelector) {
			super(tree, parentSelector);
		}
		
		public List getAllMoveableItems() {
			List allItems = super.getAllMoveableItems();
			if(allItems != null && !allItems.isEmpty()) {
				allItems.remove(0); //Remove the root
			}
			
			return allItems;
		}
		
		/**
		 * In the children modes each selected path is followed by its descendants, and duplicates
		 * are skipped with contains. A parent selected together with its child therefore lists the
		 * child once. Unknown modes behave like SELECTED_AND_CHILDREN.
		 */
		public List getSelectedItems() {
			TreeModel tm = (TreeModel) component.getModel();

			List list = new ArrayList();
			TreePath[] selectedItems = component.getSelectionPaths();

			if(selectedItems != null) {
				for(int i=0;i < selectedItems.length;i++) {
					TreePath tempPath = selectedItems[i];
					if(!list.contains(tempPath)) {			
						switch(moveMode) {
							case ONLY_SELECTED:
								list.add(selectedItems[i]);
							break;
							case SELECTED_AND_CHILDREN:
							case SELECTED_AND_ALL_CHILDREN:
							default:
								list.add(selectedItems[i]);
								List childPaths = getChildPaths(tm, tempPath);
								for(int j=0;j < childPaths.size();j++) {
									if(!list.contains(childPaths.get(j))) {
										list.add(childPaths.get(j));
									}
								}
							break;
						}
					}
				}
			}

			return list;
		}
		
		private List getChildPaths(TreeModel treeModel, TreePath childPath) {
			List returnList = new ArrayList();  
			
			Object lastComponent = childPath.getLastPathComponent();
			int childCount = treeModel.getChildCount(lastComponent);
		
			for(int i=0;i < childCount;i++) {			
				Object childNode = treeModel.getChild(lastComponent, i);
				TreePath tempPath = childPath.pathByAddingChild(childNode);
				returnList.add(tempPath);
				
				// Only SELECTED_AND_ALL_CHILDREN recurses. SELECTED_AND_CHILDREN stops at direct
				// children.
				if(moveMode == SELECTED_AND_ALL_CHILDREN &&
				   treeModel.getChildCount(childNode) > 0) {
					returnList.addAll(getChildPaths(treeModel, tempPath));
				}
			}

			return returnList;
		}

		public int getMoveMode() {
			return moveMode;
		}

		public void setMoveMode(int moveMode) {
			if(this.moveMode != moveMode) {
				this.moveMode = moveMode;
			}
		}
	}
	
	/**
	 * This is the placeholder shown when values cannot be loaded. A table is used in table modes,
	 * so the layout keeps its shape, and a combo otherwise. Both override isEnabled to always
	 * return false, so nothing in them can be used.
	 */
	@SASScope private class EmptyDualSelectorAdapter implements DualSelectorInterface {

		private JComponent comp;
		private JComponent container;

		public EmptyDualSelectorAdapter() {
			// The choice between combo and table follows the browse mode at construction time, and
			// is not updated later.
			if(browseMode != BROWSE_TABLE_PAGING_MODE && browseMode != BROWSE_TABLE_STATIC_MODE) {
				WideComboBox combo = new WideComboBox() {
					public boolean isEnabled() {
						return false;
					}
				};
				combo.addItem(RB.getStringResource(RB_KEY, "errorLoadingValues.txt"));
				combo.setEditable(false);
				combo.setEnabled(false);
				combo.setPopupStyle(5);
				comp = combo;
				container = combo;
			} else {
				FullWidthTable table = new FullWidthTable() {
					public boolean isEnabled() {
						return false;
					}
				};
				DefaultTableModel dtm = new DefaultTableModel();
				// The placeholder table copies the model's column names, one per entry in
				// getColumns, and holds a single row with the error text in the first cell.
				if (model != null && model.getColumns() != null) {
					List cols = model.getColumns();
					int i = 0;
					for (Iterator iter = cols.iterator();
						iter.hasNext();
						) {
						iter.next();
						dtm.addColumn(model.getColumnName(i++));
					}
				}
				dtm.addRow(new Object[] { RB.getStringResource(RB_KEY, "errorLoadingValues.txt") });
				table.setModel(dtm);
				table.getEditController().setEditEnabled(false);
				ValueProviderDualSelectorAdapter.setPropertiesOnTable(table);
				table.setEnabled(false);
				table.setRowMargin(0);
				table.setVisibleRowCount(5);
				JScrollPane pane = new JScrollPane(table);

				comp = table;
				container = pane;
			}
		}

		public void addItems(List newItems) {
			//Nothing to add for this
		}

		public void clearSelections() {
			//Nothing to clear from selections
		}

		public List getAllItems() {
			return Collections.EMPTY_LIST;
		}

		public List getAllMoveableItems() {
			return Collections.EMPTY_LIST;
		}

		public JComponent getComponent() {
			return comp;
		}

		public JComponent getContainerComponent() {
			return container;
		}

		public int getCount() {
			return 0;
		}

		public int getLastSelectedIndex() {
			return 0;
		}

		public int getSelectedCount() {
			return 0;
		}

		public List getSelectedItems() {
			return Collections.EMPTY_LIST;
		}

		public boolean isInAdapter(Object item) {
			return false;
		}

		public void removeItems(List removeItems) {
			//Nothing to remove for this
		}

		public void setSelectedIndex(int index) {
			//Nothing to select as a index
		}
	}
	
	public JButton getSearchButton() {
		return searchButton;
	}
	
	public JComboBox getSearchCombo() {
		return searchCombo;
	}
	
	public JTextField getSearchField() {
		return searchField;
	}

	public GenericErrorHandlerInterface getGenericErrorHandler() {
		return errorHandler;
	}

	public void setGenericErrorHandler(GenericErrorHandlerInterface errorHandler) {
		if(this.errorHandler != errorHandler) {
			this.errorHandler = errorHandler;
		}
	}
	
	/**
	 * Sets the additional values that are not already being return from the
	 * value provider.
	 * @param additionalValues
	 */
	public void setAdditionalAvailableValues(List additionalValues) {
		// Ignored until the model exists.
		if(model != null) {
			model.setAdditionalAvailableValues(additionalValues);
		}
	}

	/**
	 * Only "loadingValues" events with a Boolean value are acted on. True applies the wait cursor
	 * to the window of the parent selector, or failing that of the browse panel or search panel.
	 * False undoes every cursor change made so far, including ones from actionPerformed.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt != null) {
			if(Strings.equal(evt.getPropertyName(), "loadingValues", 
			   true, true)) {
				Object nv = evt.getNewValue();
				if(nv instanceof Boolean) {
					boolean loading = ((Boolean)nv).booleanValue();
					
					if(loading) {
						Component comp = parentSelector;
						if(comp == null) {
							if(browsePanel != null) {
								comp = browsePanel;
							} else if(searchPanel != null) {
								comp = searchPanel;
							}
						}
						
						if(comp != null) {
							comp = SwingUtilities.getWindowAncestor(comp);
						}
						
						if(comp != null) {
							changeCursorCommand.apply(comp);
						}
					} else {
						changeCursorCommand.undoAll();
					}
				}
			}
		}
	}
	
    public void stateChanged(ChangeEvent e) {
        fireStateChanged();
    }

    /**
     * The message text can come from the database and contain single quotes
     * or braces, so single quotes are padded and braces are replaced so that
     * the message format renders.
     * @param messageString
     * @return
     */
    private Message newMessageWithCharacterFilters(String messageString) {

        // A null message becomes empty and skips the filters. Braces become parentheses, for
        // example "bad {x}" becomes "bad (x)".
        if (messageString == null) {
            messageString = "";
        } else {
            messageString = Strings.padSingleQuotesForMessage(messageString);
            messageString = messageString.replaceAll("\\{", "(");
            messageString = messageString.replaceAll("\\}", ")");
        }

        Message message = new Message(messageString);
        return message;
    }
}
