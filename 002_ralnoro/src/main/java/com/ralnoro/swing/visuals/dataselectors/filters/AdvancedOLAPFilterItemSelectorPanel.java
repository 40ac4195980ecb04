package com.ralnoro.swing.visuals.dataselectors.filters;

import com.ralnoro.commands.DynamicAttributeCommandInterface;
import com.ralnoro.dataselectors.filters.AdvancedFilterModelInterface;
import com.ralnoro.dataselectors.filters.FilterItemInterface;
import com.ralnoro.dataselectors.filters.FilterItemListInterface;
import com.ralnoro.dataselectors.filters.FilterLogicTestNodeInterface;
import com.ralnoro.dataselectors.filters.FilterableItemInterface;
import com.ralnoro.dataselectors.filters.FilterableListModelInterface;
import com.ralnoro.dataselectors.filters.SimpleFilterLogicTreeInterface;
import com.ralnoro.dataselectors.filters.Util;
import com.ralnoro.swing.visuals.dataselectors.SelectorDialog;
import com.ralnoro.swing.visuals.util.LayoutConstants;
import com.ralnoro.visuals.AutoSizingGridLayout;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * A Swing panel with Edit, Clear, and Clear All buttons.
 * This Swing graphical panel lists the filterable items of a
 * FilterableListModelInterface together with their filter expressions.
 * The Edit button opens an AdvancedFilterSelector dialog for the selected item,
 * the Clear button removes the filter of the selected item, and the Clear All
 * button removes all filters from the model. The expression of the selected
 * item is shown in a read-only text area below the table.
 */
public class AdvancedOLAPFilterItemSelectorPanel extends JComponent
	implements LayoutConstants {

	public static final String RB_KEY = "AdvancedOLAPFilterItemSelectorPanel.";
	
	protected DynamicAttributeCommandInterface command;
	private FilterableListModelInterface model;
	private FilterItemListInterface itemListModel;
	private FilterLogicTestNodeInterface selectionModel;
	private FilterItemInterface selectedItem;
	
	private JTable filterTable;
	private FilterTableModel filterTableModel;
	private JTextArea expressionTextArea;
	private JButton editButton;
	private JButton clearButton;
	private JButton clearAllButton;
	private String noFilterText;
	private boolean isModified;
	
	private ListSelectionModel filterTableRowSelectionModel;
	private AdvancedFilterSelector dSelector;
	
	/**
	 * Default Constructor
	 */
	public AdvancedOLAPFilterItemSelectorPanel() {
		createComponents();
		addListeners();
		noFilterText = RB.getStringResource(RB_KEY,"noFilterText.txt");
	}

	/**
	 * Creates components
	 */
	protected void createComponents() {
		
		JLabel filterLabel = new JLabel();
		filterLabel.setName("filterLabel");
		filterLabel.setText(RB.getStringResource(RB_KEY,"filterLabel.txt"));
		filterLabel.setLabelFor(filterTable);
		
		//create a custom table model for the item table
		filterTable = new JTable();
		filterTableModel = new FilterTableModel();
		filterTable.setModel( filterTableModel );
		
		filterTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		filterTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		filterTable.getTableHeader().setReorderingAllowed(false);
		filterTable.getColumnModel().getColumn(0).setPreferredWidth(100);
		filterTable.getColumnModel().getColumn(1).setPreferredWidth(225);
		filterTable.setRowSelectionAllowed(true);
		
		JScrollPane scrollPane = new JScrollPane(filterTable);
		Dimension preferredSize = new Dimension(400,100);
		scrollPane.setPreferredSize( preferredSize );
		
		expressionTextArea = new JTextArea();
		expressionTextArea.setFont(new Font("Dialog", Font.PLAIN, 12));
		expressionTextArea.setEnabled(true);
		expressionTextArea.setLineWrap(true);
		expressionTextArea.setWrapStyleWord(true);
		expressionTextArea.setBackground(this.getBackground());
		expressionTextArea.setEditable(false);
		JLabel expressionTextAreaLabel = new JLabel(RB.getStringResource(RB_KEY,"expressionPanelLabel.txt"));
		expressionTextAreaLabel.setName("expressionTextAreaLabel");
		expressionTextAreaLabel.setLabelFor(expressionTextArea);
		JScrollPane scroller = new JScrollPane(expressionTextArea);
		scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	    scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		Dimension scrollerDim = new Dimension(100,50);
		scroller.setPreferredSize(scrollerDim);

		editButton = new JButton(RB.getStringResource("AdvancedFilterSelectorPanel.","edit.txt"));
		editButton.setEnabled(false);
		clearButton = new JButton(RB.getStringResource(RB_KEY,"clearLabel.txt"));
		clearButton.setEnabled(false);
		clearAllButton = new JButton(RB.getStringResource(RB_KEY,"clearAllLabel.txt"));
		clearAllButton.setEnabled(false);
		
		// set the layout for the main panel
		AutoSizingGridLayout mainLayout = new AutoSizingGridLayout(2,1,5,15,true,true,true);
		mainLayout.setRemainderRow(2);

		this.setLayout( mainLayout );
		
		// set the layout for the filterLabel panel
		JPanel labelPanel = new JPanel();
		AutoSizingGridLayout labelPanelLayout = new AutoSizingGridLayout(1,1,0,0,false,false,false);
		labelPanel.setLayout( labelPanelLayout );
		labelPanel.add( filterLabel );
		
		// set the layout for the table components
		JPanel table_buttonsPanel = new JPanel();
		AutoSizingGridLayout table_buttonsLayout = new AutoSizingGridLayout(1,2,5,5,true,true,true);
		table_buttonsLayout.setRemainderColumn(1);

		table_buttonsPanel.setLayout( table_buttonsLayout );
		
		JPanel buttonPanel = new JPanel();
		AutoSizingGridLayout buttonPanelLayout = new AutoSizingGridLayout(3,1,5,5,true,false,false);
		
		buttonPanel.setLayout(buttonPanelLayout);
		buttonPanel.add(editButton);
		buttonPanel.add(clearButton);
		buttonPanel.add(clearAllButton);
		
		table_buttonsPanel.add( scrollPane );
		table_buttonsPanel.add(buttonPanel);
		
		// create the expression panel to display the selected item's filter expression
		JPanel expLabelPanel = new JPanel();
		expLabelPanel.setOpaque(false);
		AutoSizingGridLayout expLabelPanelLayout = new AutoSizingGridLayout(1,1,0,0,false,false,false);
		expLabelPanel.setLayout( expLabelPanelLayout );
		
		JPanel expressionPanel = new JPanel();
		expressionPanel.setOpaque(false);
		AutoSizingGridLayout expressionLayout = new AutoSizingGridLayout(2,1,5,5,true,true,true);

		expressionPanel.setLayout( expressionLayout );

		expLabelPanel.add( expressionTextAreaLabel );
		//add Expression formula area and label to expressionPanel
		expressionPanel.add(expLabelPanel);
		expressionPanel.add(scroller);
		
		JPanel upperPanel = new JPanel();
		AutoSizingGridLayout upperPanelLayout = new AutoSizingGridLayout(2,1,5,5,true,true,true);
		upperPanel.setLayout( upperPanelLayout );
		upperPanel.add( labelPanel );
		upperPanel.add( table_buttonsPanel );
		this.add(upperPanel);
		this.add(expressionPanel);
	}

	/**
	 * Adds listeners
	 */
	protected void addListeners() {
		InnerActionListener myActionListener = new InnerActionListener();
		InnerListSelectionListener myListSelectionListener = new InnerListSelectionListener();

		editButton.addActionListener( myActionListener );
		clearButton.addActionListener( myActionListener );
		clearAllButton.addActionListener( myActionListener );

		filterTableRowSelectionModel = filterTable.getSelectionModel();
		filterTableRowSelectionModel.addListSelectionListener( myListSelectionListener );
	}

	/**
	 * Sets the model
	 * @param model - a FilterableListModelInterface 
	 */
	public void setModel(Object model) {
		if( this.model != model 
			&& (model instanceof FilterableListModelInterface || model == null) ) {

			Object old = this.model;
			this.model = (FilterableListModelInterface)model;
			updateModel();
			firePropertyChange("model", old, this.model);
			this.isModified = false;
		}
	}

	/**
	 * Returns the model
	 * @return the model as an Object
	 */
	public Object getModel() {
		return model;
	}

	/**
	 * Sets the command
	 * @param newCommand - a DynamicAttributeCommandInterface
	 */
	public void setCommand(DynamicAttributeCommandInterface newCommand) {
		if( newCommand != command ) {
			DynamicAttributeCommandInterface old = command;
			command = newCommand;
			firePropertyChange("command", old, newCommand);
		}
	}

	/**
	 * Updates the model
	 */
	public void updateModel() {
		filterTableModel.updateRows( model );
	}
	
	/**
	 * Gets the command
	 * @return the command as a DynamicAttributeCommandInterface
	 */
	public DynamicAttributeCommandInterface getCommand() {
		return command;
	}
	
	/**
	 * Enables Swing buttons
	 */
	private void enableButtons() {
		//determine how many rows are selected
		int selectedRowCount = filterTable.getSelectedRowCount();
		
		boolean filtersExist = hasFilters();
		clearAllButton.setEnabled(filtersExist);

		if( selectedRowCount == 0  ) {

			editButton.setEnabled( false );
			clearButton.setEnabled( false );
		
		} else {
						
			//look at the first selected row
			int selectedRow = filterTableRowSelectionModel.getMinSelectionIndex();
			
			editButton.setEnabled( true );
			boolean clearEnabled = hasFilter(selectedRow);
			clearButton.setEnabled( clearEnabled );
		}
			
	}

	/**
	 * Determines if there are filters in the model
	 * @return true if there is a filter in the model, otherwise false 
	 */
	private boolean hasFilters() {
		boolean hasFilters = false;

		if(model != null) {
			List filterableItems = model.getFilterableItems();
			for(Iterator it = filterableItems.iterator(); it.hasNext();) {
				FilterableItemInterface filterableItem = (FilterableItemInterface)it.next();
				if(filterableItem != null) {
					AdvancedFilterModelInterface advancedFilterModel = filterableItem.getFilterModel();
					int count = advancedFilterModel.getSelectionCount();
					if (count > 0) {
						return true;
					}
				}
			}

		}
		return hasFilters;
	}
	
	/**
	 * Updates the filter expression text
	 */
	private void updateExpressionText() {
		//determine how many rows are selected
		int selectedRowCount = filterTable.getSelectedRowCount();

		if( selectedRowCount == 0  ) {

			expressionTextArea.setText("");

		} else {
						
			//look at the first selected row
			int selectedRow = filterTableRowSelectionModel.getMinSelectionIndex();
			String expressionText = (String)filterTable.getValueAt(selectedRow, 1);
			expressionTextArea.setText(expressionText);
		}
	}
	
	/**
	 * Determines if a filter is in the model at the given index
	 * @param index - an integer representing the index
	 * @return true if there is a filter at the given index, otherwise false
	 */
	private boolean hasFilter(int index) {
		boolean hasFilter = false;

		if(model != null) {
			List filterableItems = model.getFilterableItems();
			if(filterableItems.size() >= index) {
				FilterableItemInterface filterableItem = (FilterableItemInterface)filterableItems.get(index);
				if(filterableItem != null) {
					AdvancedFilterModelInterface advancedFilterModel = filterableItem.getFilterModel();
					int count = advancedFilterModel.getSelectionCount();
					if (count > 0) {
						return true;
					}
				}
			}

		}
		return hasFilter;
	}
	
	/**
	 * Determines if the model has been modified
	 * @return true if the model has been modified, otherwise false
	 */
	public boolean isModified() {
		return isModified;
	}
	
	/**
	 * A listener class that listens for Actions
	 */
	private class InnerActionListener implements ActionListener {

		/**
		 * Handles an action event
		 * @param event - an ActionEvent
		 */
		public void actionPerformed(ActionEvent event) {
			Object source = event.getSource();

			if (source == editButton) {
				int selectedRow = filterTable.getSelectedRow();
				
				if(selectedRow != -1) {
					Container container = getTopLevelAncestor(); 
					if (container != null) {
						container.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					}
					setUpAdvancedFilterSelector(selectedRow);
					SelectorDialog dialog = new SelectorDialog( com.ralnoro.swing.visuals.util.Util.getParentFrame(
						AdvancedOLAPFilterItemSelectorPanel.this), dSelector, true);
					dialog.pack();
					if (container != null) {
						container.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
					dialog.setVisible(true);
					boolean cancelled = dialog.wasCancelled();
					if(!cancelled) {
						Object selectorModel = dSelector.getSelectorModel();
						if(selectorModel instanceof AdvancedFilterModelInterface) {
							((AdvancedFilterModelInterface)selectorModel).commitChanges();
							isModified = true;
							updateModel();
						}
					} else {
						Object selectorModel = dSelector.getSelectorModel();
						if(selectorModel instanceof AdvancedFilterModelInterface) {
							((AdvancedFilterModelInterface)selectorModel).cancel();
							updateModel();
						}
					}
					filterTable.setRowSelectionInterval(selectedRow, selectedRow); 
				}
			} else if (source == clearButton) {
				//remove the filter at the selected row
				int selectedRow = filterTable.getSelectedRow();
				if (selectedRow != -1) {
					model.clearFilter(selectedRow);
					updateModel();
					isModified = true;
				}
				filterTable.setRowSelectionInterval(selectedRow, selectedRow);
			} else if (source == clearAllButton) {
	            //remove all filters from the model
				model.clearAll();
				updateModel();
				isModified = true; 
			}
		}
	}

	//method to set up AdvancedFilterSelector 
	/**
	 * Sets up the AdvancedFilterSelector Panel
	 * @param selectedRow - the row that has been selected
	 */
	private void setUpAdvancedFilterSelector(int selectedRow) {
		//create an AdvancedFilterSelector panel
		dSelector = new AdvancedFilterSelector();
		dSelector.setNameDescriptionVisible(false);
		dSelector.setItemSelectable(true);
		List filterableItemsList = model.getFilterableItems();
		FilterableItemInterface filterableItem = (FilterableItemInterface)filterableItemsList.get(selectedRow);
		dSelector.setSelectorModel(filterableItem.getFilterModel());
		FilterItemInterface selectedItem = (FilterItemInterface)filterTable.getValueAt(selectedRow,0);
		dSelector.setSelectedItem(selectedItem);
		dSelector.setItemSelectable(false);

	}
	
	/**
	 * A List Selection Listener class 
	 */
	private class InnerListSelectionListener implements ListSelectionListener {
		
		/**
		 * Called whenever the value of the selection changes.
		 * @param e - A ListSelectionEvent object
		 */
		public void valueChanged(ListSelectionEvent e) {
			if (e.getValueIsAdjusting()) {
				return;
			}
			enableButtons();
			updateExpressionText();
		}
	}
	
	
class FilterTableModel extends DefaultTableModel {

	public FilterTableModel() {
		addColumn( RB.getStringResource(RB_KEY,"itemColumnHeader.txt") );
		addColumn( RB.getStringResource(RB_KEY,"filterColumnHeader.txt") );
	}
	
	/**
	 * Update the rows in this model
	 * @param list - a FilterableListModelInterface
	 */
	public void updateRows( FilterableListModelInterface list ) {
		int numRows = getRowCount();
		//remove all existing rows
		if ( numRows > 0 ) {
			for( int k = numRows-1; k >= 0; k-- ) {
				removeRow(k);
			}
		}

		if( list == null )
			return;

		Object[] vals = new Object[2];
		List filterableItems = list.getFilterableItems();
		for(Iterator it = filterableItems.iterator(); it.hasNext(); ) {
			FilterableItemInterface filterableItem = (FilterableItemInterface)it.next();
			if(filterableItem != null) {
				AdvancedFilterModelInterface advancedFilterModel = filterableItem.getFilterModel();
				SimpleFilterLogicTreeInterface tree = advancedFilterModel.getSelectionTree();
				List itemList = advancedFilterModel.getDataSource().getFilterItemList();
				FilterItemInterface filterItem = (FilterItemInterface)itemList.get(0);
				int count = advancedFilterModel.getSelectionCount();
				vals[0] = filterItem;
				vals[1] = (count == 0) ? noFilterText : Util.getExpressionString(tree, 1);
				addRow( vals );
			}
		}
		enableButtons();
		updateExpressionText();

	} 
	
	/**
	 * Returns the column class for the given column index
	 * @param columnIndex - an integer representing the column
	 * @return the column class for the given column index as a Class object
	 */
	public Class getColumnClass(int columnIndex) {
		return Object.class;
	} 
	
	/**
	 * Indicates whether or not a cell is editable
	 * @param row - an integer representing the row 
	 * @param column - an integer representing the column
	 * @return true if the cell is editable, otherwise false
	 */
	public boolean isCellEditable(int row, int column) {
		return false;
	} 
}

}
